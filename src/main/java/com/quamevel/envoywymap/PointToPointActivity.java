/*
 * Hosts the detail screen of one allocation and turns the driver's choices into follow-up screens
 * and new movements. On each resume it reads AllocationId and MovementId from the launching intent
 * and installs a fresh PointToPointFragment. That fragment loads the allocation and writes its id,
 * type and state into WymapConstants, and the options menu, the contextual popup and the action
 * handlers all branch on that shared state. Pickup and delivery open CompleteMovementActivity, and
 * photos open DamageReportActivity under request code 1. A scanned consignment returned under
 * request code 0 becomes a new movement that is saved and announced, and it is sent as a
 * transcript when a neighbouring server id is known.
 */
package com.quamevel.envoywymap;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.quamevel.constants.CommonConstants;
import com.quamevel.constants.WymapConstants;
import com.quamevel.envoy.avance.AllocationCollectionManager;
import com.quamevel.envoy.json.JsonAllocationTranscriptBuilder;
import com.quamevel.envoy.model.WymapAllocation;
import com.quamevel.envoywymap.dialogs.AddConsignmentDialog;
import com.quamevel.json.messages.AvanceAllocationMessage;
import com.quamevel.json.messages.AvanceConsignmentItemMessage;
import com.quamevel.json.messages.AvanceMovementMessage;
import com.quamevel.json.messages.AvanceWaypointTransferMessage;
import com.quamevel.json.messages.ConsignmentScannedOn;

import java.util.ArrayList;
import java.util.List;

public class PointToPointActivity extends AppCompatActivity {
	
	private static final String _logTag = "PointToPointActivity";

	/**
	 * Network id of the allocation, taken from the AllocationId extra on each resume and forwarded
	 * to the fragment and to every screen launched from here; it stays 0 when no extras ever
	 * arrived.
	 */
	private int _allocationId;
	/**
	 * Taken from the MovementId extra and passed on unchanged to CompleteMovementActivity.
	 */
	private int _movementId;
	private MenuItem _signOff;
	private MenuItem _completePickupMenuItem;
	private MenuItem _completeDeliveryMenuItem;
	/**
	 * Replaced by each showStatusPopup call, which also rebinds the button and divider fields
	 * below to that popup's newly inflated layout.
	 */
	private PopupWindow changeStatusPopUp;
	private ImageButton deliverButton;
	private ImageButton pickupButton;
	private ImageButton completeJobButton;
	private ImageButton addPhotoButton;
	private ImageButton scanAssetButton;
	private ImageButton addConsignmentButton;
	private ImageButton arriveAtButton;
	private ImageButton startingJobButton;

	private View pickupLine;
	private View deliveryLine;
	private View completeJobLine;
	private View addPhotoLine;
	private View scanAssetLine;
	private View addConsignmentLine;
	private View arriveAtLine;
	private View startingJobLine;

	private Point point;
	/**
	 * Kept so onActivityResult can dismiss the add-consignment dialog once a scanned barcode
	 * parses.
	 */
	private Dialog _addConsignmentDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Layout and fragment are rebuilt on every resume rather than once in onCreate, so
		// returning from CompleteMovementActivity or DamageReportActivity gives a fragment that
		// reloads the allocation from the database and republishes its current state.
		setContentView(R.layout.activity_point_to_point);
		Bundle extras = getIntent().getExtras();
		// Without extras both ids keep their previous values, which are 0 on a first resume.
		if (extras != null) {
			_allocationId = extras.getInt("AllocationId");
			_movementId = extras.getInt("MovementId");
		} else {
			Log.d(_logTag, "Extras was null");
		}

		// replace discards any fragment from an earlier resume; the container id is what lets
		// onJobActionClick find this fragment again.
		getFragmentManager()
				.beginTransaction()
				.replace(
						R.id.container,
						PointToPointFragment.newInstance(_allocationId)
				).commit();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
	    this.getMenuInflater().inflate(R.menu.main, menu);
	    _signOff = menu.findItem(R.id.sign_out);
		_signOff.setVisible(true);

