/*
 * Lists the movements of one allocation for a pickup or delivery summary screen, each row showing
 * a waypoint and an item count with a wait time. fetchItems looks the allocation up by id through
 * AllocationCollectionManager and picks movements by job type, state and the chosen movement id.
 * updateView then hides rows that are not the chosen movement and fills the rest through
 * setListRowView. The constructor's flags and counts are fixed for the adapter's life and are
 * shared by every row.
 */
package com.quamevel.envoy.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quamevel.constants.CommonConstants;
import com.quamevel.envoy.avance.AllocationCollectionManager;
import com.quamevel.envoy.database.DatabaseObserver;
import com.quamevel.envoy.model.WymapAllocation;
import com.quamevel.envoywymap.R;
import com.quamevel.json.messages.AvanceAllocationMessage;
import com.quamevel.json.messages.AvanceConsignmentItemMessage;
import com.quamevel.json.messages.AvanceMovementMessage;
import com.quamevel.json.messages.AvanceWaypointTransferMessage;
import com.quamevel.json.messages.AvanceWorkMessage;

import java.util.ArrayList;
import java.util.Set;

public class SummaryConsignmentMovementAdapter extends DatabaseAdapter<AvanceMovementMessage> implements DatabaseObserver {
    private static final String tag = "SUMMARY Movement Adapter";
    private final Context _context;
    /**
     * Allocation id used by fetchItems; 0 means no allocation, which gives an empty list.
     */
    private final int selectedAllocationId;
    /**
     * Server id of the one movement to show; 0 means every movement fetchItems returned is shown.
     */
    private final int _movementId;
    /**
     * Item count entered for this summary; when it is non-zero it replaces the expected count on
     * the left side of "x of y".
     */
    private final int _actualNumberOfItems;
    private final int _waitTimeInMinutes;
    private TextView itemDescription;
    /**
     * True for a pickup summary (source waypoint, ALLOCATED movements), false for a delivery
     * summary (destination waypoint, PICKED_UP movements).
     */
    private final boolean _pickupRequested;
    private TextView pickupWaypointDescription;
    private TextView itemDescriptionDetail;

    public SummaryConsignmentMovementAdapter(Context context, int allocationId, int movementId, int waitTimeInMinutes, int actualNumberOfItems, boolean pickupRequested) {
        super(context);

        _context = context;
        this.selectedAllocationId = allocationId;
        this._movementId = movementId;
        this._actualNumberOfItems = actualNumberOfItems;
        this._waitTimeInMinutes = waitTimeInMinutes;
        this._pickupRequested = pickupRequested;
    }

    /**
     * Database events are ignored; the list contents come only from the allocation read in
     * fetchItems.
     */
    @Override
    public void onDatabaseEvent(String table, Set<String> types) {

    }

    @Override
    protected void updateView(View view, AvanceMovementMessage message, int position) {
        // These two fields are rebound for every row here, before setListRowView writes into them,
        // so they always point at the row currently being bound.
        pickupWaypointDescription = ((TextView) view.findViewById(R.id.pod_allocation_display_reference));
        itemDescription = ((TextView) view.findViewById(R.id.pod_allocation_item_summary));

        LinearLayout rowLayout = ((LinearLayout) view.findViewById(R.id.row_layout));
        LinearLayout rowLinearLayout = ((LinearLayout) view.findViewById(R.id.row_linear_layout));

        // Point-to-point jobs also return every ALLOCATED or PICKED_UP movement, so rows for
        // movements other than the selected one can reach here and are collapsed with GONE rather
        // than left blank.
        if (_movementId == 0 || message.get_serverId() == _movementId) {
            pickupWaypointDescription.setVisibility(View.VISIBLE);
            itemDescription.setVisibility(View.VISIBLE);
            rowLayout.setVisibility(View.VISIBLE);
            rowLinearLayout.setVisibility(View.VISIBLE);

            setListRowView(message);
        } else {
            pickupWaypointDescription.setVisibility(View.GONE);
            itemDescription.setVisibility(View.GONE);
            rowLayout.setVisibility(View.GONE);
            rowLinearLayout.setVisibility(View.GONE);
        }
    }

