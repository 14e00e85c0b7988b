/*
 * Turns the consignment items of one allocation into list rows for an import, transfer or export
 * run, and lets a long press remove an AWB from the run. fetchItems builds the list from the
 * consignments assigned to the allocation, then, if pool jobs are allowed, adds the allocation's
 * manifest items, filtered by _manifestFilter. onDatabaseEvent reacts to AllocationManifest events
 * by setting that filter or turning pool jobs off, then calls the inherited invalidate. updateView
 * fills one row and attaches a click listener and a long-click listener. Both listeners cast the
 * context to the run activity that matches the run type, so the adapter must be created with that
 * activity as its context.
 */
package com.quamevel.envoy.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.quamevel.constants.CommonConstants;
import com.quamevel.constants.WymapConstants;
import com.quamevel.envoy.avance.AllocationControlManager;
import com.quamevel.envoy.avance.AllocationManifestManager;
import com.quamevel.envoy.database.DatabaseObserver;
import com.quamevel.envoywymap.R;
import com.quamevel.envoywymap.WymapExportRunActivity;
import com.quamevel.envoywymap.WymapRunActivity;
import com.quamevel.envoywymap.WymapTransferRunActivity;
import com.quamevel.envoywymap.util.ToastHelper;
import com.quamevel.json.messages.AvanceConsignmentItemMessage;
import com.quamevel.utilities.DotNetToJavaStringHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Set;
import java.util.TimeZone;

public class AirWaybillAdapter extends DatabaseAdapter<AvanceConsignmentItemMessage> implements DatabaseObserver {
	private static final String TAG = "AirWaybillAdapter";

	private final Context _context;
	private final int _allocationId;
	/**
	 * Not final because a remove-manifest event clears it; nothing in this class sets it back to
	 * true.
	 */
	private boolean _canAddPoolJobs;
	private final CommonConstants.AllocationType _runType;
	/**
	 * The long-click listener reads this outer field at the moment of the press, so
	 * setManifestState changes the removal rules for rows that were bound earlier as well.
	 */
	private CommonConstants.ManifestState _manifestState;
	/**
	 * A null value means no filter is passed to the manifest fetch. An exclude event sets it to
	 * EXCLUDED, and fetchItems resets it to null, so a filter lasts for one fetch only.
	 */
	private AvanceConsignmentItemMessage.ManifestItemRunState _manifestFilter = null;
	/**
	 * These two fields hold the views of whichever row was bound last; each updateView call
	 * overwrites them.
	 */
	private TextView _airWaybillStatus;
	private TextView _airWaybillDamageReportNotes;

	public AirWaybillAdapter(Context context, int allocationId, boolean canAddPoolJobs, CommonConstants.AllocationType runType,CommonConstants.ManifestState manifestState) {
		super(context);

		_context = context;
		_allocationId = allocationId;
		_canAddPoolJobs = canAddPoolJobs;
		_runType = runType;
		_manifestState = manifestState;
	}

	public void setManifestState(CommonConstants.ManifestState manifestState)
    {
        _manifestState = manifestState;
    }


