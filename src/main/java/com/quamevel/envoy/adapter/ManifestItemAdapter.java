/*
 * Draws the items of one manifest. Each row shows its tracking identifier, a weight and size
 * summary, a status label and a confirm/remove radio pair. The initial check and label come from
 * the item's damage flag and run state. After that, a single shared listener finds each row's
 * label through the RadioGroup's tag and rewrites it when the user changes the choice. The
 * listener changes only the label; the ManifestItem itself is not updated.
 */
package com.quamevel.envoy.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.quamevel.envoy.database.DatabaseObserver;
import com.quamevel.envoy.model.ManifestItem;
import com.quamevel.envoywymap.R;
import com.quamevel.json.messages.AvanceConsignmentItemMessage;

import java.util.ArrayList;
import java.util.Set;

public class ManifestItemAdapter extends BaseAdapter implements DatabaseObserver{

    private final Context _context;
    private final ArrayList<ManifestItem> _manifestItems;
    /**
     * These three fields are reassigned on every getView call, so they refer only to the row drawn
     * most recently.
     */
    private RadioButton _confirmButton = null;
    private RadioButton _removeButton = null;
    private TextView _consignmentStatus = null;

    public ManifestItemAdapter(Context context, ArrayList<ManifestItem> mManifestItems) {
        this._context = context;
        this._manifestItems = mManifestItems;
    }

    @Override
    public int getCount() {
        return _manifestItems !=null ? _manifestItems.size() :0;
    }

    @Override
    public Object getItem(int position) {
        return _manifestItems !=null ? _manifestItems.get(position) :null;
    }

    @Override
    public long getItemId(int position) {
        return _manifestItems !=null ? _manifestItems.get(position).getId() :0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View rowView = inflater.inflate(R.layout.note3_manifest_item_row, parent, false);

        TextView typeviewer = (TextView) rowView.findViewById(R.id.tracking_identifier);
        typeviewer.setText(_manifestItems.get(position).getTrackingIdentifier());

        typeviewer = (TextView) rowView.findViewById(R.id.item_summary_description);
        // Width, length and height follow the weight in that order, each printed in its default
        // string form through %s.
        typeviewer.setText(String.format("%s Kg W %s m L %s m H %s",
                _manifestItems.get(position).getWeight(),
                _manifestItems.get(position).getWidth(),
                _manifestItems.get(position).getLength(),
                _manifestItems.get(position).getHeight()));

        _consignmentStatus = (TextView) rowView.findViewById(R.id.consignment_status);

        RadioGroup acceptanceButtonGroup = (RadioGroup) rowView.findViewById(R.id.consignmentAcceptanceButtonsGroup);
        _confirmButton = (RadioButton)acceptanceButtonGroup.findViewById(R.id.confirm_radio_button);
        _removeButton = (RadioButton)acceptanceButtonGroup.findViewById(R.id.remove_radio_button);
        // A damaged item starts with remove checked; an undamaged one starts unchecked here and
        // may still be checked just below.
        _removeButton.setChecked(_manifestItems.get(position).getIsDamaged());

        // set the status label and remove check from the item's damage flag and run state
        if(_manifestItems.get(position).getIsDamaged()){
            _consignmentStatus.setText("DAMAGED");
        }else if(_manifestItems.get(position).getStateEnum() == AvanceConsignmentItemMessage.ManifestItemRunState.EXCLUDED.ordinal()){
            _consignmentStatus.setText("REJECTED");
            _removeButton.setChecked(true);
        }

        // Ties this group to its own row's label; the shared listener reads the label only from
        // this tag.
        acceptanceButtonGroup.setTag(_consignmentStatus);
        // Set after the initial checks, so drawing a row does not fire the listener and overwrite
        // "DAMAGED" with "REJECTED".
        acceptanceButtonGroup.setOnCheckedChangeListener(checkedChangedListener);

        return rowView;
    }

    /**
     * Database Events (note: not used)
     * @param table
     * @param actions
     */
    @Override
    public void onDatabaseEvent (String table, Set<String> actions) {
    }

    /**
     * When a radio button gets clicked it sets the status text
     */
    private final RadioGroup.OnCheckedChangeListener checkedChangedListener = new RadioGroup.OnCheckedChangeListener() {

        // Confirm clears the label and remove shows "REJECTED"; any other id leaves the label as
        // it is.
        @Override
        public void onCheckedChanged(RadioGroup group, int i) {

            if(i == R.id.confirm_radio_button){
                Log.d("Confirm BUTTON", "Clicked");
                ((TextView) group.getTag()).setText("");
            }else if(i == R.id.remove_radio_button) {
                Log.d("REMOVE BUTTON", "Clicked");
                ((TextView) group.getTag()).setText("REJECTED");
            }
        }
    };


}
