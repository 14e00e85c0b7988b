/*
 * Shows one job allocation and steps a driver through arriving at pickup, completing pickup,
 * arriving at delivery and completing delivery. The activity reads the allocation id from its
 * launching intent and loads the allocation from WymapDummyData. It hosts two fragments in one
 * container: a header with customer, service, addresses and stage times, and a list of
 * consignments. Action bar items act as the stage buttons: onCreateOptionsMenu picks which one is
 * visible from the allocation and movement states, and onOptionsItemSelected stamps the movement,
 * swaps the visible item and pushes formatted times to the header. A dialog builds new
 * consignments and hands them through the activity to the list's adapter, and damage-report
 * results reach that adapter the same way.
 */
package com.quamevel.envoywymap;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ListFragment;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;

import com.quamevel.constants.CommonConstants;
import com.quamevel.envoy.adapter.ConsignmentAdapter;
import com.quamevel.envoy.fragmentinterface.OnDataPass;
import com.quamevel.envoy.model.Allocation;
import com.quamevel.envoy.model.Consignment;
import com.quamevel.envoy.model.ConsignmentItem;
import com.quamevel.envoywymap.database.WymapDummyData;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

/**
 * Implements OnDataPass because ConsignmentsFragment casts its host to that interface in onAttach.
 */
public class WorkOnJobActivity extends AppCompatActivity implements OnDataPass {

