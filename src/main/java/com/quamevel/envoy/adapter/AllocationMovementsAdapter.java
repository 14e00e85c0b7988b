/*
 * Binds each movement of one selected allocation to a list row. A row shows the consignment
 * reference, the pickup and delivery addresses and the first item's size and weight, plus action
 * buttons whose look and handlers depend on the movement state. fetchItems loads the allocation by
 * selectedAllocationId and stores it in wymapAllocation, which updateView later reads to decide
 * whether the arrive-at button is live, so rows can only be bound after a fetch. onDatabaseEvent
 * reloads the list when the allocation table changes. The action button opens
 * CompleteMovementActivity for a pickup or a delivery; the arrive-at button replaces the
 * allocation's transcript with an "arrived" one, flags the allocation and reloads.
 */
package com.quamevel.envoy.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.quamevel.constants.CommonConstants;
import com.quamevel.envoy.avance.AllocationCollectionManager;
import com.quamevel.envoy.database.DatabaseObserver;
import com.quamevel.envoy.json.JsonAllocationTranscriptBuilder;
import com.quamevel.envoy.model.WymapAllocation;
import com.quamevel.envoy.model.WymapAllocationTranscript;
import com.quamevel.envoywymap.CompleteMovementActivity;
import com.quamevel.envoywymap.R;
import com.quamevel.envoywymap.ShowOnMapClickListener;
import com.quamevel.envoywymap.storage.EnvoyDatabase;
import com.quamevel.json.messages.AllocationTranscriptMessage;
import com.quamevel.json.messages.AvanceAllocationMessage;
import com.quamevel.json.messages.AvanceConsignmentItemMessage;
import com.quamevel.json.messages.AvanceMovementMessage;
import com.quamevel.json.messages.AvanceWaypointTransferMessage;
import com.quamevel.json.messages.AvanceWorkMessage;
import com.quamevel.json.messages.TransferCreated;
import com.quamevel.utilities.DateTime;

import java.util.ArrayList;
import java.util.Date;
import java.util.Set;

public class AllocationMovementsAdapter extends DatabaseAdapter<AvanceMovementMessage> implements DatabaseObserver {

    private static final String tag = "Allocation Movement Adapter";
    private final Context _context;
    /**
     * Server id of the allocation: used to load it in fetchItems, passed as AllocationId to
     * CompleteMovementActivity, and stored as AllocationServerId of the arrival transcript.
     */
    private final int selectedAllocationId;
    /**
     * Handed only to the arrive-at listener, which passes it to
     * updateGoferAllocationToHasTranscript; rows are never loaded by this id.
     */
    private final int wymapAllocationId;
    /**
     * Assigned on each fetchItems call when selectedAllocationId is not 0, and null if no
     * allocation is found; updateView reads get_hasTranscript from it for every row.
     */
    private WymapAllocation wymapAllocation;

    /**
     * These view references are looked up again on every updateView call, so they always point at
     * the row currently being bound.
     */
    private TextView consignmentReference;
    private TextView movementPickupHeader;
    private TextView movementDeliveryHeader;

    private TextView pickupWaypointDescription;
    private TextView deliveryWaypointDescription;
    private TextView itemDescription;
    private TextView itemDescriptionDetail;

    private ImageView showSourceOnMap;
    private ImageView showDestinationOnMap;

    private ImageButton consignmentArriveAt;
    private ImageButton consignmentAction;

    private View consignmentTopLine;
    private View consignmentBottomLine;

    public AllocationMovementsAdapter(Context context, int selectedAllocationId, int wymapAllocationId) {
        super(context);

        _context = context;
        this.selectedAllocationId = selectedAllocationId;
        this.wymapAllocationId = wymapAllocationId;
    }