	@Override
	protected void updateView(View view, AvanceConsignmentItemMessage consignmentItem, int position) {

        int priorityColor;

        RelativeLayout airwaybillLayout = view.findViewById(R.id.air_waybill_layout);

        TextView airWaybillPriority = (TextView) view.findViewById(R.id.air_waybill_priority);
		airWaybillPriority.setText(consignmentItem.PriorityString());

		TextView airWaybillIdentifier = (TextView) view.findViewById(R.id.air_waybill_identifier);


        // Matching is by substring, so a search value of 123 highlights an AWB identifier such as
        // 98123456. Each branch sets the background itself, so no colour is left over from an
        // earlier call on the same view.
        if(WymapConstants.SearchResultTrackingIdentifier != null && consignmentItem.get_AWBTrackingIdentifier().contains(WymapConstants.SearchResultTrackingIdentifier))
        {
                airwaybillLayout.setBackgroundColor(ContextCompat.getColor(_context,R.color.highlight_underlay));
                airWaybillIdentifier.setText(consignmentItem.get_AWBTrackingIdentifier());
        }
		else if(_runType == CommonConstants.AllocationType.TRANSFERRUN)
        {
            airwaybillLayout.setBackgroundColor(ContextCompat.getColor(_context,R.color.transparent));
            // A transfer run shows the item's own tracking identifier rather than the AWB
            // identifier, unless the search branch above matched first.
            airWaybillIdentifier.setText(consignmentItem.get_trackingIdentifier());
        }
        else
        {
            airwaybillLayout.setBackgroundColor(ContextCompat.getColor(_context,R.color.transparent));
            airWaybillIdentifier.setText(consignmentItem.get_AWBTrackingIdentifier());
        }


		TextView airWaybillNotes = (TextView)view.findViewById(R.id.air_waybill_notes);
		airWaybillNotes.setText(Html.fromHtml(consignmentItem.getAncillarySummaryHTML()));

		_airWaybillStatus = (TextView)view.findViewById(R.id.air_waybill_status);
		_airWaybillStatus.setText(consignmentItem.getAWBStateSummaryString());

        _airWaybillDamageReportNotes = (TextView) view.findViewById(R.id.damage_report_notes);

        View damageIndicator = view.findViewById(R.id.damage_indicator);

        // The damage part is built first and the failure-notes part is appended to it. For
        // example, a damaged item with damage notes "Torn" and failure notes "Late" gives "Damage
        // report: Torn - Notes: Late". An undamaged item with "Late" gives "Notes: Late".
        String notes = "", text = "";

        if (consignmentItem.IsDamaged)
        {
            damageIndicator.setVisibility(View.VISIBLE);

            if (!DotNetToJavaStringHelper.isNullOrEmpty(consignmentItem.DamageNotes)) {
                text = "Damage report: " + consignmentItem.DamageNotes;
            }
            else
                text = "Damage report photo added";
        }
        else
            damageIndicator.setVisibility(View.GONE);

        // A failure note reading exactly "Not Checked In" is left out, the same as an empty note.
        if (!DotNetToJavaStringHelper.isNullOrEmpty(consignmentItem.get_failureNotes()) && !consignmentItem.get_failureNotes().equals("Not Checked In"))
        {
            if (text.length() == 0)
                notes = "Notes: " + consignmentItem.get_failureNotes();
            else
                notes = " - Notes: " + consignmentItem.get_failureNotes();
        }

        text += notes;

        // The notes view is hidden only when neither a damage part nor a notes part was produced.
        if (DotNetToJavaStringHelper.isNullOrEmpty(text)) {

            _airWaybillDamageReportNotes.setVisibility(View.GONE);
        } else {
            _airWaybillDamageReportNotes.setVisibility(View.VISIBLE);
            _airWaybillDamageReportNotes.setText(text);
        }

		TextView airWaybillLoaded_AT = (TextView)view.findViewById(R.id.air_waybill_loaded_at);

		if (consignmentItem.LoadedAt != null) {
			// LoadedAt is shown as 24-hour hours and minutes in the default time zone, with no
			// date.
			airWaybillLoaded_AT.setText(new java.text.SimpleDateFormat("HH:mm").format(consignmentItem.LoadedAt));
		}
		else {
			airWaybillLoaded_AT.setText("");
		}

		TextView airWaybillLoaded = (TextView)view.findViewById(R.id.air_waybill_loaded);
		airWaybillLoaded.setText(String.valueOf(consignmentItem.NumberOfItemsLoaded));

		TextView airWaybillPieces = (TextView)view.findViewById(R.id.air_waybill_pieces);
		airWaybillPieces.setText(consignmentItem.get_numberOfItemsSummaryString());

		TextView airWaybillWeight = (TextView)view.findViewById(R.id.air_waybill_weight);
		airWaybillWeight.setText(consignmentItem.getPrintableWeight());

		TextView airWaybillAvailableAt = (TextView)view.findViewById(R.id.air_waybill_available_at);
		// AvailableAt is shown on two lines: a day/month/two-digit-year date, then a 12-hour time
		// with an AM/PM marker. Both are formatted in the device's default time zone. The view
		// lookup is checked for null before each use.
		if (consignmentItem.AvailableAt != null) {
			Log.i(TAG, "updateView: Available AT");
			SimpleDateFormat sdfDate = new SimpleDateFormat("dd/MM/yy");
			sdfDate.setTimeZone(TimeZone.getDefault());
			SimpleDateFormat defaultTime = new SimpleDateFormat("hh:mm a");
			defaultTime.setTimeZone(TimeZone.getDefault());
			if (airWaybillAvailableAt != null) {
				airWaybillAvailableAt.setText(sdfDate.format(consignmentItem.AvailableAt) + "\n" + defaultTime.format(consignmentItem.AvailableAt));
			}
		}
		else {
			if (airWaybillAvailableAt != null) {
				try {
					airWaybillAvailableAt.setText("");
				}
				catch (Exception e) {
					Log.d(TAG, "updateView: could not set available at");
				}
			}
		}

		// Click listener
		AirWaybillClickListener clickListener = new AirWaybillClickListener(consignmentItem, _runType);
		view.setOnClickListener(clickListener);

		// Long click listener
		if (!DotNetToJavaStringHelper.isNullOrEmpty(consignmentItem.getAWBStateSummaryString())) {

			AirWaybillLongClickListener longClickListener = new AirWaybillLongClickListener(consignmentItem.ManifestId, consignmentItem.get_AWBTrackingIdentifier(), _runType, consignmentItem.ServerId, consignmentItem.ClientId);
			view.setOnLongClickListener(longClickListener);
		}

        // High and Urgent priorities turn every text view in the row red. Other priorities use a
        // colour list from a selector resource, whose colour can follow the view's state, such as
        // the selected state the listeners set.
        if (consignmentItem.PriorityString().equals("High") || consignmentItem.PriorityString().equals("Urgent"))
        {
            priorityColor = ContextCompat.getColor(_context, R.color.red);
            airWaybillAvailableAt.setTextColor(priorityColor);
            airWaybillWeight.setTextColor(priorityColor);
            airWaybillPieces.setTextColor(priorityColor);
            airWaybillLoaded.setTextColor(priorityColor);
            airWaybillLoaded_AT.setTextColor(priorityColor);
            airWaybillNotes.setTextColor(priorityColor);
            airWaybillIdentifier.setTextColor(priorityColor);
            airWaybillPriority.setTextColor(priorityColor);
            _airWaybillStatus.setTextColor(priorityColor);
            _airWaybillDamageReportNotes.setTextColor(priorityColor);
        }
        else
        {
            ColorStateList priorityColors = ContextCompat.getColorStateList(_context, R.drawable.selectable_runtextcolor_wymap);
            airWaybillPriority.setTextColor(priorityColors);
            airWaybillAvailableAt.setTextColor(priorityColors);
            airWaybillWeight.setTextColor(priorityColors);
            airWaybillPieces.setTextColor(priorityColors);
            airWaybillLoaded.setTextColor(priorityColors);
            airWaybillLoaded_AT.setTextColor(priorityColors);
            airWaybillNotes.setTextColor(priorityColors);
            airWaybillIdentifier.setTextColor(priorityColors);
            airWaybillPriority.setTextColor(priorityColors);
            _airWaybillStatus.setTextColor(priorityColors);
            _airWaybillDamageReportNotes.setTextColor(priorityColors);
        }
	}

