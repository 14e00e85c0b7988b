/*
 * A ListPreference with both standard constructors that keeps the Context it was built with and a
 * showDialog flag, which starts true and is changed with setShowDialog.
 */
package com.quamevel.envoywymap.preferences;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.ListPreference;

public class CustomListPreference extends ListPreference {

    private final Context context;
    private boolean showDialog = true;

    public CustomListPreference(Context context) {
        super(context);
        this.context = context;
    }

    public CustomListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public void setShowDialog(boolean show) {
        showDialog = show;
    }

}
