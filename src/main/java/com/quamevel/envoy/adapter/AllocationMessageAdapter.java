/*
 * Supplies the rows of a list of active allocations read from the local WymapAllocation table:
 * import, export and transfer runs plus point-to-point jobs. fetchItems loads the rows, works out
 * export loaded weights, and rebuilds the static WymapConstants.ActiveCustomerIdsWithJobs list in
 * the same order; the static lookups and fetchCustomerPosition read that list. updateView fills
 * each row according to the job's type, its state, and whether it belongs to
 * WymapConstants.CurrentlySelectedCustomerId, and attaches listeners only where they apply. Clicks
 * open the screen that continues the job, and long-clicks can send a cancellation for a run that
 * has not started. Database events on the allocation or customer tables, and SetActiveCustomer,
 * both call invalidate().
 */
package com.quamevel.envoy.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.quamevel.constants.CommonConstants;
import com.quamevel.constants.WymapConstants;
import com.quamevel.envoy.avance.AllocationControlManager;
import com.quamevel.envoy.avance.AllocationManifestManager;
import com.quamevel.envoy.database.DatabaseObserver;
import com.quamevel.envoy.json.JsonAllocationTranscriptBuilder;
import com.quamevel.envoy.model.Allocation;
import com.quamevel.envoy.model.Customer;
import com.quamevel.envoy.model.WymapAllocation;
import com.quamevel.envoywymap.CompleteRunActivity;
import com.quamevel.envoywymap.MainActivity;
import com.quamevel.envoywymap.PointToPointActivity;
import com.quamevel.envoywymap.R;
import com.quamevel.envoywymap.WymapExportRunActivity;
import com.quamevel.envoywymap.WymapRunActivity;
import com.quamevel.envoywymap.WymapTransferRunActivity;
import com.quamevel.envoywymap.storage.EnvoyDatabase;
import com.quamevel.json.messages.AvanceAllocationMessage;
import com.quamevel.json.messages.AvanceConsignmentItemMessage;
import com.quamevel.json.messages.AvanceWorkMessage;
import com.quamevel.utilities.DotNetToJavaStringHelper;

import java.util.ArrayList;
import java.util.Set;

/**
 * The adapter is generic over AvanceAllocationMessage, so each row binds one message taken from a
 * WymapAllocation row; implementing DatabaseObserver lets it receive table events through
 * onDatabaseEvent.
 */
public class AllocationMessageAdapter extends DatabaseAdapter<AvanceAllocationMessage> implements DatabaseObserver {

    private static String LogTag = "WymapAllocationAdapter";

    private ArrayList<Allocation> _allocations = null;
    private final Context _context;
    /**
     * These view fields are looked up again on every updateView call, so between calls they only
     * point at the views of the most recently bound row.
     */
    private TextView _runManifestDisplayReference;
    private TextView _runManifestInternalReference;
    private TextView _runManifestAirwaybills;
    private TextView _manifestCustomerDescription;
    private TextView _customerName;
    private TextView _remoteJobNumber;
    private Button _switchCustomer;
    /**
     * Only written by SetActiveCustomer and read back through getActiveCustomer.
     */
    private Customer _activeCustomer;
    private ImageView _jobIdentifierImage;
    /**
     * True when the last fetchItems produced at least one row; stays false until the first fetch.
     */
    private boolean _hasJobsToDisplay = false;


    public AllocationMessageAdapter(Context context) {
        super(context);
        _context = context;
        // Replaces the shared static list with an empty one, so creating another adapter discards
        // the customer ids an earlier adapter collected until this one fetches.
        WymapConstants.ActiveCustomerIdsWithJobs = new ArrayList<Integer>();
    }

    /**
     * Linear scan of the shared list filled by fetchItems; after a fetch that found no rows it
     * returns false for every id.
     */
    public static boolean JobForCustomerExists(int customerId)
    {
        for (int custId : WymapConstants.ActiveCustomerIdsWithJobs)
        {
            if (custId == customerId)
            {
                return true;
            }
        }
        return false;
    }