	@Override
	protected long getId(AvanceConsignmentItemMessage consignmentItem) {
		// Rows are identified by the item's ServerId.
		return consignmentItem.ServerId;
	}

	@Override
	protected void fetchItems(ArrayList<AvanceConsignmentItemMessage> items) {

		// Items are inserted at an index that increases by one each time, so the list keeps the
		// order assigned consignments first, then pool manifest items.
		int index = 0;
		// Add assigned consignments to the run
		for (AvanceConsignmentItemMessage consignmentItem : AllocationControlManager.fetchAllocationConsignmentItems(_allocationId)) {
			items.add(index++, consignmentItem);
		}

		// When pool jobs may be added, fetch any consignments in the pool
		if(_canAddPoolJobs) {
			for (AvanceConsignmentItemMessage manifestItem : AllocationManifestManager.FetchManifestItemsByAllocationId(_allocationId,_manifestFilter)) {
				items.add(index++, manifestItem);
			}
		}
		// Cleared after use, so an exclude event filters only the fetch that follows it.
		_manifestFilter = null;
	}

	@Override
	public void onDatabaseEvent(String table, Set<String> triggerEventType) {
		// Only AllocationManifest events are handled, and the checks run in order. An event set
		// containing both "update" and "exclude" takes the first branch and refreshes without
		// setting the filter.
		if (table.equals("AllocationManifest") && (triggerEventType.contains("insert") || triggerEventType.contains("update"))) {
			invalidate();
		} else if (table.equals("AllocationManifest") && triggerEventType.contains("exclude")) {
			_manifestFilter = AvanceConsignmentItemMessage.ManifestItemRunState.EXCLUDED;
			invalidate();
		}
		else if (table.equals("AllocationManifest") && triggerEventType.contains("remove-manifest")) {
			// Once a manifest is removed, pool items are not fetched again for the rest of this
			// adapter's life.
			_canAddPoolJobs = false;
			invalidate();
		}
	}
	@Override
	protected int getViewLayoutId() {
		return R.layout.note3_airwaybill_item_row;
	}

	/**
	 * Forwards a row click to the run activity chosen by run type. Any type other than import or
	 * transfer goes to the export activity, and the cast fails if the context is a different
	 * activity.
	 */
	private class AirWaybillClickListener implements View.OnClickListener {

		private final int _manifestMovementId;
		private final AvanceConsignmentItemMessage _consignmentItem;
		private final CommonConstants.AllocationType _runType;

