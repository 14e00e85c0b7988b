package com.quamevel.envoywymap;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;

import com.quamevel.constants.CommonConstants;
import com.quamevel.constants.WymapConstants;
import com.quamevel.envoy.adapter.SummaryConsignmentMovementAdapter;
import com.quamevel.envoy.avance.AllocationCollectionManager;
import com.quamevel.envoy.avance.AvanceTimeManager;
import com.quamevel.envoy.json.JsonAllocationTranscriptBuilder;
import com.quamevel.envoy.model.WymapAllocation;
import com.quamevel.envoy.model.WymapAllocationTranscript;
import com.quamevel.envoy.signature.Signature;
import com.quamevel.envoy.signature.SignatureView;
import com.quamevel.envoywymap.fragments.AvanceNameAndNotesFragment;
import com.quamevel.json.messages.AllocationTranscriptMessage;
import com.quamevel.json.messages.AvanceAllocationMessage;
import com.quamevel.json.messages.AvanceAnnotation;
import com.quamevel.json.messages.AvanceMovementMessage;
import com.quamevel.json.messages.TransferCreated;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CompleteMovementActivity extends AppCompatActivity
{
	@SuppressWarnings("unused")
	private static String _logTag = "COMPLETE MOVEMENT ACTIVITY";

	private TextView _customerName;

	private TextView _firstColumnHeading;
	private TextView _witnessTransferNote;
	private TextView _witnessName;
	private LinearLayout _movementsLayout;

	private SummaryConsignmentMovementAdapter _adapter;

	private SignatureView _signatureView;

	private int _actualNumberOfItems;
	private int _waitTimeInMinutes;

	private final boolean _finished = false;

	private WymapAllocation _allocation = null;
	private AvanceAllocationMessage _allocationMessage = null;
	private WymapAllocationTranscript _allocationTranscript = null;
	private AllocationTranscriptMessage _newOrExistingTranscriptMessage = null;
	private ArrayList<AvanceMovementMessage> _movements = null;

	private boolean _pickupRequested = true;
	private boolean _completeConsignmentOnly = false;
	private int _allocationId = 0;
	private int _movementId = 0;

	private MenuItem _completePickupMenuItem;
	private MenuItem _completeDeliveryMenuItem;
	SearchView _mSearchView;
	MenuItem _completeDelivery;
	MenuItem _message;
	MenuItem _completeRun;

	private AvanceNameAndNotesFragment _transferDialog;

	List<AvanceAnnotation> _annotations = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.movement_completion);

		setupCompleteMovementActivity();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void setupCompleteMovementActivity() {

		_customerName = (TextView) findViewById(R.id.customer_name_title);
		_firstColumnHeading = findViewById(R.id.item_identifier);
		_witnessTransferNote = (TextView)findViewById(R.id.witness_transfer_note);

		_witnessName = (TextView) findViewById(R.id.witness_name);
		_movementsLayout = (LinearLayout) findViewById(R.id.movement_layout);
		_signatureView = (SignatureView) findViewById(R.id.signature_view);

		if (getIntent().hasExtra("AllocationId")) {
			_allocationId = getIntent().getIntExtra("AllocationId", 0);

			_allocation = AllocationCollectionManager.fetchGoferAllocationById(_allocationId);
			if (_allocation != null) {
				_allocationMessage = (AvanceAllocationMessage) _allocation.getData();
			}

			_allocationTranscript = AllocationCollectionManager.fetchGoferAllocationTranscriptById(_allocationId);
			if (_allocationTranscript != null) {
				_newOrExistingTranscriptMessage = (AllocationTranscriptMessage) _allocationTranscript.getData();
			}

		}

		// A movement id means only that single consignment is being completed
		if (getIntent().hasExtra("MovementId")) {
			_movementId = getIntent().getIntExtra("MovementId", 0);

			_completeConsignmentOnly = true;
		}

		if (getIntent().hasExtra("CurrentState")) {
			String state = getIntent().getStringExtra("CurrentState");
			Log.i("Completemovement", "Current State " + state);
		}

		if (this.getIntent().hasExtra("WaitTime")) {
			_waitTimeInMinutes = (int)this.getIntent().getLongExtra("WaitTime", 0);
		}

		if (this.getIntent().hasExtra("NumberOfItems")) {
			_actualNumberOfItems = this.getIntent().getIntExtra("NumberOfItems", 0);
		}

		if (this.getIntent().hasExtra("PickupRequested")) {
			_pickupRequested = this.getIntent().getBooleanExtra("PickupRequested", true);
		}

		if (this._pickupRequested) {
			_firstColumnHeading.setText("Consignments being picked up");
		} else {
			_firstColumnHeading.setText("Consignments being delivered");
		}

		ListView lv = (ListView) findViewById(R.id.gofer_allocation_consignment_list);

		lv.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		lv.setStackFromBottom(true);

		if (_allocationMessage != null) {
			_adapter = new SummaryConsignmentMovementAdapter(this, _allocationMessage.RemoteId, _movementId,
				_waitTimeInMinutes, _actualNumberOfItems, _pickupRequested);

			lv.setAdapter(_adapter);

			lv.setSelectionAfterHeaderView();
		}

		SetupScreenViews();

		_transferDialog = new AvanceNameAndNotesFragment();
		_transferDialog.setContext(this);

		Bundle args = new Bundle();
		if (this._pickupRequested) {
			args.putString("activity_state", "consignment-pickup");
		} else {
			args.putString("activity_state", "consignment-delivery");
		}

		_transferDialog.setArguments(args);
		_transferDialog.show(getSupportFragmentManager(), "transfer_dialog");
	}

	private void SetupScreenViews()
	{
		if (_allocationMessage != null) {

			_customerName.setText(_allocationMessage.CachedCustomerDescription);

			if (_completeConsignmentOnly) {

				if (_pickupRequested) {
					this.setTitle("Pickup consignment");
				} else {
					this.setTitle("Deliver consignment");
				}

			} else {

				if (_pickupRequested) {
					this.setTitle("Pickup job " + _allocationMessage.RemoteJobNumber);
				} else {
					this.setTitle("Deliver job " + _allocationMessage.RemoteJobNumber);
				}
			}
		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	public void onStop()
	{
		storeFields();

		super.onStop();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.tools, menu);
		_completeDeliveryMenuItem = menu.findItem(R.id.action_complete_delivery);
		_completePickupMenuItem = menu.findItem(R.id.action_complete_pickup);

		if (_pickupRequested) {
			_completePickupMenuItem.setVisible(true);
			_completeDeliveryMenuItem.setVisible(false);
		} else {
			_completePickupMenuItem.setVisible(false);
			_completeDeliveryMenuItem.setVisible(true);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		Intent intent;

		switch (item.getItemId())
		{

			case R.id.action_complete_delivery : {
				SendAllocationTranscript();

				AvanceTimeManager.InsertTimeStamp(_allocationId, _allocationMessage.CustomerId, new Date());
				intent = new Intent(this, MainActivity.class);
				startActivity(intent);
				break;
			}

			case R.id.action_complete_pickup : {
				SendAllocationTranscript();
				intent = new Intent(this, MainActivity.class);
				startActivity(intent);
				break;
			}

			case R.id.action_settings:
				intent = new Intent(this, TabsViewPagerFragmentActivity.class);
				startActivity(intent);
				break;
		}

		return super.onOptionsItemSelected(item);
	}

	private void SendAllocationTranscript() {

		JsonAllocationTranscriptBuilder builder = new JsonAllocationTranscriptBuilder(this);

		TransferCreated transferCreated = builder.fetchNewTransferCreated();

		_newOrExistingTranscriptMessage = builder.fetchNewAllocationTranscriptForTransfer(
			_allocationMessage.RemoteId);

		_newOrExistingTranscriptMessage.TransfersCreated = new ArrayList<>();
		_newOrExistingTranscriptMessage.TransfersCreated.add(transferCreated);

		builder.PrepareAllocationTranscript(transferCreated, _pickupRequested, _completeConsignmentOnly,
			_allocationMessage, _movementId, _waitTimeInMinutes, _actualNumberOfItems,
			_witnessName.getText().toString(), Signature.deserialize(_signatureView.serialize()),
			_witnessTransferNote.getText().toString());
		transferCreated.AvanceAnnotations = _annotations;
        builder.SendAllocationTranscript(_newOrExistingTranscriptMessage);

		_allocation.set_hasTranscript(false);

		if (_allocationMessage.Type == CommonConstants.AllocationType.POINT2POINTJOB) {
			_movements = (ArrayList)_allocationMessage.AvanceMovementMessages;
		} else {
			_movements = (ArrayList)_allocationMessage.AvanceWorkMessages.get(0).AvanceMovementMessages;
		}

		if (_allocationMessage.Type == CommonConstants.AllocationType.POINT2POINTJOB) {
            if (AllMovementsAreDelivered()) {
				UpdateAllocationState(CommonConstants.AllocationState.DELIVERED);
				_allocation.setActive(false);
				_allocation.setDeactivating(true);

				WymapConstants.CurrentlySelectedAllocationType = null;

            } else if (AllMovementsArePickedUp()) {
                UpdateAllocationState(CommonConstants.AllocationState.PICKED_UP);
            }
        }

		AllocationCollectionManager.SaveAllocationMessageToDatabase(_allocation, _allocationMessage);

		EnvoyApplication.postDatabaseEvent("WymapAllocation", "insert", "unseen-subset-changed");
	}

    private void UpdateAllocationState(CommonConstants.AllocationState state) {

        if (state == CommonConstants.AllocationState.PICKED_UP) {

            _allocation.setState("picked-up");
            _allocationMessage.State = CommonConstants.AllocationState.PICKED_UP;

        } else if (state == CommonConstants.AllocationState.DELIVERED) {

            _allocation.setState("delivered");
            _allocationMessage.State = CommonConstants.AllocationState.DELIVERED;
        }
    }

    private boolean AllMovementsArePickedUp() {

        for (AvanceMovementMessage movement : _movements) {

            if (CommonConstants.MovementState.getMovementStateEnumValue(movement.State) <
                    CommonConstants.MovementState.getMovementStateEnumValue(CommonConstants.MovementState.PICKED_UP)) {
                return false;
            }
        }

        return true;
    }

    private boolean AllMovementsAreDelivered() {

        for (AvanceMovementMessage movement : _movements) {

            if (CommonConstants.MovementState.getMovementStateEnumValue(movement.State) <
                    CommonConstants.MovementState.getMovementStateEnumValue(CommonConstants.MovementState.DELIVERED)) {
                return false;
            }
        }

        return true;
    }

    private void storeFields()
	{

	}

	public void UpdateNameAndNotesFields(String notes, List<AvanceAnnotation> annotations) {
		_annotations = annotations;

		if (_witnessTransferNote == null) {
			_witnessTransferNote = (TextView)this.findViewById(R.id.witness_transfer_note);
		}

		_witnessTransferNote.setText(notes);
	}
}
