/*
 * Shows one allocation's job details, loading it from the local database by the network id given
 * to newInstance. When the allocation is found it is marked seen if needed, and its remote id,
 * type and state are written into WymapConstants, where PointToPointActivity's menu, popup and
 * handlers read them. The detail fields come from the first movement, which is the single movement
 * of a point-to-point job. Colours are greyed by state, and the action button shows a pickup or
 * deliver icon. fetchActiveAvanceAllocation hands the loaded message to the activity, or null when
 * none was found.
 */
package com.quamevel.envoywymap;

import android.app.Fragment;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.quamevel.constants.CommonConstants;
import com.quamevel.constants.WymapConstants;
import com.quamevel.envoy.model.WymapAllocation;
import com.quamevel.envoywymap.storage.EnvoyDatabase;
import com.quamevel.envoywymap.util.DotNetToJavaStringHelper;
import com.quamevel.envoywymap.util.MovementsHelper;
import com.quamevel.json.messages.AvanceAllocationMessage;
import com.quamevel.json.messages.AvanceMovementMessage;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class PointToPointFragment extends Fragment {
	private static final String _logTag = "POINT2POINT FRAGMENT";
	private static final String ARG_ALLOCATION_ID = "allocationId";
	private boolean allocationHasTranscript;
	private WymapAllocation _wymapAllocation;
	private TextView _jobNumber;
	private TextView _jobDate;
	private TextView _customerName;
	private TextView _jobReference;
	private TextView _pickupAddress;
	private TextView _deliveryAddress;
	private TextView _deliveryTime;
	private TextView _itemSummary;
	private TextView _itemDescription;
	private TextView _itemIdentifier;
	private ImageButton _jobActionButton;
	private View rootView;
	private AvanceAllocationMessage _allocationMessage;
	private int _allocationId;
	
      /**
       * The id is stored in a field through the private setter rather than in fragment arguments,
       * so only instances made here carry it; an id of 0 ends in Job n/a.
       */
      public static PointToPointFragment newInstance(int allocationId) {
          PointToPointFragment fragment = new PointToPointFragment();
          fragment.setAllocationId(allocationId);
          return fragment;
     }

	private void setAllocationId(int allocationId) {
		this._allocationId = allocationId;
		
	}

	public PointToPointFragment() { }		
	
	@Override 
	public View onCreateView(LayoutInflater inflater, 
		ViewGroup container, Bundle savedInstanceState) { 
		
		rootView = inflater.inflate(R.layout.fragment_point_to_point, container, false);
	
		_jobNumber = (TextView) rootView.findViewById(R.id.job_number);
		_jobDate = (TextView) rootView.findViewById(R.id.job_date);
		_customerName = (TextView) rootView.findViewById(R.id.customer_name);
		_jobReference = (TextView) rootView.findViewById(R.id.job_reference);
		_deliveryTime = (TextView) rootView.findViewById(R.id.delivery_time);
		_pickupAddress = (TextView) rootView.findViewById(R.id.pickup_address);
		_deliveryAddress = (TextView) rootView.findViewById(R.id.delivery_address);
		_itemSummary = (TextView) rootView.findViewById(R.id.item_description_title);
		_itemDescription = (TextView) rootView.findViewById(R.id.item_description);
		_itemIdentifier = (TextView) rootView.findViewById(R.id.item_identifier);
		_allocationMessage = null;
		// Id 0 skips the lookup entirely and leaves the message null.
		if(_allocationId != 0) {
			_wymapAllocation = null;
			// The database is held only for the fetch, and the finally block releases it even when
			// the fetch throws.
			SQLiteDatabase db = EnvoyDatabase.lock();
			try {
				_wymapAllocation = WymapAllocation.fetchWymapAllocationByNetworkId(_allocationId, db);
			}
			finally {
				EnvoyDatabase.release();
			}
			if(_wymapAllocation != null) {
				// An unseen allocation is flagged visible through the notification manager as it
				// is shown.
				if(!_wymapAllocation.getSeen()) {
					AllocationMessageNotificationManager.getInstance().setAllocationVisibleById(_allocationId);
				}
				allocationHasTranscript = _wymapAllocation.get_hasTranscript();
				_allocationMessage = (AvanceAllocationMessage) _wymapAllocation.getData();
			}
		}
		
		if(_allocationMessage != null){

			// These statics are overwritten on every view build and are what the activity reads;
			// when no message is found they keep whatever an earlier view stored.
			WymapConstants.CurrentlySelectedAllocationId = _allocationMessage.RemoteId;
			WymapConstants.CurrentlySelectedAllocationType = _allocationMessage.Type;
			WymapConstants.CurrentlySelectedAllocationState = _allocationMessage.State;

			SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM yyyy");
			sdf.setTimeZone(TimeZone.getDefault());
			SimpleDateFormat strTime = new SimpleDateFormat("h:mm a");
			strTime.setTimeZone(TimeZone.getDefault());
			// Standard job data
			_jobNumber.setText("Job " + _allocationMessage.RemoteJobNumber);

			// With no movements only the job number and button icon are set, leaving the other
			// text views as the layout declares them.
			if(_allocationMessage.AvanceMovementMessages != null && _allocationMessage.AvanceMovementMessages.size() > 0) {
				//In point to point it corresponds to the single Movement
				AvanceMovementMessage m = _allocationMessage.AvanceMovementMessages.get(0);

				_jobDate.setText(sdf.format(m.EarliestStartTime));
				_customerName.setText(_allocationMessage.CachedCustomerDescription);

				_jobReference.setText(_allocationMessage.CachedServiceDescription);

				_pickupAddress.setText(MovementsHelper
						.FetchWaypointDescription(m.SourceWaypoint, null));
				_deliveryAddress.setText(MovementsHelper
						.FetchWaypointDescription(m.DestinationWaypoint, null));
				// Item Id
				if(!DotNetToJavaStringHelper.isNullOrEmpty(m.TrackingIdentifier)){
					_itemIdentifier
							.setText(m.TrackingIdentifier);
				}

				// Item Summary
				_itemSummary
						.setText(MovementsHelper
								.FetchItemSummary(m.ConsignmentItems)
						);

				// Item Description
				_itemDescription
						.setText(
								Html.fromHtml(MovementsHelper
												.FetchItemDescription(m.ConsignmentItems)
								)
						);

				// Delivery time
				String dm = strTime.format(m.EarliestFinishTime) + " and "
						+ strTime.format(m.LatestFinishTime);
				// The window is two times joined by " and " and then lower-cased, so 9:00 AM and
				// 5:00 PM reads 9:00 am and 5:00 pm.
				_deliveryTime.setText(dm.toLowerCase(Locale.ENGLISH));

				// Update controls with respect to state and color
				// We turn everything grey
				if(WymapConstants.CurrentlySelectedAllocationState == CommonConstants.AllocationState.DELIVERED){
					// Every detail except the job number and item summary is greyed; colours are
					// never reset, which holds because each view build inflates fresh views.
					_jobDate.setTextColor(getResources().getColor(R.color.wymap_dark_grey));
					_customerName.setTextColor(getResources().getColor(R.color.wymap_dark_grey));
					_jobReference.setTextColor(getResources().getColor(R.color.wymap_dark_grey));
					_deliveryTime.setTextColor(
							getResources().getColor(R.color.wymap_dark_grey));
					_pickupAddress.setTextColor(
							getResources().getColor(R.color.wymap_dark_grey));
					_deliveryAddress.setTextColor(
							getResources().getColor(R.color.wymap_dark_grey));
					_itemDescription.setTextColor(
							getResources().getColor(R.color.wymap_dark_grey));
					_itemIdentifier.setTextColor(
							getResources().getColor(R.color.wymap_dark_grey));
				}

				else if(WymapConstants.CurrentlySelectedAllocationState == CommonConstants.AllocationState.PICKED_UP){
					// In the picked-up state only the pickup address is greyed.
					_pickupAddress.setTextColor(
							getResources().getColor(R.color.wymap_dark_grey));
				}
			}

			// Update the job action button accordingly
			_jobActionButton = (ImageButton) rootView.findViewById(R.id.job_action_button);
			// We then change accordingly the icon of the floating button according to the state
			if (WymapConstants.CurrentlySelectedAllocationState == CommonConstants.AllocationState.ALLOCATED) {
				// The drawable is looked up by its full resource name; ALLOCATED gets the pickup
				// icon and every other state the deliver icon, matching the step
				// onActionButtonClick requests.
				int pickupId = getResources().getIdentifier("com.quamevel.envoywymap:drawable/pickup_point_to_point_action", null, null);

				// The icon is set only when the layout provides the button.
				if (_jobActionButton != null) {
					_jobActionButton.setImageResource(pickupId);
				}
			} 
			else {

				int deliverId = getResources().getIdentifier("com.quamevel.envoywymap:drawable/deliver_point_to_point_action", null, null);

				if (_jobActionButton != null) {
					_jobActionButton.setImageResource(deliverId);
				}
			}
		} 
		else {
			// Standard job data
			_jobNumber.setText("Job n/a");
		}
		return rootView;
	}

	/**
	 * Returns null when no allocation was loaded, including for an id of 0.
	 */
	public AvanceAllocationMessage fetchActiveAvanceAllocation()
	{
		return this._allocationMessage;
	}
}