    private void setListRowView(AvanceMovementMessage message) {
        String waypointDescription;

        if (_pickupRequested) {
            waypointDescription = fetchWaypointDescription(message.SourceWaypoint);
            pickupWaypointDescription.setText(waypointDescription);
        } else {
            waypointDescription = fetchWaypointDescription(message.DestinationWaypoint);
            pickupWaypointDescription.setText(waypointDescription);
        }

        // Only the first consignment item supplies the expected count, and with no items the
        // description text is left as it was. Example: actual 3, NumberOfItems 5 and wait 12 give
        // "Items: 3 of 5" and "Wait time: 12 minutes"; with actual 0 it shows "5 of 5".
        if (message.ConsignmentItems != null && message.ConsignmentItems.size() > 0) {
            AvanceConsignmentItemMessage consignmentItem = message.ConsignmentItems.get(0);

            // create HTML to display in TextView
            if (_actualNumberOfItems != 0)
                itemDescription.setText(Html.fromHtml("Items: <font color='#545454'>" +
                        _actualNumberOfItems + " of " + consignmentItem.NumberOfItems + "<br/></font>" +
                        "Wait time: <font color='#545454'>" + _waitTimeInMinutes + " minutes</font>"));
            else
                itemDescription.setText(Html.fromHtml("Items: <font color='#545454'>" +
                        consignmentItem.NumberOfItems + " of " + consignmentItem.NumberOfItems + "<br/></font>" +
                        "Wait time: <font color='#545454'>" + _waitTimeInMinutes + " minutes</font>"));
        }
    }

    private String fetchWaypointDescription(AvanceWaypointTransferMessage waypoint) {
        // A waypoint tagged "undetermined-address" shows "Unknown Location"; otherwise the address
        // lines are followed by at most the first 10 characters of the locality, so "Westminster"
        // becomes "Westminste".
        return waypoint.SpecialWaypointTag != null && waypoint.SpecialWaypointTag.contains("undetermined-address")
                ? "Unknown Location"
                : waypoint.AddressLines + ", "
                + waypoint.LocalityName.subSequence(0, Math.min(waypoint.LocalityName.length(), 10));
    }

    @Override
    protected long getId(AvanceMovementMessage destinationItem) {
        return destinationItem.get_serverId();
    }

    @Override
    protected void fetchItems(ArrayList<AvanceMovementMessage> destinationItems) {
        if (selectedAllocationId == 0) {
            // no allocation selected, nothing to list
            return;
        }
        AvanceAllocationMessage allocationMessage = null;
        WymapAllocation allocation = AllocationCollectionManager.fetchGoferAllocationById(selectedAllocationId);
        if (allocation != null)
            allocationMessage = (AvanceAllocationMessage) allocation.getData();


        if (allocationMessage == null)
            return;

        // Point-to-point jobs keep movements on the allocation itself; a movement is kept when its
        // state matches the pickup or delivery mode, or when it is the selected movement whatever
        // its state.
        if (allocationMessage.Type == CommonConstants.AllocationType.POINT2POINTJOB) {
            for (AvanceMovementMessage movementMessage : allocationMessage.AvanceMovementMessages) {

                if (_pickupRequested && movementMessage.State == CommonConstants.MovementState.ALLOCATED) {
                    destinationItems.add(movementMessage);
                } else if (!_pickupRequested && movementMessage.State == CommonConstants.MovementState.PICKED_UP) {
                    destinationItems.add(movementMessage);
                } else {
                    if (_movementId == movementMessage.get_serverId())
                        destinationItems.add(movementMessage);
                }
            }
        } else {
            // Other allocation types hold movements under a work message; exactly one work message
            // is required, otherwise the list stays empty.
            if (allocationMessage.AvanceWorkMessages == null || allocationMessage.AvanceWorkMessages.size() != 1)
                return;

            AvanceWorkMessage workMessage = allocationMessage.AvanceWorkMessages.get(0);

            if (workMessage.AvanceMovementMessages == null)
                return;

            for (AvanceMovementMessage movementMessage : workMessage.AvanceMovementMessages) {
                // Here only the movement id filters, so with _movementId 0 every movement of the
                // work is listed regardless of state.
                if (_movementId == 0 || _movementId == movementMessage.get_serverId()) {
                    destinationItems.add(movementMessage);
                }
            }
        }
    }

    @Override
    protected int getViewLayoutId() {
        return R.layout.summary_movement_adapter_row;
    }
}