    /**
     * Builds the multi-line address text for one waypoint. A waypoint whose SpecialWaypointTag
     * contains "undetermined-address" gets a fixed placeholder and its instructions are dropped.
     * Otherwise the text is an optional description line, the address lines, then "locality, state
     * postcode", then any instructions in parentheses on a last line. Example: Description "Gate
     * 2", AddressLines "1 Main St", LocalityName "Northfield", state "NSW", postcode "2000" and
     * instructions "Ring bell" give "Gate 2\n1 Main St\nNorthfield, NSW 2000\n( Ring bell )".
     */
    private String fetchWaypointDescription(AvanceWaypointTransferMessage waypoint, String instructions) {
        String encodedAddress;

        if (waypoint.SpecialWaypointTag != null && waypoint.SpecialWaypointTag.contains("undetermined-address")) {
            encodedAddress = "Unknown Location\nDriver created waypoint";
        } else {
            encodedAddress = waypoint.AddressLines + "\n" + waypoint.LocalityName + ", " + waypoint.LocalityStateOrProvinceAbbreviation;
            if (waypoint.Description != null && !waypoint.Description.isEmpty())
                encodedAddress = waypoint.Description + "\n" + encodedAddress;

            if (instructions != null && !instructions.isEmpty()) {
                // The postcode is appended on both paths; only the instruction line differs
                // between them.
                encodedAddress += " " + waypoint.LocalityPostalCode + "\n" + "( " + instructions + " )";
            } else {
                encodedAddress += " " + waypoint.LocalityPostalCode;
            }
        }

        return encodedAddress;
    }

    /**
     * Reloads only for insert, update or deallocated-job actions on the WymapAllocation table,
     * because the rows come from that allocation's data; other tables and actions are ignored.
     */
    @Override
    public void onDatabaseEvent(String table, Set<String> actions) {
        boolean matchingTable = table.equals("WymapAllocation");
        boolean relevantAction = actions.contains("insert") || actions.contains("update") || actions.contains("deallocated-job");

        if (matchingTable && relevantAction) {
            invalidate();
        }
    }