    /**
     * Counts matching entries in the shared list, which holds one entry per fetched row, so a
     * count of two or more means several active jobs for that customer. Example: with ids [5, 7,
     * 5], customer 5 counts 2 and gives true, and customer 7 counts 1 and gives false.
     */
    public static boolean MoreThanOneJobExistsForCustomer(int customerId)
    {
        Log.i("AllocationMessage", "MoreThanOneJobExistsForCustomer: " + customerId + " " + WymapConstants.ActiveCustomerIdsWithJobs.size());
        int numberOfJobsForSpecificCustomerId = 0;
        for (int custId : WymapConstants.ActiveCustomerIdsWithJobs)
        {
            if (custId == customerId)
            {
                numberOfJobsForSpecificCustomerId++;
            }
        }

        if (numberOfJobsForSpecificCustomerId>1){
            return true;
        }
        else{
            return false;
        }
    }

    private static class ViewHolder
    {
        Button bAction1;
        Button bAction2;
        Button bAction3;
    }


    /**
     * Keeps the chosen customer for getActiveCustomer, then calls invalidate() from the base
     * class.
     */
    public void SetActiveCustomer(Customer customer)
    {
        _activeCustomer = customer;
        //Trigger a re-fetch of the items ...
        invalidate();
    }

    @Override
    public void onDatabaseEvent(String tableSource, Set<String> events) {
        if ((tableSource.equals("WymapAllocation") || tableSource.equals("Customer"))
                && (events.contains("insert") || events.contains("update") || events.contains("deallocated-job"))) {
            invalidate();
        }
    }


