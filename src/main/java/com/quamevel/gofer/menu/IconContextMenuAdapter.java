/*
 * Adapts an Android Menu for a ListView, so a context menu can show as a dialog-style list with
 * icons. Count, items and ids are read from the menu by position. getView draws each item as one
 * TextView with its title and its icon on the left.
 */
package com.quamevel.gofer.menu;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Helper class for ListView for context menu
 */
public class IconContextMenuAdapter extends BaseAdapter {
    private Context context;
    private Menu menu;

    public IconContextMenuAdapter(Context context, Menu menu) {
        this.context = context;
        this.menu = menu;
    }

    @Override
    public int getCount() {
        return menu.size();
    }

    @Override
    public MenuItem getItem(int index) {
        return menu.getItem(index);
    }

    @Override
    public long getItemId(int index) {
        return getItem(index).getItemId();
    }

    @Override
    public View getView(int index, View view, ViewGroup viewGroup) {
        MenuItem menuItem = getItem(index);
        // A recycled view is reused only as a TextView. Without one, the platform's
        // select_dialog_item layout is inflated.
        TextView txtMenuEntry = (TextView) view;
        if (txtMenuEntry == null)
            txtMenuEntry = (TextView) LayoutInflater.from(context).inflate(android.R.layout.select_dialog_item, null);

        // The MenuItem is kept as the tag so a click handler can get it back from the view.
        txtMenuEntry.setTag(menuItem);
        txtMenuEntry.setText(menuItem.getTitle());

        Drawable img = menuItem.getIcon();
        txtMenuEntry.setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);

        return txtMenuEntry;
    }
}