    /**
     * Fills one row. Visibility and the action background are reset before the state branches.
     * PICKED_UP greys the pickup side and turns the action into a delivery button. DELIVERED greys
     * both sides and hides every control. Any other state keeps both map links live and keeps the
     * pickup background.
     */
    @Override
    protected void updateView(View convertView, AvanceMovementMessage item, int position) {
        consignmentReference = (TextView) convertView.findViewById(R.id.consignment_reference);
        movementPickupHeader = (TextView) convertView.findViewById(R.id.movement_pickup_header);
        movementDeliveryHeader = (TextView) convertView.findViewById(R.id.movement_delivery_header);

        pickupWaypointDescription = (TextView) convertView.findViewById(R.id.pickup_waypoint_description);
        deliveryWaypointDescription = (TextView) convertView.findViewById(R.id.delivery_waypoint_description);
        itemDescription = (TextView) convertView.findViewById(R.id.item_description);
        itemDescriptionDetail = (TextView) convertView.findViewById(R.id.item_description_detail);

        showSourceOnMap = (ImageView) convertView.findViewById(R.id.show_source_on_map);
        showDestinationOnMap = (ImageView) convertView.findViewById(R.id.show_destination_on_map);

        consignmentArriveAt = (ImageButton) convertView.findViewById(R.id.consignment_arrive_at_button);
        consignmentAction = (ImageButton) convertView.findViewById(R.id.consignment_action_button);

        consignmentTopLine = convertView.findViewById(R.id.consignment_top_line);
        consignmentBottomLine = convertView.findViewById(R.id.consignment_bottom_line);

        LinearLayout consignmentActionLayout = (LinearLayout) convertView.findViewById(R.id.consignment_action_layout);

        // The street-view preference is read on every bind, so a change shows on the next redraw;
        // it only goes to the map click listeners.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(_context);
        boolean showMapWithStreetView = sharedPreferences.getBoolean("show_map_with_street_view", false);

        // Example: TrackingIdentifier "AB123" shows "Consignment - AB123"; a null or empty one
        // shows just "Consignment".
        if (item.TrackingIdentifier != null && !item.TrackingIdentifier.isEmpty()) {
            consignmentReference.setText("Consignment" + " - " + item.TrackingIdentifier);
        } else {
            consignmentReference.setText("Consignment");
        }

        pickupWaypointDescription.setText(fetchWaypointDescription(item.SourceWaypoint, item.SourceInstructions));
        deliveryWaypointDescription.setText(fetchWaypointDescription(item.DestinationWaypoint, item.DestinationInstructions));

        // Stays 0 when the movement has no consignment items, and is then passed as 0 to the
        // action listener.
        int totalCsgnItems = 0;

        // Made visible on every bind so that only the DELIVERED branch hides them; a row view
        // reused from a delivered movement would otherwise keep its controls hidden.
        consignmentAction.setVisibility(View.VISIBLE);
        consignmentArriveAt.setVisibility(View.VISIBLE);
        consignmentActionLayout.setVisibility(View.VISIBLE);
        consignmentTopLine.setVisibility(View.VISIBLE);
        consignmentBottomLine.setVisibility(View.VISIBLE);

        // The pickup background is the default; only the PICKED_UP branch switches it to the
        // delivery selector.
        consignmentAction.setBackground(_context.getResources().getDrawable(R.drawable.pickup_button_selector));
        if (item.ConsignmentItems != null && item.ConsignmentItems.size() > 0) {
            // Only the first consignment item is shown and counted; further items do not appear in
            // the row.
            AvanceConsignmentItemMessage csgnItem = item.ConsignmentItems.get(0);
            totalCsgnItems = csgnItem.NumberOfItems;
            itemDescription.setText(Html.fromHtml("Items <font color='#545454'>" + csgnItem.NumberOfItems + "</font>" + " Description <font color='#545454'>" + csgnItem.PackagingDescription + "</font>"));
            // The values are inserted with %s as they are. &#179; renders a superscript 3, giving
            // cubic metres.
            itemDescriptionDetail.setText(Html.fromHtml(String.format("<font color='#545454'>%s Kg</font> W <font color='#545454'>%s m</font> L <font color='#545454'>%s m</font> H <font color='#545454'>%s m</font> V <font color='#545454'>%s m&#179;</font>", csgnItem.Weight, csgnItem.Width, csgnItem.Length, csgnItem.Height, csgnItem.Volume)));
        }

        if (item.State == CommonConstants.MovementState.PICKED_UP) {

            pickupWaypointDescription.setTextColor(_context.getResources().getColor(R.color.wymap_dark_grey));
            showSourceOnMap.setImageDrawable(_context.getResources().getDrawable(R.drawable.shown_on_map));
            // Clearing the listener removes any map link left from an earlier binding, since the
            // pickup is already done.
            showSourceOnMap.setOnClickListener(null);

            deliveryWaypointDescription.setTextColor(ContextCompat.getColorStateList(_context, R.color.wymap_darker_grey));
            // A destination with an undetermined address has nothing to search, so its map icon
            // takes the done style and gets no listener.
            if (item.DestinationWaypoint.SpecialWaypointTag != null && item.DestinationWaypoint.SpecialWaypointTag.contains("undetermined-address")) {
                showDestinationOnMap.setImageDrawable(_context.getResources().getDrawable(R.drawable.shown_on_map));
                showDestinationOnMap.setOnClickListener(null);
            } else {
                showDestinationOnMap.setImageDrawable(_context.getResources().getDrawable(R.drawable.show_on_map));
                // The search text joins the address lines, locality and state with commas, without
                // the postcode; the description goes to the listener as a separate argument.
                String searchText = item.DestinationWaypoint.AddressLines + "," + item.DestinationWaypoint.LocalityName + ", " + item.DestinationWaypoint.LocalityStateOrProvinceAbbreviation;
                showDestinationOnMap.setOnClickListener(new ShowOnMapClickListener(showMapWithStreetView, searchText, item.DestinationWaypoint.Description, "Max: 00 0000 0000", _context));
            }
            consignmentAction.setBackground(_context.getResources().getDrawable(R.drawable.delivery_button_selector));

            // With state PICKED_UP the listener sets PickupRequested to false, so
            // CompleteMovementActivity opens for the delivery.
            consignmentAction.setOnClickListener(new ConsignmentActionClickListener(item.State, true, totalCsgnItems, selectedAllocationId, item.ServerId, _context));
        } else if (item.State == CommonConstants.MovementState.DELIVERED) {
            pickupWaypointDescription.setTextColor(ContextCompat.getColorStateList(_context, R.color.wymap_dark_grey));
            showSourceOnMap.setImageDrawable(_context.getResources().getDrawable(R.drawable.shown_on_map));
            showSourceOnMap.setOnClickListener(null);

            deliveryWaypointDescription.setTextColor(ContextCompat.getColorStateList(_context, R.color.wymap_dark_grey));
            showDestinationOnMap.setImageDrawable(_context.getResources().getDrawable(R.drawable.shown_on_map));
            showDestinationOnMap.setOnClickListener(null);

            consignmentAction.setVisibility(View.GONE);
            consignmentArriveAt.setVisibility(View.GONE);
            consignmentActionLayout.setVisibility(View.GONE);
            consignmentTopLine.setVisibility(View.GONE);
            consignmentBottomLine.setVisibility(View.GONE);
        } else {

            // Any other state is treated as awaiting pickup: both addresses use the darker grey,
            // and each map link stays live unless its waypoint is undetermined.
            deliveryWaypointDescription.setTextColor(ContextCompat.getColorStateList(_context, R.color.wymap_darker_grey));
            pickupWaypointDescription.setTextColor(ContextCompat.getColorStateList(_context, R.color.wymap_darker_grey));

            if (item.SourceWaypoint.SpecialWaypointTag != null && item.SourceWaypoint.SpecialWaypointTag.contains("undetermined-address")) {
                showSourceOnMap.setImageDrawable(_context.getResources().getDrawable(R.drawable.shown_on_map));
                showSourceOnMap.setOnClickListener(null);
            } else {
                showSourceOnMap.setImageDrawable(_context.getResources().getDrawable(R.drawable.show_on_map));
                String search = item.SourceWaypoint.AddressLines + "," + item.SourceWaypoint.LocalityName + "," + item.SourceWaypoint.LocalityStateOrProvinceAbbreviation;
                showSourceOnMap.setOnClickListener(new ShowOnMapClickListener(showMapWithStreetView, search, item.SourceWaypoint.Description, "Sam: 00 0000 0000", _context));
            }

            if (item.DestinationWaypoint.SpecialWaypointTag != null && item.DestinationWaypoint.SpecialWaypointTag.contains("undetermined-address")) {
                showDestinationOnMap.setImageDrawable(_context.getResources().getDrawable(R.drawable.shown_on_map));
                showDestinationOnMap.setOnClickListener(null);
            } else {
                showDestinationOnMap.setImageDrawable(_context.getResources().getDrawable(R.drawable.show_on_map));
                String searchText = item.DestinationWaypoint.AddressLines + "," + item.DestinationWaypoint.LocalityName + ", " + item.DestinationWaypoint.LocalityStateOrProvinceAbbreviation;
                showDestinationOnMap.setOnClickListener(new ShowOnMapClickListener(showMapWithStreetView, searchText, item.DestinationWaypoint.Description, "Max: 00 0000 0000", _context));
            }

            // Any state other than PICKED_UP makes the listener request a pickup.
            consignmentAction.setOnClickListener(new ConsignmentActionClickListener(item.State, true, totalCsgnItems, selectedAllocationId, item.ServerId, _context));
        }

        // The arrive-at state comes from the allocation, not the movement, so every row of the
        // allocation shows it the same way. With a transcript the button is drawn pressed and gets
        // no new listener; otherwise a tap records the arrival.
        if (wymapAllocation.get_hasTranscript()) {
            consignmentArriveAt.setPressed(true);
            consignmentArriveAt.setBackground(_context.getResources().getDrawable(R.drawable.consignment_arrive_at_pressed));
        } else {
            consignmentArriveAt.setOnClickListener(new ConsignmentArriveAtClickListener(selectedAllocationId, wymapAllocationId, _context));
        }
    }