    @Override
    protected void updateView(View view, AvanceAllocationMessage jobMessage, int pos) {

        boolean allocationMessageIsForImportAllocation = false;

        AvanceWorkMessage importWorkMessage;

        // Import, export and transfer runs are only drawn when the message carries at least one
        // work message, and the first one supplies the waypoints. A run with none falls through
        // both branches below, and this call sets nothing on its row.
        if (jobMessage.get_avanceWorkMessages() != null && jobMessage.get_avanceWorkMessages().size() > 0) {
            allocationMessageIsForImportAllocation = true;
            importWorkMessage = jobMessage.get_avanceWorkMessages().get(0);
        } else {
            allocationMessageIsForImportAllocation = false;
            importWorkMessage = null;
        }

        _runManifestInternalReference = (TextView) view.findViewById(R.id.run_manifest_internal_reference);
        _runManifestDisplayReference = (TextView) view.findViewById(R.id.run_manifest_display_reference);
        _remoteJobNumber = (TextView) view.findViewById(R.id.remote_job_number);
        _runManifestAirwaybills = (TextView) view.findViewById(R.id.run_number_air_waybills);
        _customerName = (TextView) view.findViewById(R.id.customer_name);
        _manifestCustomerDescription = (TextView) view.findViewById(R.id.allocation_customer_description);
        _switchCustomer = (Button) view.findViewById(R.id.switch_to_customer_btn);
        _jobIdentifierImage = (ImageView) view.findViewById(R.id.job_identifier_picture);
        TextView totalWeightOnBoard = (TextView) view.findViewById(R.id.total_loaded_weight);


        if (jobMessage.get_type() == CommonConstants.AllocationType.IMPORTRUN || jobMessage.get_type() == CommonConstants.AllocationType.EXPORTRUN || jobMessage.get_type() == CommonConstants.AllocationType.TRANSFERRUN) {
            if (allocationMessageIsForImportAllocation) {
                boolean hasMovement = false;

                // hasMovement is used further down to refuse removal of a run that already has a
                // movement message.
                if (jobMessage.AvanceMovementMessages != null && jobMessage.AvanceMovementMessages.size() > 0){
                    hasMovement = true;
                }

                // The start waypoint names the row by default; an export run that has left PENDING
                // shows its finish waypoint instead.
                _runManifestDisplayReference.setText(importWorkMessage.StartAtWaypoint.get_description());

                if(jobMessage.get_type() == CommonConstants.AllocationType.EXPORTRUN && jobMessage.get_state() != CommonConstants.AllocationState.PENDING){
                    _runManifestDisplayReference.setText(importWorkMessage.FinishAtWaypoint.get_description());
                }
                _runManifestInternalReference.setVisibility(View.GONE);

                // The label depends on type and state together. A state other than PENDING or
                // ALLOCATED matches no branch and leaves the label text as the view already had
                // it.
                if (jobMessage.get_type() == CommonConstants.AllocationType.IMPORTRUN && jobMessage.get_state() == CommonConstants.AllocationState.PENDING) {
                    //new import run, not yet started
                    _runManifestAirwaybills.setText("NEW Import run");
                } else if (jobMessage.get_type() == CommonConstants.AllocationType.IMPORTRUN && jobMessage.get_state() == CommonConstants.AllocationState.ALLOCATED) {
                    //import run started
                    _runManifestAirwaybills.setText("Import run");
                } else if (jobMessage.get_type() == CommonConstants.AllocationType.TRANSFERRUN && jobMessage.get_state() == CommonConstants.AllocationState.PENDING) {
                    //new transfer run, not yet started
                    _runManifestAirwaybills.setText("NEW Transfer run");
                } else if (jobMessage.get_type() == CommonConstants.AllocationType.TRANSFERRUN && jobMessage.get_state() == CommonConstants.AllocationState.ALLOCATED) {
                    //transfer run started
                    _runManifestAirwaybills.setText("Transfer run");
                } else if (jobMessage.get_type() == CommonConstants.AllocationType.EXPORTRUN && jobMessage.get_state() == CommonConstants.AllocationState.PENDING) {
                    //export run that hasn't started yet
                    _runManifestAirwaybills.setText("NEW Export run");
                } else if (jobMessage.get_type() == CommonConstants.AllocationType.EXPORTRUN && jobMessage.get_state() == CommonConstants.AllocationState.ALLOCATED) {
                    //export run that has started and is in process
                    _runManifestAirwaybills.setText("Export run");
                }

                // Weight is hidden first and shown only once loading has finished. ManifestState
                // values are compared through getManifestStateEnumValue, so every state at or
                // after the finished-loading state in that ordering qualifies.
                totalWeightOnBoard.setVisibility(View.GONE);
                if (jobMessage.get_type() == CommonConstants.AllocationType.IMPORTRUN) {
                    //Totals weight required
                    if (jobMessage.ManifestState != null && CommonConstants.ManifestState.getManifestStateEnumValue(jobMessage.ManifestState) >= CommonConstants.ManifestState.getManifestStateEnumValue(CommonConstants.ManifestState.IMPORT_FINISHED_LOADING)) {
                        //Must have finished loading first, to show the total amount loaded on board
                        totalWeightOnBoard.setVisibility(View.VISIBLE);
                        displayTotalWeightOnBoard(jobMessage, totalWeightOnBoard);
                    }
                }
                else if(jobMessage.get_type() == CommonConstants.AllocationType.EXPORTRUN){
                    if (jobMessage.ManifestState != null && CommonConstants.ManifestState.getManifestStateEnumValue(jobMessage.ManifestState) >= CommonConstants.ManifestState.getManifestStateEnumValue(CommonConstants.ManifestState.EXPORT_FINISH_LOADING)) {
                        //Must have finished loading first, to show the total amount loaded on board
                        totalWeightOnBoard.setVisibility(View.VISIBLE);
                        // The export weight was computed in fetchItems from loaded consignments.
                        // Math.round and then the int cast drop the fraction: for example, 1234.6
                        // becomes 1235 and shows as Total weight: 1235 Kg.
                        totalWeightOnBoard.setText("Total weight: " +  (int) Math.round(jobMessage.TotalExportLoadedWeight)  + " Kg");
                    }
                }
                _remoteJobNumber.setText(jobMessage.get_remoteJobNumber());
                _manifestCustomerDescription.setText(jobMessage.get_cachedCustomerDescription());
                _customerName.setText(jobMessage.get_cachedCustomerDescription());

                // The cast means run rows can only be bound with a MainActivity context; any other
                // Context throws ClassCastException here.
                _switchCustomer.setOnClickListener((MainActivity)_context);

                // Any run type other than import or transfer gets the export image.
                if (jobMessage.get_type() == CommonConstants.AllocationType.IMPORTRUN) {
                    _jobIdentifierImage.setImageResource(R.drawable.run_identifier_image);
                }
                else if(jobMessage.get_type() == CommonConstants.AllocationType.TRANSFERRUN){
                    _jobIdentifierImage.setImageResource(R.drawable.transfer_run_image);
                }
                else{
                    _jobIdentifierImage.setImageResource(R.drawable.export_run_image);
                }

                _runManifestAirwaybills.setVisibility(View.VISIBLE);

                if (jobMessage.get_state() == CommonConstants.AllocationState.PENDING) {
                    //These appear as Pale grey
                    _runManifestAirwaybills.setTextColor(ContextCompat.getColorStateList(_context, R.color.wymap_light_grey));
                    _runManifestInternalReference.setTextColor(ContextCompat.getColorStateList(_context, R.color.wymap_light_grey));
                    _runManifestDisplayReference.setTextColor(ContextCompat.getColorStateList(_context, R.color.wymap_light_grey));
                    _manifestCustomerDescription.setTextColor(ContextCompat.getColorStateList(_context, R.color.wymap_light_grey));
                    _customerName.setTextColor(ContextCompat.getColorStateList(_context, R.color.wymap_light_grey));

                    // A pending run always shows the switch-customer button, even for the selected
                    // customer, and gets no listeners until it leaves PENDING.
                    _manifestCustomerDescription.setVisibility(View.VISIBLE);
                    _switchCustomer.setVisibility(View.VISIBLE);
                    _customerName.setVisibility(View.GONE);
                    //we need to change to the appropriate customer (indicated in the area)
                    _switchCustomer.setTag(jobMessage.CustomerId);

                    // Listeners are set to null explicitly because a View keeps whatever listener
                    // it was last given, so a pending row must not inherit open or remove actions.
                    view.setOnClickListener(null);
                    view.setOnLongClickListener(null);

                } else {

                    // Started runs are interactive only for the currently selected customer.
                    // Because the comparison reads the global selected id, a change of selection
                    // affects a row only when it is bound again.
                    if (WymapConstants.CurrentlySelectedCustomerId == jobMessage.CustomerId) {
                        //These appear as dark grey
                        _runManifestAirwaybills.setTextColor(ContextCompat.getColorStateList(_context, R.color.wymap_dark_grey));
                        _runManifestInternalReference.setTextColor(ContextCompat.getColorStateList(_context, R.color.wymap_background));
                        _runManifestDisplayReference.setTextColor(ContextCompat.getColorStateList(_context, R.color.wymap_background));
                        _manifestCustomerDescription.setVisibility(View.GONE);
                        _customerName.setVisibility(View.VISIBLE);
                        _customerName.setTextColor(ContextCompat.getColorStateList(_context, R.color.wymap_dark_grey));
                        _switchCustomer.setVisibility(View.GONE);

                        // A remote id of zero or less gives nothing to open or cancel on the
                        // server side, so both listeners are cleared.
                        if (jobMessage.get_remoteId() > 0) {

                            if(jobMessage.AvanceMovementMessages != null && jobMessage.AvanceMovementMessages.size() > 0) {
                                // The first movement's ServerId travels with the click, and 0 is
                                // passed when there is no movement.
                                view.setOnClickListener(new OnItemClickListener(jobMessage.get_remoteId(), jobMessage.get_type(), jobMessage.ManifestState, jobMessage.AvanceMovementMessages.get(0).ServerId));
                            }
                            else{
                                view.setOnClickListener(new OnItemClickListener(jobMessage.get_remoteId(), jobMessage.get_type(), jobMessage.ManifestState,  0));
                            }

                            boolean isRunValidForRemoval = false;
                            // Removal is offered only when there is no movement message yet and
                            // the manifest is still INITIATED. The long-click listener is attached
                            // either way; when the flag is false it shows a refusal toast instead.
                            if (!hasMovement && jobMessage.ManifestState == CommonConstants.ManifestState.INITIATED)
                            {
                                isRunValidForRemoval = true;
                            }

                            //Allows the user to longclick on the run to remove it only if it has not started yet.
                            view.setOnLongClickListener(new OnItemLongClickListener(jobMessage.get_remoteId(), jobMessage.CachedReference, jobMessage.get_type(), isRunValidForRemoval));

                        } else {
                            view.setOnClickListener(null);
                            view.setOnLongClickListener(null);
                        }

                    } else {

                        //These appear as pale grey
                        _runManifestAirwaybills.setTextColor(ContextCompat.getColorStateList(_context, R.color.wymap_light_grey));
                        _runManifestInternalReference.setTextColor(ContextCompat.getColorStateList(_context, R.color.wymap_light_grey));
                        _runManifestDisplayReference.setTextColor(ContextCompat.getColorStateList(_context, R.color.wymap_light_grey));
                        _manifestCustomerDescription.setTextColor(ContextCompat.getColorStateList(_context, R.color.wymap_light_grey));
                        _customerName.setTextColor(ContextCompat.getColorStateList(_context, R.color.wymap_light_grey));

                        _manifestCustomerDescription.setVisibility(View.VISIBLE);
                        _switchCustomer.setVisibility(View.VISIBLE);
                        _customerName.setVisibility(View.GONE);
                        //we need to change to the appropriate customer (indicated in the area)
                        _switchCustomer.setTag(jobMessage.CustomerId);

                        view.setOnClickListener(null);
                        view.setOnLongClickListener(null);
                    }

                }
            }
        }
        else if (jobMessage.get_type() == CommonConstants.AllocationType.POINT2POINTJOB) {

            // Point-to-point jobs need no work message. The display reference starts as the
            // generic label and may be replaced further down by a pick-up or delivery locality.
            _remoteJobNumber.setText(jobMessage.get_remoteJobNumber());
            _manifestCustomerDescription.setText(jobMessage.get_cachedCustomerDescription());
            _runManifestDisplayReference.setText("Point-to-Point Job");
            _runManifestAirwaybills.setVisibility(View.GONE);
            _jobIdentifierImage.setImageResource(R.drawable.hourly_identifier_image);

            if (jobMessage.get_state() == CommonConstants.AllocationState.PENDING) {
                //These appear as Pale grey
                _runManifestInternalReference.setTextColor(ContextCompat.getColorStateList(_context, R.color.wymap_light_grey));
                _runManifestDisplayReference.setTextColor(ContextCompat.getColorStateList(_context, R.color.wymap_light_grey));
                _runManifestInternalReference.setText("New Pick Up");


                _manifestCustomerDescription.setVisibility(View.VISIBLE);
                _switchCustomer.setVisibility(View.VISIBLE);
                _switchCustomer.setTag(jobMessage.CustomerId);
                _customerName.setVisibility(View.GONE);

                view.setOnClickListener(null);
                view.setOnLongClickListener(null);

            } else {

                // Started jobs of the selected customer open PointToPointActivity. No manifest
                // state is passed, because the click routing for this type does not read it.
                if (WymapConstants.CurrentlySelectedCustomerId == jobMessage.CustomerId) {
                    //These appear Dark grey
                    _runManifestInternalReference.setTextColor(ContextCompat.getColorStateList(_context, R.color.wymap_dark_grey));
                    _runManifestDisplayReference.setTextColor(ContextCompat.getColorStateList(_context, R.color.wymap_background));

                    _manifestCustomerDescription.setVisibility(View.GONE);
                    _switchCustomer.setVisibility(View.GONE);
                    _customerName.setVisibility(View.VISIBLE);
                    _customerName.setText(jobMessage.get_cachedCustomerDescription());

                    if(jobMessage.AvanceMovementMessages != null && jobMessage.AvanceMovementMessages.size() > 0) {
                        view.setOnClickListener(new OnItemClickListener(jobMessage.get_remoteId(), jobMessage.get_type(), null, jobMessage.AvanceMovementMessages.get(0).ServerId));
                    }
                    else{
                        view.setOnClickListener(new OnItemClickListener(jobMessage.get_remoteId(), jobMessage.get_type(), null, 0 ));
                    }
                    view.setOnLongClickListener(null);

                } else {
                    //These appear Pale grey
                    _customerName.setVisibility(View.GONE);
                    _runManifestInternalReference.setTextColor(ContextCompat.getColorStateList(_context, R.color.wymap_light_grey));
                    _runManifestDisplayReference.setTextColor(ContextCompat.getColorStateList(_context, R.color.wymap_light_grey));

                    _manifestCustomerDescription.setVisibility(View.VISIBLE);
                    _switchCustomer.setVisibility(View.VISIBLE);

                    //Need to change customer first:
                    _switchCustomer.setTag(jobMessage.CustomerId);

                    //We don't allow the launching of modals etc until the job is for the correct customer.
                    view.setOnClickListener(null);
                    view.setOnLongClickListener(null);
                }
                // This block runs for every non-pending job, whichever customer it belongs to.
                // States are ordered through getAllocationStateEnumValue, so any state up to
                // ALLOCATED shows the pick-up locality, and PICKED_UP shows the delivery locality.
                // A non-empty waypoint Description selects its locality name; otherwise the
                // generic label is used. Other states keep the texts set above.
                if (jobMessage.AvanceMovementMessages != null && jobMessage.AvanceMovementMessages.size() > 0
                        && CommonConstants.AllocationState.getAllocationStateEnumValue(jobMessage.get_state()) <= CommonConstants.AllocationState.getAllocationStateEnumValue(CommonConstants.AllocationState.ALLOCATED)
                        && jobMessage.AvanceMovementMessages.get(0).SourceWaypoint != null) {
                    _runManifestInternalReference.setText("Pick Up");

                    if(!DotNetToJavaStringHelper.isNullOrEmpty(jobMessage.AvanceMovementMessages.get(0).SourceWaypoint.Description))
                    {
                        _runManifestDisplayReference.setText(jobMessage.AvanceMovementMessages.get(0).SourceWaypoint.get_localityName());
                    }
                    else{
                        _runManifestDisplayReference.setText("Point-to-Point Job");
                    }
                } else if (jobMessage.AvanceMovementMessages != null && jobMessage.AvanceMovementMessages.size() > 0
                        && jobMessage.get_state() == CommonConstants.AllocationState.PICKED_UP
                        && jobMessage.AvanceMovementMessages.get(0).DestinationWaypoint != null) {
                    _runManifestInternalReference.setText("Delivery");

                    if(!DotNetToJavaStringHelper.isNullOrEmpty(jobMessage.AvanceMovementMessages.get(0).DestinationWaypoint.Description))
                    {
                        _runManifestDisplayReference.setText(jobMessage.AvanceMovementMessages.get(0).DestinationWaypoint.get_localityName());
                    }
                    else{
                        _runManifestDisplayReference.setText("Point-to-Point Job");
                    }
                }
            }

        }
    }

