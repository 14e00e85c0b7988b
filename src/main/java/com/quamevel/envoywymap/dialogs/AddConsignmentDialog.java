/*
 * Collects one consignment item (piece count, weight, tracking identifier) and appends it as a new
 * allocated movement to the allocation currently selected in WymapConstants. The identifier can be
 * typed, filled from a barcode broadcast that the nested receiver catches while the dialog is
 * started, or scanned through an external scanner activity launched after a short delay. On
 * include, the movement is added through AllocationCollectionManager, saved, announced as a
 * database event and, when a work or group id was found, reported as a consignment-created
 * transcript before the dialog closes.
 */
package com.quamevel.envoywymap.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.quamevel.constants.CommonConstants;
import com.quamevel.constants.WymapConstants;
import com.quamevel.envoy.avance.AllocationCollectionManager;
import com.quamevel.envoy.json.JsonAllocationTranscriptBuilder;
import com.quamevel.envoy.model.WymapAllocation;
import com.quamevel.envoywymap.EnvoyApplication;
import com.quamevel.envoywymap.MainActivity;
import com.quamevel.envoywymap.PointToPointActivity;
import com.quamevel.envoywymap.R;
import com.quamevel.json.messages.AvanceAllocationMessage;
import com.quamevel.json.messages.AvanceConsignmentItemMessage;
import com.quamevel.json.messages.AvanceMovementMessage;
import com.quamevel.json.messages.AvanceWaypointTransferMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AddConsignmentDialog extends AlertDialog {
	private final BroadcastReceiver _receiver;
	private final static String _logTag = "ADD CONSIGNMENT";
	private final EditText _totalItems;
	private final EditText _weightField;
	private final EditText _consignmentIdentifier;
	private final ImageButton _minusButton;
	private final ImageButton _addButton;
	private final Button _includeButton;
	private final Button _qrBarcodeButton;
	/**
	 * Piece counter driven by the plus and minus buttons; it starts at 1 and the minus button
	 * never takes it below 1.
	 */
	private int _items = 1;
	private final Context _context;
	/**
	 * Single item object that the buttons fill in while the dialog is open; the include step puts
	 * this same instance into the new movement.
	 */
	private final AvanceConsignmentItemMessage _consignmentItem;

	/**
	 * The context must be a PointToPointActivity, because the receiver is built with a cast to it;
	 * any other context throws ClassCastException here.
	 */
	public AddConsignmentDialog(Context context, int allocationId) {
		super(context);

		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.add_consignment, null);
		_context = context;
		_totalItems = (EditText) view.findViewById(R.id.total_number_pieces_edit_text);
		_weightField = (EditText) view.findViewById(R.id.consignment_weight_edit_text);
		_consignmentIdentifier = (EditText) view.findViewById(R.id.consignment_identifier_edit);
		_includeButton = (Button) view.findViewById(R.id.include_button);
		_qrBarcodeButton = (Button) view.findViewById(R.id.scan_qr_barcode);
		_minusButton = (ImageButton) view.findViewById(R.id.minus_item_button);
		_addButton = (ImageButton) view.findViewById(R.id.add_item_button);

		// Shows the starting count of 1, so the include step has a number to parse even if no
		// button is tapped.
		_totalItems.setText("" + _items);

		_addButton.setOnClickListener(dialogClickListener);
		_minusButton.setOnClickListener(dialogClickListener);
		_includeButton.setOnClickListener(dialogClickListener);
		_qrBarcodeButton.setOnClickListener(dialogClickListener);
		_consignmentItem = new AvanceConsignmentItemMessage();
		_receiver = new ScanningBroadcastReceiver((PointToPointActivity) _context, _consignmentIdentifier);

		this.setView(view);
	}

	private void showDialog(String title, String message) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(_context);
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setNeutralButton("" + "OK", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}

		});

		AlertDialog alert = dialog.create();
		alert.show();
	}

	/**
	 * Registering in onStart and unregistering in onStop keeps the receiver active only while the
	 * dialog is visible; both use the same null check, so every unregister matches an earlier
	 * register, since unregistering a receiver that was never registered throws.
	 */
	@Override
	public void onStart() {
		super.onStart();
		IntentFilter scanFilter = new IntentFilter("com.envoy.BARCODE");
		if (_context != null) {
			_context.registerReceiver(_receiver, scanFilter);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if (_context != null) {
			_context.unregisterReceiver(_receiver);
		}
	}

	/**
	 * Routes all four buttons by view id; only the include branch touches allocation data, the
	 * others change the counter or start a scan.
	 */
	private final View.OnClickListener dialogClickListener = new View.OnClickListener() {

		public void onClick(View view) {
			if (view.getId() == R.id.add_item_button) {
				_items += 1;
				_totalItems.setText(_items + "");
				_consignmentItem.set_numberOfItems(_items);
			} else if (view.getId() == R.id.minus_item_button) {
				if (_items > 1) {
					_items -= 1;
				}
				// Rewrites the field even when the counter is already 1, which replaces any
				// hand-typed value with the counter.
				_totalItems.setText(_items + "");
				_consignmentItem.set_numberOfItems(_items);
			} else if (view.getId() == R.id.include_button) {
				// An empty weight field leaves the item's weight untouched; a non-numeric one
				// stops the include with a message and nothing is saved.
				if (_weightField.getText().length() > 0) {
					Log.d(_logTag, "Weight " + _weightField.getText().toString());
					try {
						_consignmentItem.set_weight(Float.parseFloat(_weightField.getText().toString()));
					} catch (NumberFormatException e) {
						showDialog("Invalid weight", "Please enter a numeric weight.");
						return;
					}
				}

				// The typed count overrides the button counter, so text "12" sets 12 items even if
				// _items is still 1.
				if (_totalItems.getText().length() > 0) {
					Log.d(_logTag, "Total items " + _totalItems.getText().toString());
					try {
						_consignmentItem.set_numberOfItems(Integer.parseInt(_totalItems.getText().toString()));
					} catch (NumberFormatException e) {
						showDialog("Invalid number of items", "Please enter a whole number of items.");
						return;
					}
				}

				// The client id is fetched before the allocation is checked, so it is taken even
				// when the include later stops with "No allocation selected".
				int clientId = AllocationCollectionManager.fetchNextAvailableClientId();
				WymapAllocation gofer = null;
				AvanceAllocationMessage message = null;
				String consigID = "";
				// With no identifier the item gets neither tracking identifier nor client id,
				// while the movement still gets the client id and an empty tracking identifier.
				if (_consignmentIdentifier.getText().length() > 0) {
					consigID = _consignmentIdentifier.getText().toString();
					_consignmentItem.set_trackingIdentifier(consigID);
					_consignmentItem.set_clientId(clientId);
				}

				AvanceMovementMessage movementMessage = new AvanceMovementMessage();

				movementMessage.ClientId = clientId;
				movementMessage.TrackingIdentifier = consigID;

				// Both ends of the movement are set to waypoints from the same
				// fetchSpecialWaypoint call.
				movementMessage.SourceWaypoint = AvanceWaypointTransferMessage.fetchSpecialWaypoint();
				movementMessage.DestinationWaypoint =  AvanceWaypointTransferMessage.fetchSpecialWaypoint();
				movementMessage.State = CommonConstants.MovementState.ALLOCATED;

				if(movementMessage.ConsignmentItems == null){
					movementMessage.ConsignmentItems = new ArrayList<AvanceConsignmentItemMessage>();
				}
				movementMessage.ConsignmentItems.add(_consignmentItem);

				// An id of 0 means nothing is selected; that case, a missing allocation and null
				// data all end in the error below.
				if (WymapConstants.CurrentlySelectedAllocationId != 0) {
					gofer = AllocationCollectionManager.fetchGoferAllocationById(WymapConstants.CurrentlySelectedAllocationId);
					if (gofer != null) {
						message = (AvanceAllocationMessage) gofer.getData();
					}
				}

				if (message == null) {
					showDialog("No allocation selected", "Please select an allocation first.");
					return;
				}

				int workAllocationRemoteId = 0;
				int movementGroupId = 0;

				// Work-as-directed allocations keep movements under their first work message, so
				// the remote id and next ordinal come from there; other types take the group id
				// from the last movement's ConsignmentId. When the chosen list is empty both ids
				// stay 0 and Ordinal keeps its default.
				if (WymapConstants.CurrentlySelectedAllocationType == CommonConstants.AllocationType.WORK_AS_DIRECTED) {
					if (message.AvanceWorkMessages.size() > 0) {
						workAllocationRemoteId = message.AvanceWorkMessages.get(0).ServerId;
						movementMessage.Ordinal = FetchNextOrdinal(message.AvanceWorkMessages.get(0).AvanceMovementMessages);
					}
				} else {
					if (message.AvanceMovementMessages.size() > 0) {
						movementGroupId = message.AvanceMovementMessages.get(message.AvanceMovementMessages.size() - 1).ConsignmentId;
						movementMessage.Ordinal = FetchNextOrdinal(message.AvanceMovementMessages);
					}
				}

				// The updated message is what gets saved, while the transcript below still reads
				// RemoteId from the message fetched earlier.
				AvanceAllocationMessage updatedMessage = AllocationCollectionManager.AddNewMovementMessageToAllocation(movementMessage, message);

				AllocationCollectionManager.SaveAllocationMessageToDatabase(gofer, updatedMessage);

				// Posts an insert event for WymapAllocation to the application's database
				// observers.
				EnvoyApplication.postDatabaseEvent("WymapAllocation", "insert", "unseen-subset-changed");

				// A transcript is built only when a non-zero work ServerId or group ConsignmentId
				// was found; otherwise the movement is just added and saved.
				if(movementGroupId != 0 || workAllocationRemoteId != 0){
					JsonAllocationTranscriptBuilder transcriptBuilder = new JsonAllocationTranscriptBuilder(_context);
					transcriptBuilder.SendConsignmentCreatedTranscript(message.RemoteId, movementMessage, workAllocationRemoteId, movementGroupId, clientId);
				}

				dismiss();
			} else if (view.getId() == R.id.scan_qr_barcode) {
				// The scan intent is started from a Timer thread 500 ms after the tap; a launch
				// failure is moved back with runOnUiThread because the error dialog must be shown
				// on the UI thread. The outer catch only covers creating and scheduling the timer.
				try {
					Timer timer = new Timer();
					TimerTask task = new TimerTask() {

						@Override
						public void run() {
							Intent intent = new Intent("com.google.zxing.client.android.SCAN");
							intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
							intent.putExtra("PROMPT_MESSAGE", "");
							intent.putExtra("RESULT_DISPLAY_DURATION_MS", 0L);
							// The context is cast to Activity; the scan result returns to that
							// activity's onActivityResult with request code 0, not to this dialog.
							Activity ctx = (Activity) _context;
							try {
								ctx.startActivityForResult(intent, 0);
							} catch (final Exception e) {
								ctx.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										showDialog("Unable to start scanner", e.getMessage());
									}
								});
							}

						}

					};
					timer.schedule(task, 500L);
				} catch (Exception e) {
					showDialog("Unable to start scanner", e.getMessage());
				}
			}
		}

        // Returns one more than the highest Ordinal, counting up from 0, so ordinals 1, 3, 2 give
        // 4, an empty list gives 1 and a list of only zero or negative ordinals also gives 1; a
        // null list returns 0.
        private int FetchNextOrdinal(List<AvanceMovementMessage> avanceMovementMessages) {
			if(avanceMovementMessages == null){
				return 0;
			}
            int currentHighest = 0;
			if(avanceMovementMessages.size() > 0){
				for(AvanceMovementMessage message : avanceMovementMessages){
					if(message.Ordinal > currentHighest){
						currentHighest = message.Ordinal;
					}
				}
			}
			currentHighest += 1;
			return currentHighest;
        }

    };

	/**
	 * Copies the string from a barcode broadcast into the given identifier field, setting the text
	 * through runOnUiThread on the given activity.
	 */
	public static class ScanningBroadcastReceiver extends BroadcastReceiver {
		final EditText _textView;

		private final Activity _context;

		public ScanningBroadcastReceiver(Activity context, EditText textView) {
			_context = context;
			_textView = textView;
		}

		@Override
		public void onReceive(Context context, Intent intent) {

			// A broadcast without this extra yields null, which clears the field.
			final String barcode = intent.getStringExtra("com.motorolasolutions.emdk.datawedge.data_string");

			_context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					_textView.setText(barcode);

				}
			});
		}
	}
}