    /**
     * Row ids are the movement server ids.
     */
    @Override
    protected long getId(AvanceMovementMessage item) {
        return item.get_serverId();
    }

    /**
     * Loads the movements of the selected allocation into items. Nothing is added when
     * selectedAllocationId is 0, when no allocation or data is found, or when a non point-to-point
     * allocation has zero or several work messages. A POINT2POINTJOB adds its own movements; any
     * other type adds the movements of its single work message.
     */
    @Override
    protected void fetchItems(ArrayList<AvanceMovementMessage> items) {
        if (selectedAllocationId != 0) {

            wymapAllocation = AllocationCollectionManager.fetchGoferAllocationById(selectedAllocationId);

            AvanceAllocationMessage data = null;

            if (wymapAllocation != null) {
                // The cast requires the stored data of this allocation to be an
                // AvanceAllocationMessage; any other type throws ClassCastException.
                data = (AvanceAllocationMessage) wymapAllocation.getData();
            }

            if (data != null) {
                if (data.Type == CommonConstants.AllocationType.POINT2POINTJOB) {
                    items.addAll(data.AvanceMovementMessages);
                } else if (data.AvanceWorkMessages != null && data.AvanceWorkMessages.size() == 1) {
                    AvanceWorkMessage work = data.AvanceWorkMessages.get(0);
                    if (work.AvanceMovementMessages != null) {
                        items.addAll(work.AvanceMovementMessages);
                    }
                }
            }
        }
    }