	    _completePickupMenuItem = menu.findItem(R.id.complete_pickup);
	    _completeDeliveryMenuItem = menu.findItem(R.id.complete_delivery);

	    // The completion items follow the state the fragment last stored: ALLOCATED offers
	    // complete pickup, PICKED_UP offers complete delivery, and any other state leaves both as
	    // the menu resource declares them.
	    if (WymapConstants.CurrentlySelectedAllocationState == CommonConstants.AllocationState.ALLOCATED) {
			_completePickupMenuItem.setVisible(true);
			_completePickupMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		} else if (WymapConstants.CurrentlySelectedAllocationState == CommonConstants.AllocationState.PICKED_UP) {
			_completeDeliveryMenuItem.setVisible(true);
			_completeDeliveryMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		}

	    MenuItem pickupItem = menu.findItem(R.id.message);
		pickupItem.setVisible(false);
	    return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    int itemId = item.getItemId();
	    // Complete pickup and complete delivery open the completion screen as the action button
	    // does; every other item than settings and sign out opens FullscreenActivity.
	    if (itemId == R.id.action_settings) {
			startActivity(new Intent(this, TabsViewPagerFragmentActivity.class));
	    } else if (itemId == R.id.complete_pickup || itemId == R.id.complete_delivery) {
			onActionButtonClick(null);
	    } else if (itemId == R.id.sign_out) {
			startActivity(new Intent(this, FullscreenSignoutActivity.class));
	    } else {
	        startActivity(new Intent(this, FullscreenActivity.class));
	    }
	    return super.onOptionsItemSelected(item);
	}

	/**
	 * Inflates a new popup layout on every call, binds the eight action buttons and their dividers
	 * to fields, hides the ones the current allocation type and state do not allow, and shows the
	 * popup just below the anchor's screen position.
	 */
	private void showStatusPopup(final Activity context, Point p) {
	    LayoutInflater inflater = (LayoutInflater) context
	            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	    // Inflate the popup layout
	    View layout = inflater.inflate(R.layout.consignment_popup_window, null);

		deliverButton = (ImageButton) layout.findViewById(R.id.popup_deliver_job);
		pickupButton = (ImageButton) layout.findViewById(R.id.popup_pickup_job);
		arriveAtButton = (ImageButton) layout.findViewById(R.id.popup_arrive_at);
		completeJobButton = (ImageButton) layout.findViewById(R.id.popup_complete_job);
		scanAssetButton = (ImageButton) layout.findViewById(R.id.popup_scan_asset);
		addConsignmentButton = (ImageButton) layout.findViewById(R.id.popup_add_consignment);
		addPhotoButton = (ImageButton) layout.findViewById(R.id.popup_add_photo);
		startingJobButton = (ImageButton) layout.findViewById(R.id.popup_starting_job);

		startingJobLine = layout.findViewById(R.id.starting_job_divider);
		addPhotoLine = layout.findViewById(R.id.add_photo_divider);
		pickupLine = layout.findViewById(R.id.pickup_divider);
		deliveryLine = layout.findViewById(R.id.deliver_divider);
		completeJobLine = layout.findViewById(R.id.complete_job_divider);
		arriveAtLine = layout.findViewById(R.id.arrive_at_divider);
		addConsignmentLine = layout.findViewById(R.id.add_consignment_divider);
		scanAssetLine = layout.findViewById(R.id.scan_asset_divider);

		// Must follow the lookups above because it works through these fields; each call starts
		// from freshly inflated views, so hiding done for an earlier popup does not carry over.
		UpdateContextualPopupMenu();

	    // Creating the PopupWindow
	    changeStatusPopUp = new PopupWindow(context);
	    changeStatusPopUp.setContentView(layout);
	    changeStatusPopUp.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
	    changeStatusPopUp.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
	    changeStatusPopUp.setFocusable(true);

	    // Some offset to align the popup a bit down, relative to button's position.
	    int OFFSET_X = 0;
		// The popup's top-left is placed at the anchor's top-left shifted down 58 pixels, so an
		// anchor at (120, 400) puts it at (120, 458).
		int OFFSET_Y = 58;

	    // Clear the default translucent background
	    changeStatusPopUp.setBackgroundDrawable(new BitmapDrawable());

	    // Displaying the popup at the specified location, + offsets.
	    changeStatusPopUp.showAtLocation(layout, Gravity.NO_GRAVITY, p.x + OFFSET_X, p.y + OFFSET_Y);

	}

	/**
	 * Only hides views and never makes one visible again, so the result is the layout's defaults
	 * minus what is removed here. Scan asset and starting job are hidden in every case.
	 * Point-to-point jobs also lose arrive-at, complete-job and add-consignment, keeping pickup
	 * when ALLOCATED, deliver when PICKED_UP and neither when DELIVERED. Other types lose pickup
	 * and deliver, keeping arrive-at and add-consignment when ALLOCATED, complete-job and
	 * add-consignment when PICKED_UP, and neither otherwise. Add photo is never hidden here.
	 */
	private void UpdateContextualPopupMenu() {

		scanAssetButton.setVisibility(View.GONE);
		scanAssetLine.setVisibility(View.GONE);

		startingJobButton.setVisibility(View.GONE);
		startingJobLine.setVisibility(View.GONE);

		// We make invisible the buttons conditionally.

		// Point2Point
		if(WymapConstants.CurrentlySelectedAllocationType == CommonConstants.AllocationType.POINT2POINTJOB) {
			// Now we turn invisible button according to the display logic
			arriveAtButton.setVisibility(View.GONE);
			arriveAtLine.setVisibility(View.GONE);
			completeJobButton.setVisibility(View.GONE);
			completeJobLine.setVisibility(View.GONE);
			addConsignmentButton.setVisibility(View.GONE);
			addConsignmentLine.setVisibility(View.GONE);

			// ALLOCATED
			if(WymapConstants.CurrentlySelectedAllocationState == CommonConstants.AllocationState.ALLOCATED){
				deliverButton.setVisibility(View.GONE);
				deliveryLine.setVisibility(View.GONE);
			}
			// PICKED UP
			else if(WymapConstants.CurrentlySelectedAllocationState == CommonConstants.AllocationState.PICKED_UP){
				pickupButton.setVisibility(View.GONE);
				pickupLine.setVisibility(View.GONE);
			}
			// DELIVERED
			else if(WymapConstants.CurrentlySelectedAllocationState == CommonConstants.AllocationState.DELIVERED){
				pickupButton.setVisibility(View.GONE);
				pickupLine.setVisibility(View.GONE);
				deliverButton.setVisibility(View.GONE);
				deliveryLine.setVisibility(View.GONE);
			}
		}
		else {
			// Other allocation types
			// Now we turn invisible button according to the display logic
			deliverButton.setVisibility(View.GONE);
			deliveryLine.setVisibility(View.GONE);
			pickupButton.setVisibility(View.GONE);
			pickupLine.setVisibility(View.GONE);

			// ALLOCATED
			if(WymapConstants.CurrentlySelectedAllocationState == CommonConstants.AllocationState.ALLOCATED){
				// We can add a consignment
				completeJobButton.setVisibility(View.GONE);
				completeJobLine.setVisibility(View.GONE);
			}
			// PICKED UP
			else if(WymapConstants.CurrentlySelectedAllocationState == CommonConstants.AllocationState.PICKED_UP){
				// We can only turn it into delivered
				arriveAtButton.setVisibility(View.GONE);
				arriveAtLine.setVisibility(View.GONE);
			}
			else {
				arriveAtButton.setVisibility(View.GONE);
				arriveAtLine.setVisibility(View.GONE);
				completeJobButton.setVisibility(View.GONE);
				completeJobLine.setVisibility(View.GONE);
				addConsignmentButton.setVisibility(View.GONE);
				addConsignmentLine.setVisibility(View.GONE);
			}
		}
	}


	/**
	 * Opens CompleteMovementActivity for the step the shared state calls for: PickupRequested is
	 * true only while ALLOCATED, so any other state, DELIVERED included, asks for delivery. The
	 * view is not read, which lets onOptionsItemSelected pass null.
	 */
	public void onActionButtonClick(View view){
		Intent intent;
		Bundle extras;

		extras = new Bundle();
		if(WymapConstants.CurrentlySelectedAllocationState == CommonConstants.AllocationState.ALLOCATED){
			extras.putBoolean("PickupRequested", true);
		} else {
			extras.putBoolean("PickupRequested", false);
		}
		intent = new Intent(this, CompleteMovementActivity.class);
		extras.putInt("AllocationId", _allocationId);
		extras.putInt("MovementId", _movementId);
		intent.putExtras(extras);
		startActivity(intent);
	}


	/**
	 * Anchors the popup at the clicked view's top-left corner in screen coordinates.
	 */
	public void showPopupMenu(View view) {
		// Show the popup menu at the position of the clicked view
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		point = new Point();
		point.x = location[0];
		point.y = location[1];
		this.showStatusPopup(this, point);
	}
	
	/**
	 * Dispatches on the popup button's id; add consignment goes through showDialog(0) to
	 * onCreateDialog, and ids not handled here, such as arrive-at or complete-job, do nothing.
	 */
	public void onJobActionClick(View view) {
		// For all of these we have to launch the corresponding Activity.
		Intent intent;
		Bundle extras;
		int id = view.getId();
		// Deliver and pickup differ only in PickupRequested; unlike onActionButtonClick they set
		// it from the button pressed, not from the shared state.
		if (id == R.id.popup_deliver_job) {
			intent = new Intent(this, CompleteMovementActivity.class);
			extras = new Bundle();
			extras.putInt("AllocationId", _allocationId);
			extras.putBoolean("PickupRequested", false);
			extras.putInt("MovementId", _movementId);
			intent.putExtras(extras);
			startActivity(intent);
		} else if (id == R.id.popup_add_photo) {
			// We launch the activity for a picture
			intent = new Intent(this, DamageReportActivity.class);

			// The job reference comes from the allocation message held by the fragment that
			// onResume placed in R.id.container.
			AvanceAllocationMessage m = ((PointToPointFragment) this.getFragmentManager().findFragmentById(R.id.container))
					.fetchActiveAvanceAllocation();

			extras = new Bundle();
			extras.putInt("AllocationId", _allocationId);
			extras.putString("JobNumber", m.get_cachedReference());
			extras.putBoolean("PointToPoint", true);
			extras.putBoolean("IsImportRun", false);
			extras.putBoolean("IsTransferRun", false);
			intent.putExtras(extras);
			// Request code 1 is matched in onActivityResult to confirm that photos were added.
			startActivityForResult(intent, 1);
		} else if (id == R.id.popup_add_consignment) {
			// We launch the Dialog Barcode Scan or manual here
			showDialog(0);
		} else if (id == R.id.popup_pickup_job) {
			intent = new Intent(this, CompleteMovementActivity.class);
			extras = new Bundle();
			extras.putInt("AllocationId", _allocationId);
			extras.putBoolean("PickupRequested", true);
			extras.putInt("MovementId", _movementId);
			intent.putExtras(extras);
			startActivity(intent);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id){
		switch(id){
		case 0:
			// Id 0 builds an AddConsignmentDialog for the allocation the fragment published, shows
			// it at once and keeps it for onActivityResult to dismiss; the hiding rules are then
			// reapplied to the current popup views.
			_addConsignmentDialog = new AddConsignmentDialog(
					this,
					WymapConstants.CurrentlySelectedAllocationId
			);
			_addConsignmentDialog.show();
			UpdateContextualPopupMenu();
			return null;
		default:
			return null;
		}
	}

	/**
	 * Looks only at the first work of the allocation: a null or empty movement list counts as all
	 * delivered, and the loop stops at the first movement not in DELIVERED.
	 */
	private boolean AllMovementsAreDelivered(AvanceAllocationMessage allocation) {
		boolean allDelivered = true;

		if(allocation.AvanceWorkMessages.get(0).AvanceMovementMessages == null)
			return true;

		for (AvanceMovementMessage movement : allocation.AvanceWorkMessages.get(0).AvanceMovementMessages){
			if (movement.State != CommonConstants.MovementState.DELIVERED){
				allDelivered = false;
				break;
			}
		}

		return allDelivered;

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (requestCode == 0) {
			if (resultCode == RESULT_OK) {
				String contents = intent.getStringExtra("SCAN_RESULT");
				ConsignmentScannedOn consignmentOk = null;
				AvanceAllocationMessage allocationMessage = null;
				try {
					// A parse failure is caught and leaves consignmentOk null, so the format toast
					// further down follows the malformed json toast.
					consignmentOk = ConsignmentScannedOn.from(contents, ConsignmentScannedOn.class);
				}
				catch (Exception e){
					Toast.makeText(this, "Malformed json in barcode", Toast.LENGTH_SHORT).show();
				}
				if(consignmentOk != null) {
					_addConsignmentDialog.dismiss();

					// One client id is shared by the scanned consignment, its item and the new
					// movement, tying the three together while the movement's ServerId is still 0.
					consignmentOk.ClientId = AllocationCollectionManager.fetchNextAvailableClientId();

					// Build the AvanceConsignmentItemMessage for this ConsignmentScannedOn
					AvanceConsignmentItemMessage aim = new AvanceConsignmentItemMessage();
					// Item fields are filled only for a non-empty tracking identifier; otherwise
					// an unfilled item is still added to the movement.
					if(consignmentOk.TrackingIdentifier.length() > 0){
						aim.set_trackingIdentifier(consignmentOk.TrackingIdentifier);
						aim.set_clientId(consignmentOk.ClientId);
						aim.set_numberOfItems(consignmentOk.Items);
						aim.set_packagingDescription(consignmentOk.ItemDescription);
						aim.set_weight(consignmentOk.Weight);
					}

					final AvanceMovementMessage newMovement = new AvanceMovementMessage();
					newMovement.ClientId = consignmentOk.ClientId;
					newMovement.ServerId = 0;
					newMovement.TrackingIdentifier = consignmentOk.TrackingIdentifier;
					newMovement.DestinationInstructions = consignmentOk.Instructions;
					newMovement.SourceWaypoint = AvanceWaypointTransferMessage.fetchSpecialWaypoint();
					newMovement.DestinationWaypoint =
							AvanceWaypointTransferMessage.fetchScannedOnWaypoint(consignmentOk);
					newMovement.State = CommonConstants.MovementState.ALLOCATED;

					if(newMovement.ConsignmentItems == null){
						newMovement.ConsignmentItems = new ArrayList<>();
					}

					newMovement.ConsignmentItems.add(aim);
					int adjacentConsignmentServerId = 0;
					int adjacentWorkServerId = 0;

					WymapAllocation allocation = null;
					// Allocation id 0 skips the lookup, leaving both allocation and
					// allocationMessage null for the branches and the save below.
					if(WymapConstants.CurrentlySelectedAllocationId != 0) {
						allocation = AllocationCollectionManager.
								fetchGoferAllocationById(WymapConstants.CurrentlySelectedAllocationId);
						if(allocation != null)
							allocationMessage = (AvanceAllocationMessage)allocation.getData();
					}

					// Work-as-directed allocations put the movement under their first work: the
					// adjacent work server id is that work's ServerId and the ordinal is one above
					// the highest among its movements. With no work, neither value is set.
					if(WymapConstants.CurrentlySelectedAllocationType == CommonConstants.AllocationType.WORK_AS_DIRECTED
							&& allocationMessage != null){
						// means we just add to the movements collection of the
						// first child work of the allocation
						if(allocationMessage.AvanceWorkMessages.size() > 0){
							adjacentWorkServerId = allocationMessage.AvanceWorkMessages.get(0).ServerId;
							// Also we need to add a unique ordinal for this movement, so we simulate this.
							newMovement.Ordinal =
									FetchNextOrdinal(allocationMessage.AvanceWorkMessages.get(0).AvanceMovementMessages);
						}
					}
					else {
						// Other types take the ordinal from the allocation's own movements, one
						// above the highest, so ordinals 2 and 5 give 6 and an empty list gives 1;
						// the adjacent consignment id is the first non-zero ConsignmentId met,
						// since it is reassigned only while still 0.
						if (allocationMessage != null) {
							int fetchedOrdinal = 0;
							if (allocationMessage.AvanceMovementMessages.size() > 0) {
								for (AvanceMovementMessage mm : allocationMessage.AvanceMovementMessages)
								{
									if(mm.Ordinal > fetchedOrdinal)
										fetchedOrdinal = mm.Ordinal;

									if(adjacentConsignmentServerId == 0)
										adjacentConsignmentServerId = mm.ConsignmentId;
								}
							} else
								Log.d(_logTag, "No Movements");
							newMovement.Ordinal = fetchedOrdinal + 1;
						}
					}

					// Add the new movement and save the allocationMessage(if needed)
					AllocationCollectionManager
							.SaveAllocationMessageToDatabase(
									allocation, AllocationCollectionManager.AddNewMovementMessageToAllocation(
											newMovement, allocationMessage
									)
							);

					// Notify listeners that the allocation data changed
					EnvoyApplication.postDatabaseEvent("WymapAllocation", "insert", "unseen-subset-changed");

					// The movement is saved and the database event posted before this check, so
					// when neither adjacent id was found the movement stays stored locally but no
					// scanned-on transcript is sent.
					if(adjacentConsignmentServerId == 0 && adjacentWorkServerId == 0){
						Toast.makeText(this, "Could not fetch adjacent work or consignment server id " + adjacentConsignmentServerId
					    , Toast.LENGTH_SHORT).show();
					}
					else {
						// The transcript carries the ordinal given to the new movement, so both
						// report the same position.
						consignmentOk.Ordinal = newMovement.Ordinal;
						// Send the scanned-on transcript for the new movement
						new JsonAllocationTranscriptBuilder(this).SendConsignmentScannedOnTranscript(
								allocationMessage.RemoteId, newMovement, adjacentWorkServerId,
								adjacentConsignmentServerId, consignmentOk
						);
					}
				}
				else
					Toast.makeText(this, "Data on barcode did not match the correct format", Toast.LENGTH_SHORT).show();

			} if(resultCode == RESULT_CANCELED) {
				// This check stands apart from the RESULT_OK branch, so a cancelled scan shows
				// only this toast.
				Toast.makeText(this, "Scanned image result canceled", Toast.LENGTH_SHORT).show();
			}
		}
		else
			if(requestCode == 1){
				// We launch this from DamageReportActivity
				if (resultCode == RESULT_OK){
					// Only a successful return is acknowledged; other results from the damage
					// report are ignored.
					Toast.makeText(this, "Photos were added to the job.", Toast.LENGTH_SHORT).show();
				}
			}
	}

	/**
	 * A null list and an empty list both return 1. Negative ordinals are ignored because
	 * the maximum starts at 0. Ordinals 3 and 7 give 8.
	 */
	private int FetchNextOrdinal(List<AvanceMovementMessage> avanceMovementMessages) {
		int fetchedOrdinal = 0;
		if(avanceMovementMessages == null)
			return fetchedOrdinal + 1;

		for (AvanceMovementMessage mm : avanceMovementMessages)
		{
			if(mm.Ordinal > fetchedOrdinal)
				fetchedOrdinal = mm.Ordinal;
		}
		fetchedOrdinal++;
		return fetchedOrdinal;
	}
}
