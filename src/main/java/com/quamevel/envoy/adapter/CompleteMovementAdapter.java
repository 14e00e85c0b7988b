/*
 * Shows a given list of consignments as rows with the tracking identifier, a damage-report note,
 * the item count and the rounded total weight. The constructor keeps the list by reference, so
 * AddConsignment and getConsignmentById work on the caller's list. AddConsignment also notifies
 * the list view to redraw.
 */
package com.quamevel.envoy.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.quamevel.envoy.database.DatabaseObserver;
import com.quamevel.envoy.model.Consignment;
import com.quamevel.envoywymap.R;

import java.util.ArrayList;
import java.util.Set;

public class CompleteMovementAdapter extends BaseAdapter implements DatabaseObserver {

    private final Context _context;
    private final ArrayList<Consignment> _consignments;
    TextView _airWaybillStatus;
    RadioButton _confirmButton;
    RadioButton _removeButton;

    public CompleteMovementAdapter(Context context, ArrayList<Consignment> consignments) {
        _context = context;
        _consignments = consignments;
    }

    @Override
    public int getCount() {
        // A null list counts as empty; getItem and getItemId likewise return null and 0 for it.
        return _consignments != null ? _consignments.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return _consignments != null ? _consignments.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return _consignments != null ? _consignments.get(position).getId() : 0;
    }

    public void AddConsignment(Consignment consignment) {
        _consignments.add(consignment);
        notifyDataSetChanged();
    }

    /**
     * Linear search that returns the first consignment with the id, or null if none matches.
     */
    public Consignment getConsignmentById(int id) {
        for (Consignment consignment : _consignments) {
            if (consignment.getId() == id) {
                return consignment;
            }
        }

        return null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater =
                (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.note3_complete_list_item_row, parent, false);

        TextView itemIdentifier = (TextView) rowView.findViewById(R.id.item_identifier);
        itemIdentifier.setText(_consignments.get(position).getTrackingIdentifier());

        TextView itemNotes = (TextView) rowView.findViewById(R.id.item_notes);
        if (_consignments.get(position).HasDamageReport()) {
            itemNotes.setText(Html.fromHtml("Damage Report Included"));
        } else {
            itemNotes.setText(Html.fromHtml(""));
        }

        TextView numberOfItemsLoaded = (TextView) rowView.findViewById(R.id.items_loaded);
        numberOfItemsLoaded.setText(String.valueOf(_consignments.get(position).getTotalItems()));

        TextView totalItemWeight = (TextView) rowView.findViewById(R.id.item_weight);
        // Example: a total weight of 12.5 shows as "13 Kg".
        totalItemWeight.setText(Math.round(_consignments.get(position).getTotalWeight()) + " Kg");

        return rowView;
    }

    /**
     * Database events trigger nothing here; the list changes through AddConsignment.
     */
    @Override
    public void onDatabaseEvent(String table, Set<String> actions) {

    }
}