    @Override
    protected int getViewLayoutId() {
        return R.layout.allocation_movement_adapter_row;
    }

    /**
     * Opens CompleteMovementActivity for one movement. Being static, it holds only the values
     * captured at bind time, and only PickupRequested, AllocationId and MovementId reach the
     * activity as extras.
     */
    private static class ConsignmentActionClickListener implements View.OnClickListener {

        private static final String _logTag = "ACTION_CLICK_LISTENER";
        private final Context _context;
        private final CommonConstants.MovementState _currentState;
        private final boolean _collectWaitTimes;
        private final int _allocationId;
        private final int _movementId;
        private final int _totalItems;
        private final boolean _pickupRequested;

        private ConsignmentActionClickListener(CommonConstants.MovementState state, boolean collectWaitTimes, int totalItems, int allocationId, int movementId, Context context) {
            _currentState = state;
            _collectWaitTimes = collectWaitTimes;
            _allocationId = allocationId;
            _movementId = movementId;
            _totalItems = totalItems;
            _context = context;

            // True for every state except PICKED_UP. This adapter builds the listener only for
            // PICKED_UP rows (false, a delivery) and for rows in other non-delivered states (true,
            // a pickup).
            _pickupRequested = state != CommonConstants.MovementState.PICKED_UP;
        }

        @Override
        public void onClick(View v) {

            Intent intent = new Intent(_context, CompleteMovementActivity.class);

            Bundle extras = new Bundle();
            extras.putBoolean("PickupRequested", _pickupRequested);
            extras.putInt("AllocationId", _allocationId);
            extras.putInt("MovementId", _movementId);

            intent.putExtras(extras);
            _context.startActivity(intent);
        }
    }

    /**
     * Records arrival at the allocation. It is non-static so it can call the enclosing adapter's
     * invalidate() after saving.
     */
    private class ConsignmentArriveAtClickListener implements View.OnClickListener {

        private static final String _logTag = "CONSIGNMENT_ARRIVED_AT_CLICK_LISTENER";
        private final Context _context;
        private final int _allocationId;
        private final int _goferAllocationId;

        private ConsignmentArriveAtClickListener(int allocationId, int goferAllocationId, Context context) {
            _allocationId = allocationId;
            _goferAllocationId = goferAllocationId;
            _context = context;
        }

        /**
         * The steps run in order. Old transcript rows for the allocation are deleted before the
         * new one is saved. A new transcript is built and a TransferCreated stamped with the
         * current time is added to it. It is saved as active with state "arrived", the allocation
         * is flagged as having a transcript, and the adapter is invalidated.
         */
        @Override
        public void onClick(View v) {
            // Lock and release are paired in try/finally, so the database is released even if the
            // delete throws.
            SQLiteDatabase db = EnvoyDatabase.lock();

            try {
                db.execSQL("DELETE FROM WymapAllocationTranscript where AllocationServerId = " + _allocationId);
            } finally {
                EnvoyDatabase.release();
            }

            // The builder runs outside the lock; the lock is taken again only around the save.
            JsonAllocationTranscriptBuilder builder = new JsonAllocationTranscriptBuilder(_context);

            AllocationTranscriptMessage transcriptMessage = builder.fetchNewAllocationTranscriptForTransfer(_allocationId);

            TransferCreated transferCreated = new TransferCreated();
            transferCreated.ArrivalTime = new Date();

            transcriptMessage.TransfersCreated.add(transferCreated);

            WymapAllocationTranscript wymapAllocationTranscript = new WymapAllocationTranscript();
            wymapAllocationTranscript.setAllocationServerId(_allocationId);
            wymapAllocationTranscript.setActive(true);
            wymapAllocationTranscript.setCreatedAt(DateTime.now());
            wymapAllocationTranscript.setData(transcriptMessage);
            wymapAllocationTranscript.setState("arrived");

            SQLiteDatabase dataFile = EnvoyDatabase.lock();
            try {
                wymapAllocationTranscript.save(dataFile);
            } finally {
                EnvoyDatabase.release();
            }

            // Flags the allocation by _goferAllocationId, the adapter's wymapAllocationId, not by
            // the server id used for the transcript.
            AllocationCollectionManager.updateGoferAllocationToHasTranscript(_goferAllocationId);

            // Same invalidate() call that onDatabaseEvent makes, so the rows are redrawn with the
            // allocation's new transcript state.
            invalidate();
        }
    }
}
