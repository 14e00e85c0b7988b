/*
 * Shows a list of manifests, one row each. Every row holds its own ListView, backed by a new
 * ManifestItemAdapter over that manifest's items. The row container's height is set from the item
 * count so the nested list has room for all its rows. The manifest list is held as given and read
 * by position, and database events leave it unchanged.
 */
package com.quamevel.envoy.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quamevel.envoy.database.DatabaseObserver;
import com.quamevel.envoy.model.Manifest;
import com.quamevel.envoywymap.R;

import java.util.ArrayList;
import java.util.Set;

/**
 * Adapter that maps a list of manifests to a ListView.
 *
 * Each row shows a nested list of the manifest's items.
 */
public class ManifestAdapter extends BaseAdapter implements DatabaseObserver{

    public ManifestAdapter(){}

    public ManifestAdapter(Context context, ArrayList<Manifest> manifests){
        _context = context;
        _manifests = manifests;
    }

    private Context _context = null;
    /**
     * May be null, in which case the adapter reports no rows.
     */
    private ArrayList<Manifest> _manifests = null;

    Button _confirmButton = null;
    Button _removeButton = null;

    public int getCount() {
        return _manifests != null ? _manifests.size() : 0;
    }

    public Object getItem(int position) {
        return _manifests != null ? _manifests.get(position) : null;
    }

    public long getItemId(int position) {
        return _manifests != null ? 1 : 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = null;
        inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // pass the parent in on this line and the rowView is not drawn unless you do "false" here.
        View rowView = inflater.inflate(R.layout.note3_manifest_list_row, parent, false);

        TextView typeviewer = (TextView) rowView.findViewById(R.id.manifest_reference);
        typeviewer.setText("REMOVED CODE");

        ListView listView =(ListView) rowView.findViewById(R.id.manifest_item_list);
        // A new item adapter is made on each call, so the nested rows are drawn again from the
        // current manifest items whenever this row is drawn.
        listView.setAdapter(new ManifestItemAdapter(_context, _manifests.get(position).getManifestItems()));
        Log.d("MANIFEST VIEW", String.valueOf(_manifests.get(position).getManifestItems().size()));

        // size the row to fit its nested item list
        LinearLayout rel = (LinearLayout) rowView.findViewById(R.id.manifest_row_relative_container);
        int manifestItemCount = _manifests.get(position).getManifestItems().size();
        // Each item gets 160 pixels: 3 items give 480, and an empty manifest still gets 160.
        int rel_height = (_manifests.get(position).getManifestItems().size() != 0) ? (manifestItemCount * 160) : (160);
        // Changes the existing params and then sets them back, so the container lays out again at
        // the new height.
        ViewGroup.LayoutParams params = rel.getLayoutParams();
        params.height = rel_height;
        rel.setLayoutParams(params);
        return rowView;
    }

    @Override
    public void onDatabaseEvent(String action, Set<String> values) {

    }

}
