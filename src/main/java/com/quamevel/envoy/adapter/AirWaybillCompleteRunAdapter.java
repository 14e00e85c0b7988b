/*
 * Lists the consignments assigned to one allocation for a completed-run screen, with no pool
 * items. The list is refreshed through invalidate when the WymapAllocation table reports an
 * insert, update or delete. Each row shows the tracking identifier, a notes line, the actual item
 * count summary, the weight and a damage flag.
 */
package com.quamevel.envoy.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.quamevel.envoy.avance.AllocationControlManager;
import com.quamevel.envoy.database.DatabaseObserver;
import com.quamevel.envoy.model.ManifestItem;
import com.quamevel.envoywymap.R;
import com.quamevel.json.messages.AvanceConsignmentItemMessage;

import java.util.ArrayList;
import java.util.Set;

public class AirWaybillCompleteRunAdapter extends DatabaseAdapter<AvanceConsignmentItemMessage> implements DatabaseObserver {

    private final int _allocationId;
    private final Context _context;
    TextView _airWaybillStatus;

    RadioButton _removeButton;
    RadioButton _confirmButton;

    ArrayList<ManifestItem> _manifestItems;

    public AirWaybillCompleteRunAdapter(Context context, int allocationId) {
        super(context);

        _context = context;
        _allocationId = allocationId;
    }

    @Override
    public void onDatabaseEvent(String table, Set<String> triggerEventType) {
        // This adapter watches WymapAllocation events, not AllocationManifest, and handles deletes
        // as well as inserts and updates; events for any other table are ignored.
        if(table.equals("WymapAllocation") && (triggerEventType.contains("insert") || triggerEventType.contains("update") || triggerEventType.contains("delete"))) {
            invalidate();
        }
    }
    @Override
    protected void updateView(View view, AvanceConsignmentItemMessage consignmentItem, int position) {

        TextView trackingIdentifier = (TextView) view.findViewById(R.id.item_identifier);
        trackingIdentifier.setText(consignmentItem.TrackingIdentifier);

        TextView itemNotes = (TextView)view.findViewById(R.id.item_notes);
        // An item marked not available shows a bold "Not available" in place of its ancillary
        // summary.
        if (consignmentItem.MarkedNotAvailble) {
            itemNotes.setText(Html.fromHtml("<b>Not available</b>"));
        } else {
            itemNotes.setText(Html.fromHtml(consignmentItem.getAncillarySummaryHTML()));
        }

        TextView itemsLoaded = (TextView)view.findViewById(R.id.items_loaded);
        // Uses the actual-count summary string, not the loaded count used in the run list.
        itemsLoaded.setText(String.valueOf(consignmentItem.get_actualNumberOfItemsSummaryString()));

        TextView itemWeight = (TextView)view.findViewById(R.id.item_weight);
        itemWeight.setText(consignmentItem.getPrintableWeight());

        View damageIndicator = view.findViewById(R.id.damage_indicator);
        TextView damageNotes = (TextView)view.findViewById(R.id.damage_notes);

        // The damage text is a fixed phrase; damage notes are not shown here.
        if (consignmentItem.IsDamaged) {
            damageIndicator.setVisibility(View.VISIBLE);

            damageNotes.setVisibility(View.VISIBLE);
            damageNotes.setText("Damage report included");
        }
        else{

            damageIndicator.setVisibility(View.GONE);
            damageNotes.setVisibility(View.GONE);
        }
    }
    @Override
    protected long getId(AvanceConsignmentItemMessage consignmentItem) {
        // Rows are identified by the value from get_serverId.
        return consignmentItem.get_serverId();
    }

    @Override
    protected void fetchItems(ArrayList<AvanceConsignmentItemMessage> items) {

        int index = 0;

        // Inserting at an increasing index keeps the manager's order, so the result is the same as
        // appending.
        for (AvanceConsignmentItemMessage consignmentItem : AllocationControlManager.fetchAllocationConsignmentItems(_allocationId)) {
            items.add(index++, consignmentItem);
        }
    }

    @Override
    protected int getViewLayoutId() {
        return R.layout.note3_complete_list_item_row;
    }
}