		private AirWaybillClickListener(AvanceConsignmentItemMessage consignmentItem, CommonConstants.AllocationType runType) {
			// The item's ServerId is passed to the activity as the manifest movement id.
			_manifestMovementId = consignmentItem.ServerId;
			_consignmentItem = consignmentItem;
			_runType = runType;
		}

		@Override
		public void onClick(View v) {

			v.setSelected(true);

			if(_runType == CommonConstants.AllocationType.IMPORTRUN) {
				((WymapRunActivity) _context).onItemClick(_manifestMovementId, _consignmentItem);
			}
			else if(_runType == CommonConstants.AllocationType.TRANSFERRUN){
				((WymapTransferRunActivity) _context).onItemClick(_manifestMovementId, _consignmentItem);
			}
			else{
				((WymapExportRunActivity) _context).onItemClick(_manifestMovementId,_consignmentItem);
			}
		}
	}

	private class AirWaybillLongClickListener implements View.OnLongClickListener {

		private final Integer _manifestId;
        private final Integer _serverId;
        private final Integer _clientId;
		private final String _awb;
		private final CommonConstants.AllocationType _runType;

		private AirWaybillLongClickListener(Integer manifestId, String awb, CommonConstants.AllocationType runType, Integer serverId, Integer clientId) {
			_manifestId = manifestId;
            _serverId = serverId;
			_awb = awb;
			_runType = runType;
            _clientId = clientId;
		}

		@Override
		public boolean onLongClick(View v) {

			v.setSelected(true);

            // States are compared by their numeric enum values, not by identity.
            final int IMPORT_LOADED = CommonConstants.ManifestState.getManifestStateEnumValue(CommonConstants.ManifestState.IMPORT_FINISHED_LOADING);
            final int IMPORT_LODGED = CommonConstants.ManifestState.getManifestStateEnumValue(CommonConstants.ManifestState.IMPORT_AIRWAYBILLS_LODGED);
            final int TRANSFER_LOADED = CommonConstants.ManifestState.getManifestStateEnumValue(CommonConstants.ManifestState.TRANSFER_FINISHED_LOADING);
            final int TRANSFER_LODGED = CommonConstants.ManifestState.getManifestStateEnumValue(CommonConstants.ManifestState.TRANSFER_AIRWAYBILLS_LODGED);
            // On an import run, if the state is not import-lodged or import-finished-loading, a
            // toast is shown and removal stops here.
            if(_runType == CommonConstants.AllocationType.IMPORTRUN && CommonConstants.ManifestState.getManifestStateEnumValue(_manifestState) != IMPORT_LODGED && CommonConstants.ManifestState.getManifestStateEnumValue(_manifestState) != IMPORT_LOADED)
            {
                ToastHelper.displayWymapToast
                        (_context, "No AWB's can be removed before lodging on an import run.", Toast.LENGTH_SHORT);
                return false;
            }

            // On a transfer run, if the state is not transfer-lodged or transfer-finished-loading,
            // removal stops here.
            if(_runType == CommonConstants.AllocationType.TRANSFERRUN && CommonConstants.ManifestState.getManifestStateEnumValue(_manifestState) != TRANSFER_LODGED && CommonConstants.ManifestState.getManifestStateEnumValue(_manifestState) != TRANSFER_LOADED)
            {
                ToastHelper.displayWymapToast
                        (_context, "No AWB's can be removed before lodging on an import run.", Toast.LENGTH_SHORT);
                return false;
            }

            // Export runs never allow removal, whatever the manifest state.
            if (_runType == CommonConstants.AllocationType.EXPORTRUN) {
                ToastHelper.displayWymapToast(_context, "Export job - the AWB can not be removed.", Toast.LENGTH_SHORT);
                return false;
            }

            // The dialog cannot be dismissed by back or an outside touch, so the user must choose
            // Yes or Cancel.
            AlertDialog.Builder alertTitle = new AlertDialog.Builder(_context);
            alertTitle.setTitle("AWB run manager");
            alertTitle.setMessage("Remove AWB " + _awb + " from the run?")
                    .setCancelable(false)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        // Removal goes through the run activity using the client id and AWB
                        // identifier; the context must be the activity for the run type.
                        public void onClick(DialogInterface dialog, int id) {
                            // remove AWB from run
                            if (_runType == CommonConstants.AllocationType.TRANSFERRUN)
                                ((WymapTransferRunActivity) _context).onRemoveAWBLongClick(_clientId, _awb);
                            else
                                ((WymapRunActivity) _context).onRemoveAWBLongClick(_clientId, _awb);

                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

            AlertDialog dialog = alertTitle.create();
            dialog.show();

			// Every path returns false, so the long press is not reported to the view as consumed.
			return false;
		}
	}
}
