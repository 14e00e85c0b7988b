/*
 * The list adapter is registered as a database observer in onCreate and removed in onDestroy, so
 * it follows changes only while the screen exists. The Complete run action reuses the tools menu's
 * delivery item and hides the pickup item; choosing it runs completeRun, then opens the main
 * screen and finishes.
 */
package com.quamevel.envoywymap;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.quamevel.constants.CommonConstants;
import com.quamevel.envoy.adapter.AirWaybillCompleteRunAdapter;
import com.quamevel.envoy.avance.AllocationCollectionManager;
import com.quamevel.envoy.avance.AvanceTimeManager;
import com.quamevel.envoy.json.JsonAllocationTranscriptBuilder;
import com.quamevel.envoy.model.WymapAllocation;
import com.quamevel.envoy.signature.Signature;
import com.quamevel.envoy.signature.SignatureView;
import com.quamevel.json.messages.AvanceAllocationMessage;
import com.quamevel.json.messages.AvanceWorkMessage;

import java.util.Date;

/**
 * The last step of a run (extra "AllocationId", the run's remote id): the run's air waybills, the receiver's name
 * and signature. Completing it delivers the run's movements in a transcript, finishes its work, marks the run
 * completed and inactive, and returns to the main screen.
 */
public class CompleteRunActivity extends AppCompatActivity
{
	private int _allocationId;
	private WymapAllocation _allocation;
	private AvanceAllocationMessage _allocationMessage;

	private TextView _receiverName;
	private TextView _notes;
	private SignatureView _signatureView;
	private AirWaybillCompleteRunAdapter _adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.movement_completion);

		// A missing extra gives 0; the allocation and its data are then used without a null check,
		// so the screen needs a stored allocation whose data is an AvanceAllocationMessage.
		_allocationId = getIntent().getIntExtra("AllocationId", 0);
		_allocation = AllocationCollectionManager.fetchGoferAllocationById(_allocationId);
		_allocationMessage = (AvanceAllocationMessage) _allocation.getData();

		setTitle("Complete run " + _allocationMessage.RemoteJobNumber);
		((TextView) findViewById(R.id.customer_name_title)).setText(_allocationMessage.CachedCustomerDescription);
		((TextView) findViewById(R.id.item_identifier)).setText("Air waybills in this run");
		_receiverName = (TextView) findViewById(R.id.witness_name);
		_notes = (TextView) findViewById(R.id.witness_transfer_note);
		_signatureView = (SignatureView) findViewById(R.id.signature_view);

		_adapter = new AirWaybillCompleteRunAdapter(this, _allocationId);
		EnvoyApplication.addDatabaseObserver(_adapter);
		((ListView) findViewById(R.id.gofer_allocation_consignment_list)).setAdapter(_adapter);
	}

	@Override
	protected void onDestroy()
	{
		// Pairs with the registration in onCreate, so the application stops notifying the adapter
		// of a destroyed screen.
		EnvoyApplication.removeDatabaseObserver(_adapter);
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.tools, menu);
		menu.findItem(R.id.action_complete_pickup).setVisible(false);
		menu.findItem(R.id.action_complete_delivery).setTitle("Complete run");
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// completeRun finishes all its sending and saving before the main screen opens, and finish
		// takes this screen off the back stack.
		if (item.getItemId() == R.id.action_complete_delivery) {
			completeRun();
			startActivity(new Intent(this, MainActivity.class));
			finish();
		} else if (item.getItemId() == R.id.action_settings) {
			startActivity(new Intent(this, TabsViewPagerFragmentActivity.class));
		}
		return super.onOptionsItemSelected(item);
	}

	private void completeRun()
	{
		Date now = new Date();

		// The signature is passed through serialize and deserialize to turn the view's drawing
		// into a Signature for the transcript, together with the receiver's name and notes.
		JsonAllocationTranscriptBuilder.SendAllocationTranscript(this, false, _allocationMessage,
			_receiverName.getText().toString(), _notes.getText().toString(), Signature.deserialize(_signatureView.serialize()));
		// Takes the first work message's ServerId, so the run needs at least one work message or
		// get(0) throws.
		JsonAllocationTranscriptBuilder.SendTranscriptFinishingWorkAsDirected(_allocationMessage.RemoteId,
			_allocationMessage.AvanceWorkMessages.get(0).ServerId, _allocationMessage.CreatorId);

		// The message fields and the allocation's state, active and deactivating flags are all set
		// before one save, so the stored row and its message data agree.
		_allocationMessage.ManifestState = CommonConstants.ManifestState.COMPLETED_RUN;
		_allocationMessage.State = CommonConstants.AllocationState.COMPLETED;
		_allocationMessage.FinishedAt = now;
		_allocation.setState("completed");
		_allocation.setActive(false);
		_allocation.setDeactivating(true);
		AllocationCollectionManager.SaveAllocationMessageToDatabase(_allocation, _allocationMessage);

		// The same Date is used for FinishedAt and the time stamp, so both record one instant.
		AvanceTimeManager.InsertTimeStamp(_allocationId, _allocationMessage.CustomerId, now);

		// "unseen-subset-changed" is posted with "update" so that the allocation notification
		// counts again, now that this run is inactive.
		EnvoyApplication.postDatabaseEvent("WymapAllocation", "update", "unseen-subset-changed");
	}
}