    /**
     * Sums Weight over every consignment item that AllocationControlManager returns for the
     * allocation, with no check on how many items were loaded, unlike the export total in
     * fetchItems. Example: weights 12.4 and 7.3 give 19.7, shown as Total weight: 20 Kg.
     */
    private void displayTotalWeightOnBoard(AvanceAllocationMessage jobMessage, TextView totalWeightOnBoard) {
        totalWeightOnBoard.setVisibility(View.VISIBLE);
        Double totalWeight = 0d;
        ArrayList<AvanceConsignmentItemMessage> messagesLoaded = AllocationControlManager.fetchAllocationConsignmentItems(jobMessage);

        for (AvanceConsignmentItemMessage tmp : messagesLoaded)
        {
            totalWeight += tmp.Weight;
        }

        totalWeightOnBoard.setText("Total weight: " +  (int) Math.round(totalWeight)  + " Kg");
    }

    /**
     * Holds what one row needs to cancel its run. A new listener is built each time a row is
     * bound, so the captured values match that binding.
     */
    private class OnItemLongClickListener implements View.OnLongClickListener {


        private final int _allocationId;
        private final String _jobNumber;
        private final CommonConstants.AllocationType _type;
        private final boolean _runValidStateForRemoval;

        private OnItemLongClickListener(int allocationId, String jobNumber, CommonConstants.AllocationType type, boolean runValidStateForRemoval)
        {
            this._allocationId = allocationId;
            this._jobNumber = jobNumber;
            this._type = type;
            this._runValidStateForRemoval = runValidStateForRemoval;
        }