	private static final String _logTag = "WORK ON JOB";
	/**
	 * Renders epoch-millisecond timestamps as 24-hour hour and minute in the default time zone, so
	 * a stamp taken at 2:05 pm shows as "14:05".
	 */
	private final Format _format = new SimpleDateFormat("HH:mm");
	/**
	 * Loaded once in onCreate, then read by the menu setup and given new timestamps on its
	 * movement by the stage handlers.
	 */
	private Allocation _allocation;
	private SearchView _mSearchView;
	private MainCustomerFragment _mainCustomerFragment;
	private ConsignmentsFragment _consignmentFragment;
	/**
	 * These stay null until onCreateOptionsMenu runs. onOptionsItemSelected toggles them directly,
	 * which works because items can only be selected after the menu exists.
	 */
	private MenuItem _arriveAtPickup, _completePickup, _arriveAtDelivery, _completeDelivery; // refreshing ui
	/**
	 * The host end of ConsignmentsFragment.passData. It only logs the text.
	 */
	@Override public void onDataPass(String data) {
		Log.d("LOG", "hello " + data);
	}

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_work_on_job);
		// Falls back to 0 when the extra is absent.
		final int allocationId = getIntent().getIntExtra("AllocationId", 0);
		// The same id is also read by MainCustomerFragment from this intent and handed to
		// ConsignmentsFragment below, so each part loads the allocation by id for itself.
		this._allocation = WymapDummyData.fetchJobAllocationById(allocationId);
		// Fragments are added only on first creation, so a recreated activity does not get a
		// second pair stacked in the container; it finds the restored pair by their tags.
		if (savedInstanceState == null) {
			this._consignmentFragment = new ConsignmentsFragment();
			this._mainCustomerFragment = new MainCustomerFragment();
			// Both fragments share one container. The tags must match the findFragmentByTag
			// lookups in the else branch. commit() only schedules the transaction, so the fragment
			// views are built after onCreate returns.
			this.getFragmentManager().beginTransaction().add(R.id.main_job_container, this._mainCustomerFragment, "MainCustomer").add(R.id.main_job_container, this._consignmentFragment, "Consignments").setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
		} else {
			this._mainCustomerFragment = (MainCustomerFragment) this.getFragmentManager().findFragmentByTag("MainCustomer");
			this._consignmentFragment = (ConsignmentsFragment) this.getFragmentManager().findFragmentByTag("Consignments");
		}
		// Must be set before the fragment's onCreateView runs, because that method loads the
		// consignment list by this id. A restored fragment does not keep it.
		this._consignmentFragment.SetAllocationId(allocationId);
	}

	@Override public boolean onCreateOptionsMenu(final Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		this.getMenuInflater().inflate(R.menu.main, menu);
		// Associate searchable configuration with the SearchView
		final SearchManager searchManager = (SearchManager) this.getSystemService(Context.SEARCH_SERVICE);
		// The action view can be null if the menu item does not carry a SearchView, so the branch
		// below only logs in that case.
		final MenuItem searchItem = menu.findItem(R.id.action_search);
		this._mSearchView = (SearchView) searchItem.getActionView();
		if (null == this._mSearchView) {
			Log.i("MainActivity", "NULL VALUE");
		} else {
			// Assumes current activity is the searchable activity
			this._mSearchView.setActivated(true);
			this._mSearchView.clearFocus();
			// Typed and submitted queries go to ExternalSearchViewListener, which receives this
			// activity.
			this._mSearchView.setOnQueryTextListener(new ExternalSearchViewListener(this));
			// Uses the searchable configuration registered for this activity's own component.
			this._mSearchView.setSearchableInfo(searchManager.getSearchableInfo(this.getComponentName()));
			this._mSearchView.setInputType(InputType.TYPE_CLASS_TEXT);
			this._mSearchView.setSubmitButtonEnabled(true);
			this._mSearchView.requestFocusFromTouch();
		}
		final ActionBar actionBar = this.getSupportActionBar();
		if (null != actionBar) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		// The stage items are cached here so onOptionsItemSelected can change their visibility
		// without a Menu reference.
		this._arriveAtPickup = menu.findItem(R.id.arrive_at_pickup);
		this._completePickup = menu.findItem(R.id.complete_pickup);
		this._arriveAtDelivery = menu.findItem(R.id.arrive_at_delivery);
		this._completeDelivery = menu.findItem(R.id.complete_delivery);
		// AllocationState is compared by ordinal against getStateEnum, while MovementState is
		// compared as an enum. ALLOCATED/ALLOCATED shows "arrive at pickup".
		// ALLOCATED/ARRIVED_AT_PICK_UP shows the arrival time and "complete pickup".
		// PICKED_UP/PICKED_UP shows arrival and pickup times and "arrive at delivery". Any other
		// pair makes none of the four items visible here.
		if (this._allocation.getStateEnum() == CommonConstants.AllocationState.ALLOCATED.ordinal() && this._allocation.getConsignmentMovement().getMovementState() == CommonConstants.MovementState.ALLOCATED) {
			this._arriveAtPickup.setVisible(true);
		} else if (this._allocation.getStateEnum() == CommonConstants.AllocationState.ALLOCATED.ordinal() && this._allocation.getConsignmentMovement().getMovementState() == CommonConstants.MovementState.ARRIVED_AT_PICK_UP) {
			// Later stages are passed as null so their rows stay hidden. This call needs the
			// header fragment's views to exist already, because showConsignmentMovementTimes
			// writes to text views set in its onCreateView.
			this._mainCustomerFragment.showConsignmentMovementTimes(_format.format(new Date(this._allocation.getConsignmentMovement().getArrivedAtPickup())), null, null);
			this._completePickup.setVisible(true);
		} else if (this._allocation.getStateEnum() == CommonConstants.AllocationState.PICKED_UP.ordinal() && this._allocation.getConsignmentMovement().getMovementState() == CommonConstants.MovementState.PICKED_UP) {
			this._mainCustomerFragment.showConsignmentMovementTimes(_format.format(new Date(this._allocation.getConsignmentMovement().getArrivedAtPickup())), _format.format(new Date(this._allocation.getConsignmentMovement().getPickedUp())), null);
			this._arriveAtDelivery.setVisible(true);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * The first three stage items follow one pattern: stamp the movement with the current time,
	 * hide the item and show the next one. The header then gets every time recorded so far, so
	 * after "complete pickup" both the arrival and pickup times show.
	 */
	@Override public boolean onOptionsItemSelected(final MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
			case R.id.arrive_at_pickup:
				// Must be stamped before the next line formats it. A later stage formats
				// getPickedUp, which is only meaningful once the earlier stage set it.
				this._allocation.getConsignmentMovement().setArrivedAtPickup(System.currentTimeMillis());
				this._arriveAtPickup.setVisible(false);
				this._completePickup.setVisible(true);
				this._mainCustomerFragment.showConsignmentMovementTimes(_format.format(new Date(this._allocation.getConsignmentMovement().getArrivedAtPickup())), null, null);
				break;
			case R.id.complete_pickup:
				this._allocation.getConsignmentMovement().setPickedUp(System.currentTimeMillis());
				this._completePickup.setVisible(false);
				this._arriveAtDelivery.setVisible(true);
				this._mainCustomerFragment.showConsignmentMovementTimes(_format.format(new Date(this._allocation.getConsignmentMovement().getArrivedAtPickup())), _format.format(new Date(this._allocation.getConsignmentMovement().getPickedUp())), null);
				break;
			case R.id.arrive_at_delivery:
				// Swapping visibility before stamping is harmless here because the two steps are
				// independent. The time is stamped before the header is updated.
				this._arriveAtDelivery.setVisible(false);
				this._completeDelivery.setVisible(true);
				this._allocation.getConsignmentMovement().setArrivedAtDelivery(System.currentTimeMillis());
				this._mainCustomerFragment.showConsignmentMovementTimes(_format.format(new Date(this._allocation.getConsignmentMovement().getArrivedAtPickup())), _format.format(new Date(this._allocation.getConsignmentMovement().getPickedUp())), _format.format(new Date(this._allocation.getConsignmentMovement().getArrivedAtDelivery())));
				break;
			// Sets no timestamp and leaves this activity on the back stack. The allocation id is
			// handed on under the same "AllocationId" key this activity reads.
			case R.id.complete_delivery:
				final Intent intent = new Intent(this, CompleteRunActivity.class);
				intent.putExtra("AllocationId", this._allocation.getId());
				startActivity(intent);
				break;
			case R.id.sign_out:
				this.startActivity(new Intent(this, FullscreenSignoutActivity.class));
				break;
			// Any other id, including the up button enabled in onCreateOptionsMenu, starts
			// MainActivity.
			default:
				this.startActivity(new Intent(this, MainActivity.class));
				break;
		}
		// Called for every item after the local handling, and its result is what gets returned.
		return super.onOptionsItemSelected(item);
	}

	public ConsignmentsFragment fetchConsignmentFragment() {
		return _consignmentFragment;
	}

	/**
	 * The public visibility and single View parameter match what a layout's android:onClick
	 * attribute requires. showDialog(0) leads to onCreateDialog(0).
	 */
	public void onClickAddCustomer(final View view) {
		showDialog(0);
	}

	/**
	 * Builds and shows the dialog itself, then returns null, so the activity keeps no managed
	 * dialog. Each tap therefore creates a fresh dialog with a new ConsignmentItem and a count
	 * reset to 1.
	 */
	@Override protected Dialog onCreateDialog(final int id) {
		if (id == 0) {
			// The movement id ties the consignment that the dialog builds to this allocation's
			// movement.
			this._addConsignmentDialog = new AddConsignmentDialog(this, this._allocation.getConsignmentMovement().getId());
			this._addConsignmentDialog.show();
		}
		return null;
	}

	/**
	 * Private, yet the nested AddConsignmentDialog calls it, since nested classes can reach the
	 * enclosing class's private members.
	 */
	private void AddConsignmentToMovement(final Consignment consignment) {
		this._consignmentFragment.AddConsignmentToMovement(consignment);
	}

	/**
	 * Holds the most recently created dialog and is only assigned in onCreateDialog.
	 */
	private AddConsignmentDialog _addConsignmentDialog;

	/**
	 * Lists the movement's consignments through a ConsignmentAdapter. Additions and damage reports
	 * are applied to that adapter.
	 */
	public static class ConsignmentsFragment extends ListFragment implements OnDataPass {

		private ImageButton _addAConsignment;

		private ConsignmentAdapter _adapter;

		private OnDataPass dataPasser;

		@Override public void onAttach(final Activity activity) {
			super.onAttach(activity);
			// Throws ClassCastException if the host does not implement OnDataPass, which
			// WorkOnJobActivity does.
			this.dataPasser = (OnDataPass) activity;
		}

		public void passData(final String data) {
			// dataPasser is only set once onAttach has run.
			this.dataPasser.onDataPass(data);
		}

		private int _allocationId;

		/**
		 * Keeps 0 until the activity calls this, and onCreateView loads the allocation with
		 * whatever value is held then.
		 */
		private void SetAllocationId(final int allocationId) {
			this._allocationId = allocationId;
		}

		@Override
		public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

			final View v = inflater.inflate(R.layout.note3_fragment_main_consignment_delivery, container, false);
			this._addAConsignment = (ImageButton) v.findViewById(R.id.add_a_consignment_button);
			// Loads its own Allocation by id instead of using the activity's field, and the
			// adapter is built from that allocation's movement.
			final Allocation selectedAllocation = WymapDummyData.fetchJobAllocationById(this._allocationId);
			this._adapter = new ConsignmentAdapter(getActivity(), selectedAllocation.getConsignmentMovement());
			// ListFragment binds this adapter to the list view in the inflated layout, which must
			// use the standard list id.
			this.setListAdapter(this._adapter);
			return v;
		}

		@Override
		public void onDataPass(final String data) {

		}

		@Override public void onDataPass(final int dataInt) {

		}

		/**
		 * _adapter is only set in onCreateView, which must have run before the activity forwards a
		 * damage report.
		 */
		private void AddDamageReportToConsignment(int consignmentItemId) {
			this._adapter.AddDamageReportToConsignmentByItemId(consignmentItemId);
		}

		private void AddConsignmentToMovement(final Consignment consignment) {
			this._adapter.AddConsignmentToMovement(consignment);
		}
	}

	/**
	 * Shows the allocation's customer, service type, pickup and delivery addresses, and the
	 * recorded stage times.
	 */
	public static class MainCustomerFragment extends Fragment {

		private TextView _arriveAtPickupLabel;
		private TextView _completePickupLabel;
		private TextView _arriveAtDeliveryLabel;
		private TextView _completeDeliveryLabel;
		private TextView _arriveAtPickup;
		private TextView _arriveAtDelivery;
		private TextView _completePickup;
		private TextView _completeDelivery;

		/**
		 * Each non-null argument reveals its label and value and sets the text. A null leaves that
		 * row as it is, so rows once shown are not hidden here. The completed-delivery row has no
		 * parameter and is not touched.
		 */
		private void showConsignmentMovementTimes(final String arriveAtPickup, final String completePickup, final String arriveAtDelivery) {
			if (null != completePickup) {
				this._completePickupLabel.setVisibility(View.VISIBLE);
				this._completePickup.setVisibility(View.VISIBLE);
				this._completePickup.setText(completePickup);
			}
			if (null != arriveAtPickup) {
				this._arriveAtPickupLabel.setVisibility(View.VISIBLE);
				this._arriveAtPickup.setVisibility(View.VISIBLE);
				this._arriveAtPickup.setText(arriveAtPickup);
			}
			if (null != arriveAtDelivery) {
				this._arriveAtDeliveryLabel.setVisibility(View.VISIBLE);
				this._arriveAtDelivery.setVisibility(View.VISIBLE);
				this._arriveAtDelivery.setText(arriveAtDelivery);
			}
		}

		@Override
		public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

			final View v = inflater.inflate(R.layout.note3_fragment_cust_consignment_delivery, container, false);
			// Reads the allocation id from the host's intent under the same "AllocationId" key,
			// rather than having it set from outside.
			final int selectedJobId = this.getActivity().getIntent().getIntExtra("AllocationId", 0);
			this._arriveAtPickupLabel = (TextView) v.findViewById(R.id.arrived_at_pickup_label);
			this._arriveAtPickup = (TextView) v.findViewById(R.id.arrived_at_pickup);
			this._completePickupLabel = (TextView) v.findViewById(R.id.completed_pickup_label);
			this._completePickup = (TextView) v.findViewById(R.id.completed_pickup);
			this._arriveAtDeliveryLabel = (TextView) v.findViewById(R.id.arrived_at_delivery_label);
			this._arriveAtDelivery = (TextView) v.findViewById(R.id.arrived_at_delivery);
			this._completeDeliveryLabel = (TextView) v.findViewById(R.id.completed_delivery_label);
			this._completeDelivery = (TextView) v.findViewById(R.id.completed_delivery);
			// All eight time views start hidden, and only showConsignmentMovementTimes reveals
			// them.
			this._arriveAtPickup.setVisibility(View.GONE);
			this._arriveAtPickupLabel.setVisibility(View.GONE);
			this._arriveAtDelivery.setVisibility(View.GONE);
			this._arriveAtDeliveryLabel.setVisibility(View.GONE);
			this._completePickup.setVisibility(View.GONE);
			this._completePickupLabel.setVisibility(View.GONE);
			this._completeDelivery.setVisibility(View.GONE);
			this._completeDeliveryLabel.setVisibility(View.GONE);
			// Each address has three lines: the waypoint description, then its address lines, then
			// locality, postal code and state abbreviation separated by spaces. A null waypoint
			// shows "N/A".
			final Allocation selectedAllocation = WymapDummyData.fetchJobAllocationById(selectedJobId);
			((TextView) v.findViewById(R.id.active_customer_name_label)).setText(selectedAllocation.getCachedCustomerDescription());
			((TextView) v.findViewById(R.id.service_type)).setText(selectedAllocation.getCachedServiceDescription());
			((TextView) v.findViewById(R.id.pickup_address)).setText(selectedAllocation.getConsignmentMovement().getSourceWaypoint() != null ? String.format("%s\n%s\n%s %s %s", selectedAllocation.getConsignmentMovement().getSourceWaypoint().getDescription(), selectedAllocation.getConsignmentMovement().getSourceWaypoint().getAddressLines(), selectedAllocation.getConsignmentMovement().getSourceWaypoint().getLocalityName(), selectedAllocation.getConsignmentMovement().getSourceWaypoint().getLocalityPostalCode(), selectedAllocation.getConsignmentMovement().getSourceWaypoint().getLocalityStateOrProvinceAbbreviation()) : "N/A");
			((TextView) v.findViewById(R.id.delivery_address)).setText(selectedAllocation.getConsignmentMovement().getDestinationWaypoint() != null ? String.format("%s\n%s\n%s %s %s", selectedAllocation.getConsignmentMovement().getDestinationWaypoint().getDescription(), selectedAllocation.getConsignmentMovement().getDestinationWaypoint().getAddressLines(), selectedAllocation.getConsignmentMovement().getDestinationWaypoint().getLocalityName(), selectedAllocation.getConsignmentMovement().getDestinationWaypoint().getLocalityPostalCode(), selectedAllocation.getConsignmentMovement().getDestinationWaypoint().getLocalityStateOrProvinceAbbreviation()) : "N/A");
			return v;
		}
	}

	/**
	 * Handles results with request code 0. A damage report is forwarded only when the result is
	 * OK, "HasDamageReport" is true and "ConsignmentItemId" is nonzero. For example, item 17 goes
	 * to the list's adapter. Id 0 is treated as absent because it is the default of getIntExtra.
	 */
	@Override public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 0) {
			if (resultCode == RESULT_OK) {
				final boolean hasDamageReport = data.getBooleanExtra("HasDamageReport", false);
				if (hasDamageReport) {
					final int consignmentItemId = data.getIntExtra("ConsignmentItemId", 0);
					Log.d(_logTag, "RESULT IS RECEIVED " + consignmentItemId);
					if (consignmentItemId != 0) {
						this._consignmentFragment.AddDamageReportToConsignment(consignmentItemId);
					}
				}
			}
		}
	}

	/**
	 * Receives integer data from OnDataPass and does nothing with it.
	 */
	@Override public void onDataPass(final int dataInt) {

	}

	/**
	 * Collects one consignment item's count, weight and customer reference. The context it gets is
	 * cast back to WorkOnJobActivity to add the result.
	 */
	static class AddConsignmentDialog extends AlertDialog {
		private final View.OnClickListener dialogClickListener = new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				if (v.getId() == R.id.add_item_button) {
					// The counter, the field text and the item's count are updated together, so
					// the field always shows the counter after a button press.
					_items += 1;
					_totalItems.setText("" + _items);
					_consignmentItem.setNumberOfItems(_items);
				} else if (v.getId() == R.id.minus_item_button) {
					// Mirrors the add branch with a step of minus one.
					_items -= 1;
					_totalItems.setText("" + _items);
					_consignmentItem.setNumberOfItems(_items);
				} else if (v.getId() == R.id.include_button) {
					{
						// An empty field leaves the item's existing value untouched. Text that is
						// not a number keeps the dialog open with a toast.
						if (_weightField.getText().length() > 0) {
							// Weight is checked before the count, so a bad weight stops the
							// include before the count is looked at. Each failure returns early,
							// leaving the dialog open.
							try {
								_consignmentItem.setWeight(Float.parseFloat(_weightField.getText().toString()));
							} catch (NumberFormatException e) {
								Toast.makeText(_context, "Weight is not a valid number.", Toast.LENGTH_SHORT).show();
								return;
							}
						}
						if (_totalItems.getText().length() > 0) {
							try {
								// Text typed into the count field overrides the value set by the
								// buttons.
								_consignmentItem.setNumberOfItems(Integer.parseInt(_totalItems.getText().toString()));
							} catch (NumberFormatException e) {
								Toast.makeText(_context, "Number of items is not a valid number.", Toast.LENGTH_SHORT).show();
								return;
							}
						}
						// The customer reference is required. Without it a toast is shown and the
						// dialog stays open.
						if (_consignmentIdentifier.getText().length() > 0) {
							_consignmentItem.setTrackingIdentifier(_consignmentIdentifier.getText().toString());
							// random id between 40 and 80
							final int randomConsignmentID = new Random().nextInt(41) + 40;
							// nextInt(41) yields 0 to 40, so a draw of 7 gives id 47. The same id
							// goes into the Consignment and the item's consignment id, which links
							// the two.
							final Consignment newConsignment = new Consignment(randomConsignmentID, _movementId, _consignmentItem.getTrackingIdentifier(), "");
							_consignmentItem.setConsignmentId(randomConsignmentID);
							newConsignment.addConsignmentItem(_consignmentItem);
							((WorkOnJobActivity) _context).AddConsignmentToMovement(newConsignment);
							// Reached only after every field passed, once the consignment has been
							// handed to the activity.
							dismiss();
						} else {
							// show some error message
							Toast.makeText(_context, "Customer reference required", Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
		};

		/**
		 * Must be a WorkOnJobActivity, because the include branch casts it to one.
		 */
		final Context _context;
		private final ImageButton _addButton;
		private final ImageButton _minusButton;
		private final Button _includeButton;
		private final int _movementId;
		final ConsignmentItem _consignmentItem;
		final EditText _totalItems;
		final EditText _weightField;
		final EditText _consignmentIdentifier;
		/**
		 * The starting count, written into the field by the constructor.
		 */
		private int _items = 1;
		private int _weight;

		/**
		 * Field initializers run right after super(), so dialogClickListener already exists when
		 * the constructor wires it to the three buttons. The layout is inflated with no parent and
		 * attached with setView before the dialog is shown.
		 */
		private AddConsignmentDialog(final Context context, final int movementId) {
			super(context);
			final LayoutInflater inflater = this.getLayoutInflater();
			final View dialogView = inflater.inflate(R.layout.add_consignment, null);
			this._context = context;
			this._movementId = movementId;
			this._totalItems = (EditText) dialogView.findViewById(R.id.total_number_pieces_edit_text);
			this._weightField = (EditText) dialogView.findViewById(R.id.airwaybill_weight_edit_text);
			this._consignmentIdentifier = (EditText) dialogView.findViewById(R.id.consignment_identifier_edit);
			this._includeButton = (Button) dialogView.findViewById(R.id.include_button);
			this._minusButton = (ImageButton) dialogView.findViewById(R.id.minus_item_button);
			this._addButton = (ImageButton) dialogView.findViewById(R.id.add_item_button);
			this._totalItems.setText("" + this._items);

			this._addButton.setOnClickListener(this.dialogClickListener);
			this._minusButton.setOnClickListener(this.dialogClickListener);
			this._includeButton.setOnClickListener(this.dialogClickListener);
			// One item is created per dialog, edited by every click, and added to the new
			// consignment as this same instance.
			this._consignmentItem = new ConsignmentItem();

			this.setView(dialogView);
		}
	}
}