        @Override
        public boolean onLongClick(View v) {

            if(_runValidStateForRemoval)
            {
                // Confirm sends a job cancellation built from the allocation id and the job's
                // cached reference; nothing on the row itself is changed here.
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which){
                            case DialogInterface.BUTTON_POSITIVE:
                                //Yes button clicked
                                JsonAllocationTranscriptBuilder jsonAllocationBuilder = new JsonAllocationTranscriptBuilder(_context);
                                jsonAllocationBuilder.SendJobCancellationMessage(_allocationId, _jobNumber);

                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                //No button clicked
                                Toast.makeText(_context, "The run has not been removed.", Toast.LENGTH_SHORT).show();
                                break;
                        }
                    }
                };

                AlertDialog.Builder builder = new AlertDialog.Builder(_context);
                // The same listener handles both buttons and tells them apart by the which value.
                // Dismissing the dialog any other way reaches neither branch.
                builder.setMessage("Would you like to remove this run?").setPositiveButton("Confirm", dialogClickListener).setNegativeButton("Cancel", dialogClickListener).show();

            } else {
                Toast.makeText(_context, "A run can only be removed if it has not been started.", Toast.LENGTH_SHORT).show();
            }

            // Returning true consumes the long press, so the row's click listener does not also
            // run when the touch is released.
            return true;
        }
    }

    /**
     * Routes a tap to the screen that continues the job, chosen by allocation type and manifest
     * state. Every target receives the allocation id under the AllocationId extra.
     */
    private class OnItemClickListener implements View.OnClickListener
    {
        private final int _allocationId;
        private final CommonConstants.AllocationType _type;
        private final CommonConstants.ManifestState _manifestState;
        private final int _movementId;

        private OnItemClickListener(int allocationId, CommonConstants.AllocationType type, CommonConstants.ManifestState manifestState, int movementId)
        {
            this._allocationId = allocationId;
            this._type = type;
            this._manifestState = manifestState;
            this._movementId = movementId;
        }

        @Override
        public void onClick(View v) {
            // Only point-to-point jobs also pass MovementId, which is 0 when the job had no
            // movement message.
            if(_type == CommonConstants.AllocationType.POINT2POINTJOB)
            {
                Intent jobDockdetailsIntent = new Intent(_context, PointToPointActivity.class);
                jobDockdetailsIntent.putExtra("AllocationId", this._allocationId);
                jobDockdetailsIntent.putExtra("MovementId", this._movementId);
                _context.startActivity(jobDockdetailsIntent);
            }
            else if (_type == CommonConstants.AllocationType.IMPORTRUN)
            {
                //if the run has arrived at the customer, then go to the CompleteRunActivity
                if (_manifestState != null && _manifestState == CommonConstants.ManifestState.IMPORT_ARRIVED_AT_CUSTOMER) {
                    Intent run3Intent = new Intent(_context, CompleteRunActivity.class);
                    run3Intent.putExtra("AllocationId", this._allocationId);
                    _context.startActivity(run3Intent);
                } else {
                    // Resets the shared SearchResultTrackingIdentifier before the import run
                    // screen opens. The transfer branch does the same; the export branch does not.
                    WymapConstants.SearchResultTrackingIdentifier = null;
                    Intent runIntent = new Intent(_context, WymapRunActivity.class);
                    runIntent.putExtra("AllocationId", this._allocationId);
                    _context.startActivity(runIntent);
                }
            }
            else if(_type == CommonConstants.AllocationType.TRANSFERRUN)
            {
                //if the run has arrived at the customer, then go to the CompleteRunActivity
                if (_manifestState != null && _manifestState == CommonConstants.ManifestState.TRANSFER_ARRIVED_AT_CUSTOMER) {
                    Intent run3Intent = new Intent(_context, CompleteRunActivity.class);
                    run3Intent.putExtra("AllocationId", this._allocationId);
                    _context.startActivity(run3Intent);
                } else {
                    WymapConstants.SearchResultTrackingIdentifier = null;
                    Intent transferRunIntent = new Intent(_context, WymapTransferRunActivity.class);
                    transferRunIntent.putExtra("AllocationId", this._allocationId);
                    _context.startActivity(transferRunIntent);
                }
            }
            else{

                //if the run has finished unloading, then go to the CompleteRunActivity
                if (_manifestState != null && _manifestState == CommonConstants.ManifestState.EXPORT_FINISH_UNLOADING) {
                    Intent finishRunIntent = new Intent(_context, CompleteRunActivity.class);
                    finishRunIntent.putExtra("AllocationId", this._allocationId);
                    _context.startActivity(finishRunIntent);
                } else {
                    Intent runIntent = new Intent(_context, WymapExportRunActivity.class);
                    runIntent.putExtra("AllocationId", this._allocationId);
                    _context.startActivity(runIntent);
                }
            }
        }
    }

    @Override
    protected long getId(AvanceAllocationMessage allocationMessage) {
        return allocationMessage.get_remoteId();
    }


    @Override
    protected void fetchItems(ArrayList<AvanceAllocationMessage> items) {

        int cnt = 0;

        // Only rows flagged Active and not Deactivating are read, ordered by ActionableAt, so the
        // list follows that column's order.
        Cursor cursor = EnvoyDatabase.lock().query("WymapAllocation", WymapAllocation.getFieldsForFetch(), "Active AND NOT (Deactivating)", null, null, null, "ActionableAt");
        try {

            // The shared list is cleared before reading so that its index i stays aligned with the
            // i-th row added here; fetchCustomerPosition relies on that alignment.
            WymapConstants.ActiveCustomerIdsWithJobs.clear();

            while (cursor.moveToNext()) {
                WymapAllocation item = WymapAllocation.getFetched(cursor);
                AvanceAllocationMessage allocationMessage = (AvanceAllocationMessage) item.getData();
                // Export totals are worked out here and stored on the message, because updateView
                // only formats TotalExportLoadedWeight. Only consignments with at least one loaded
                // item count: weights 10 (2 loaded) and 5 (0 loaded) give 10.
                if(allocationMessage.get_type() == CommonConstants.AllocationType.EXPORTRUN){

                    Double totalWeight = 0d;
                    ArrayList <AvanceConsignmentItemMessage> messagesLoaded = AllocationManifestManager.FetchManifestItemsByAllocationId(item.getNetworkId(),null);
                    for (AvanceConsignmentItemMessage tmp : messagesLoaded)
                    {
                        //Only add consignments where we have loaded items
                        if(tmp.NumberOfItemsLoaded > 0)
                        {
                            totalWeight += tmp.Weight;
                        }
                    }
                    allocationMessage.TotalExportLoadedWeight = totalWeight;
                }

                // add(cnt, ...) inserts at the running count, so rows keep query order and sit
                // ahead of any entries items already held. The customer list was cleared, so there
                // it is a plain append.
                items.add(cnt, allocationMessage);
                WymapConstants.ActiveCustomerIdsWithJobs.add(cnt, allocationMessage.CustomerId);
                cnt++;
            }
            if (cnt > 0) {
                _hasJobsToDisplay = true;
            }
            else
            {
                _hasJobsToDisplay = false;
                WymapConstants.ActiveCustomerIdsWithJobs.clear();
            }
            // Closing here on success means the isClosed check in finally only closes the cursor
            // when an exception skipped this line.
            cursor.close();

        } finally {
            EnvoyDatabase.release();
            if (!cursor.isClosed()) {
                cursor.close();
            }
        }
    }


    /**
     * Returns the index of the first fetched row for that customer, or -1 from indexOf when there
     * is none. Example: ids [5, 7, 5] give 0 for 5 and -1 for 9.
     */
    public int fetchCustomerPosition(int cachedCustomerId)
    {
        int pos = WymapConstants.ActiveCustomerIdsWithJobs.indexOf(cachedCustomerId);
        return pos;
    }

    public Customer getActiveCustomer(){
        return _activeCustomer;
    }

    public boolean HasJobsToDisplay(){
        return _hasJobsToDisplay;
    }

    @Override
    protected int getViewLayoutId() {
        return R.layout.note3_wymap_run_list_row;
    }
}
