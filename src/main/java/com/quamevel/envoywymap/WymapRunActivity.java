/*
 * Shows one import or transfer run allocation and walks it through its manifest stages from the
 * options menu: arrive at terminal, lodge air waybills, finish loading, then arrive at customer.
 * On each resume the allocation id arrives in the intent extras, the allocation is read from the
 * local database, and the summary labels and timestamp line are filled in. The global selection
 * fields in WymapConstants are then set before the air waybill list fragment is built, because
 * that fragment's adapter reads them when its view is created. Each menu action changes the shared
 * allocation message, stamps a time, sends transcripts and saves the allocation. The activity
 * listens for database events while resumed and drops its cached allocation on pause, so every
 * resume reloads it.
 */
package com.quamevel.envoywymap;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentManager;
import android.app.ListFragment;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;

import com.quamevel.constants.CommonConstants;
import com.quamevel.constants.WymapConstants;
import com.quamevel.envoy.adapter.AirWaybillAdapter;
import com.quamevel.envoy.avance.AllocationCollectionManager;
import com.quamevel.envoy.avance.AllocationControlManager;
import com.quamevel.envoy.avance.AllocationManifestManager;
import com.quamevel.envoy.database.DatabaseObserver;
import com.quamevel.envoy.json.JsonAllocationTranscriptBuilder;
import com.quamevel.envoy.model.WymapAllocation;
import com.quamevel.envoywymap.dialogs.WorkOnAirWaybillDialog;
import com.quamevel.envoywymap.storage.EnvoyDatabase;
import com.quamevel.envoywymap.util.ToastHelper;
import com.quamevel.json.messages.AvanceAllocationMessage;
import com.quamevel.json.messages.AvanceConsignmentItemMessage;
import com.quamevel.json.messages.AvanceMovementMessage;
import com.quamevel.json.messages.AvanceWorkMessage;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Set;

/**
 * Implements DatabaseObserver so it can react to deallocation events; it is registered at the end
 * of setupWymapRunActivity and removed in onPause, so it only receives events while resumed.
 */
public class WymapRunActivity extends AppCompatActivity implements DatabaseObserver {

	/**
	 * Set in onStart, which runs before onResume. It is used as the context for intents and
	 * toasts, including inside dialog click listeners.
	 */
	private Context _context;

	private static final String _logTag = "RUN ACTIVITY";

	/**
	 * Holds a value only for the length of onItemClick, so onCreateDialog can pass it to the
	 * dialog. Dialogs opened from onClickAddAirWaybill therefore get null here.
	 */
	private AvanceConsignmentItemMessage _selectedConsignmentItem;

	private MenuItem _message;
	private MenuItem _chatMessenger;
	private SearchView _mSearchView;
	private MenuItem _arriveAtTerminal;
	private MenuItem _arriveAtCustomer;
	private MenuItem _finishLoading;
	private MenuItem _startLoading;
	private MenuItem _finishUnloading;
	private MenuItem _startUnloading;
	private MenuItem _lodgeAirWaybills;
	private MenuItem _excludedAirWaybills;
	private TextView _ctoNameLabel;
	private TextView _ctoSummaryLabel;
	private TextView _timeStampSummary;

	/**
	 * Read from the "AllocationId" extra. Bundle.getInt yields 0 when the key is absent.
	 */
	private int _allocationId;
	/**
	 * Flipped by the pool-job menu item and by every lodge attempt. It sets that item's title and
	 * is passed to WorkOnAirWaybillDialog.
	 */
	private boolean _hidePoolJobs = false;

	private AvanceAllocationMessage _allocationMessage;
	private WymapAllocation _wymapAllocation;
	/**
	 * Cleared in onPause, so a new fragment, with an adapter built from the current globals, is
	 * created on each resume once the allocation loads.
	 */
	private AirWaybillsFragment _airWaybillsFragment;

	@Override
	protected void onStart()
	{
		super.onStart();
		_context = this;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Dropping the cached allocation forces setupWymapRunActivity to reload it from the
		// database on the next resume, so changes written while paused are picked up.
		_wymapAllocation = null;
		_allocationMessage = null;
		_selectedConsignmentItem = null;
		_airWaybillsFragment = null;
		EnvoyApplication.removeDatabaseObserver(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// The layout is inflated again on every resume, so setupWymapRunActivity must look up the
		// view references afresh each time.
		setContentView(R.layout.activity_wymap_run);
		// A session carried over from the previous day asks the user to sign off. If the dialog
		// cannot be shown, the sign-out screen is opened directly instead.
		if(SessionManager.getInstance().getActiveEmployee() != null && SessionManager.getInstance().IsEmployeeSignedInFromYesterday())
		{
			try
			{
				showLoginRequestDialog("Session Manager","You are still signed in from yesterday, sign off and on again to continue.");
			}
			catch(Exception e)
			{
				Intent logout = new Intent(_context, FullscreenSignoutActivity.class);
				WymapRunActivity.this.startActivity(logout);
			}

		}

		// Runs even while the sign-in dialog is open, so the run screen is built behind it.
		setupWymapRunActivity();
	}

	/**
	 * OK leads to the sign-out screen and Cancel to FullscreenActivity. Cancelable is not turned
	 * off, so dismissing with back starts neither activity.
	 */
	private void showLoginRequestDialog(String header, String message)
	{
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle(header);
		alert.setMessage(message);

		alert.setPositiveButton("OK", new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface dialog, int whichButton)
			{
				Intent logout = new Intent(_context, FullscreenSignoutActivity.class);
				WymapRunActivity.this.startActivity(logout);
				dialog.dismiss();
			}
		});
		alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				Intent entrance = new Intent(_context, FullscreenActivity.class);
				WymapRunActivity.this.startActivity(entrance);
				dialog.dismiss();
			}
		});

		AlertDialog dialog = alert.create();
		dialog.show();
	}


	/**
	 * Looks up the labels, loads the allocation named by the intent, fills the labels, publishes
	 * the selection globals, swaps in the list fragment and sets the timestamp line. Without
	 * extras nothing is loaded, no fragment is created and the labels keep their layout text.
	 */
	private void setupWymapRunActivity(){

		_timeStampSummary = (TextView) findViewById(R.id.time_stamp_summary);
		_ctoSummaryLabel = (TextView) findViewById(R.id.cto_summary_label);
		_ctoNameLabel = (TextView) findViewById(R.id.cto_name_label);

		Bundle extras = getIntent().getExtras();
		if (extras != null)
		{
			_allocationId = extras.getInt("AllocationId");
			// Cleared before loading so that loadAllocation's fetch alone decides whether an
			// allocation is present.
			_wymapAllocation = null;
			loadAllocation(_allocationId);
		}
		else
		{
			Log.d(_logTag, "Extras was null");
		}

		if(_allocationMessage != null) {
			// The CTO labels are filled only when there is exactly one work message. With zero or
			// several, and for the name label when StartAtWaypoint is null, the layout text stays.
			if(_allocationMessage.AvanceWorkMessages.size() == 1){
				_ctoSummaryLabel.setText(_allocationMessage.AvanceWorkMessages.get(0).get_CTOSummary());

				if(_allocationMessage.AvanceWorkMessages.get(0).StartAtWaypoint != null)
				{
					_ctoNameLabel.setText(_allocationMessage.AvanceWorkMessages.get(0).StartAtWaypoint.Description);
				}
			}
		}

		if(_airWaybillsFragment == null){
			if(_allocationMessage != null) {
				// These globals must be set before the fragment is created, because
				// AirWaybillAdapter reads them in onCreateView. Pool jobs may be added only while
				// the state ranks below IMPORT_ARRIVED_AT_CUSTOMER: IMPORT_AIRWAYBILLS_LODGED
				// gives true, and IMPORT_ARRIVED_AT_CUSTOMER gives false.
				WymapConstants.CurrentlySelectedAllocationId = _allocationId;
				WymapConstants.CurrentlySelectedAllocationType = CommonConstants.AllocationType.IMPORTRUN;
				WymapConstants.CurrentlySelectedManifestState = _allocationMessage.ManifestState;
				WymapConstants.CurrentlyCanAddPoolJobs = (CommonConstants.ManifestState.getManifestStateEnumValue(_allocationMessage.ManifestState) < CommonConstants.ManifestState.getManifestStateEnumValue(CommonConstants.ManifestState.IMPORT_ARRIVED_AT_CUSTOMER));
				_airWaybillsFragment = new AirWaybillsFragment();
			}
		}

		// Uses the platform FragmentManager because AirWaybillsFragment extends the platform
		// ListFragment.
		FragmentManager fragmentManager = getFragmentManager();
		// The fragment is replaced on every resume that loads an allocation, so its adapter is
		// rebuilt from the freshly set globals.
		if(_airWaybillsFragment != null)
			fragmentManager.beginTransaction().replace(R.id.main_run_container, _airWaybillsFragment).commit();

		// SetTimeStampSummary reads fields of the allocation message directly, so it runs only
		// when one was loaded.
		if(_allocationMessage != null)
			SetTimeStampSummary();

		EnvoyApplication.addDatabaseObserver(this);

	}

	/**
	 * Reads the allocation while holding the database lock; the release is in finally so the lock
	 * is freed even if the fetch throws. When no row matches, both fields keep their previous
	 * values, which after onPause are null. An unseen allocation is marked visible through the
	 * notification manager.
	 */
	private void loadAllocation(int allocationId)
	{
		SQLiteDatabase db = EnvoyDatabase.lock();
		try {
			_wymapAllocation = WymapAllocation.fetchWymapAllocationByNetworkId(allocationId, db);
		} finally {
			EnvoyDatabase.release();
		}

		if (_wymapAllocation != null)
		{
			// The stored data is cast to AvanceAllocationMessage. Every later step in this
			// activity edits this object and saves it back together with _wymapAllocation.
			_allocationMessage = (AvanceAllocationMessage)_wymapAllocation.getData();
			if(!_wymapAllocation.getSeen())
			{
				AllocationMessageNotificationManager.getInstance().setAllocationVisibleById(allocationId);
			}
		}
	}

	/**
	 * Builds a cumulative HTML line with one segment per stage reached, each time formatted as
	 * 24-hour HH:mm in white. For IMPORT_FINISHED_LOADING with times 09:05, 09:40 and 10:15 it
	 * reads "Arrived at Terminal 09:05 Lodged at 09:40 Loaded at 10:15". Any other state, or
	 * another allocation type, leaves the text unchanged. Format.format rejects null, so every
	 * timestamp for the stages reached must be set.
	 */
	private void SetTimeStampSummary(){

		Format df = new SimpleDateFormat("HH:mm");

		if(_allocationMessage.Type == CommonConstants.AllocationType.IMPORTRUN || _allocationMessage.Type == CommonConstants.AllocationType.TRANSFERRUN) {
			if (_allocationMessage.ManifestState ==  CommonConstants.ManifestState.IMPORT_ARRIVED_AT_TERMINAL) {
				String timeStampSummary = ("Arrived at Terminal <font color=#ffffff>" + df.format(_allocationMessage.ArrivedAtCTO) + "</font>");
				_timeStampSummary.setText(Html.fromHtml(timeStampSummary));
			}
			else if(_allocationMessage.ManifestState == CommonConstants.ManifestState.IMPORT_AIRWAYBILLS_LODGED)
			{
				String timeStampSummary = ("Arrived at Terminal <font color=#ffffff>" + df.format(_allocationMessage.ArrivedAtCTO) + "</font>");
				timeStampSummary += (" Lodged at <font color=#ffffff>" + df.format(_allocationMessage.LodgedAt) + "</font>");
				_timeStampSummary.setText(Html.fromHtml(timeStampSummary));
			}
			else if(_allocationMessage.ManifestState == CommonConstants.ManifestState.IMPORT_FINISHED_LOADING)
			{
				String timeStampSummary = ("Arrived at Terminal <font color=#ffffff>" + df.format(_allocationMessage.ArrivedAtCTO) + "</font>");
				timeStampSummary += (" Lodged at <font color=#ffffff>" + df.format(_allocationMessage.LodgedAt) + "</font>");
				timeStampSummary += (" Loaded at <font color=#ffffff>" + df.format(_allocationMessage.FinishLoadingAt) + "</font>");
				_timeStampSummary.setText(Html.fromHtml(timeStampSummary));
			}
			else if(_allocationMessage.ManifestState == CommonConstants.ManifestState.IMPORT_ARRIVED_AT_CUSTOMER)
			{
				String timeStampSummary = ("Arrived at CTO <font color=#ffffff>" + df.format(_allocationMessage.ArrivedAtCTO) + "</font>");
				timeStampSummary += (" Lodged at <font color=#ffffff>" + df.format(_allocationMessage.LodgedAt) + "</font>");
				timeStampSummary += (" Loaded at <font color=#ffffff>" + df.format(_allocationMessage.FinishLoadingAt) + "</font>");
				timeStampSummary += (" Arrived at <font color=#ffffff>" + df.format(_allocationMessage.ArrivedAtCustomer) + "</font>");
				_timeStampSummary.setText(Html.fromHtml(timeStampSummary));
			}
		}
	}


	/**
	 * Configures the search view, caches the menu items so the action handlers can toggle them,
	 * then lets SetMainMenuOptions make the items for the current stage visible.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{

		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		_chatMessenger = menu.findItem(R.id.message);
		_chatMessenger.setVisible(false);

		MenuItem _searchItem = menu.findItem(R.id.action_search);
		_mSearchView = (SearchView) _searchItem.getActionView();

		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

		if (_mSearchView == null)
		{
			Log.d("MainActivity", "NULL VALUE");
		}
		else
		{
			_mSearchView.setActivated(true);
			_mSearchView.clearFocus();
			// Submitted queries go to ExternalSearchViewListener. The keyboard is limited to
			// numeric input, and the submit button is shown.
			_mSearchView.setOnQueryTextListener(new ExternalSearchViewListener(this));
			_mSearchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
			_mSearchView.setInputType(InputType.TYPE_CLASS_NUMBER);
			_mSearchView.setSubmitButtonEnabled(true);
			_mSearchView.requestFocusFromTouch();
		}

		_lodgeAirWaybills = menu.findItem(R.id.lodge_air_waybills);
		_arriveAtTerminal = menu.findItem(R.id.arrive_at_terminal);
		_excludedAirWaybills = menu.findItem(R.id.hide_excluded_air_waybills);
		_arriveAtCustomer = menu.findItem(R.id.arrive_at_customer);
		_finishLoading = menu.findItem(R.id.finish_loading);
		_startLoading = menu.findItem(R.id.start_loading);
		_startUnloading = menu.findItem(R.id.start_unloading);
		_finishUnloading = menu.findItem(R.id.finish_unloading);

		// Needs _allocationMessage loaded by onResume; if it is null, no stage items are made
		// visible.
		SetMainMenuOptions();

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Shows the next stage action for the current state. The branches are checked in order, so the
	 * first match wins. Past IMPORT_AIRWAYBILLS_LODGED with no included manifest items shows
	 * arrive at customer. IMPORT_AIRWAYBILLS_LODGED itself shows finish loading, and
	 * IMPORT_ARRIVED_AT_TERMINAL shows lodge. INITIATED or null shows arrive at terminal and sets
	 * the "Waiting to Load" text. A state past lodged whose manifest still has included items
	 * matches no branch.
	 */
	private void SetMainMenuOptions() {
		if(_allocationMessage != null) {
			//if state == initated.... means we haven't arrived at terminal
			if(_allocationMessage.Type == CommonConstants.AllocationType.IMPORTRUN || _allocationMessage.Type == CommonConstants.AllocationType.TRANSFERRUN) {
				_excludedAirWaybills.setVisible(true);
				if (_hidePoolJobs)
					_excludedAirWaybills.setTitle("show pool jobs");
				else
					_excludedAirWaybills.setTitle("hide pool jobs");

				// The pool-job toggle is hidden only once the state ranks beyond
				// IMPORT_ARRIVED_AT_CUSTOMER.
				if(CommonConstants.ManifestState.getManifestStateEnumValue(_allocationMessage.ManifestState) > CommonConstants.ManifestState.getManifestStateEnumValue(CommonConstants.ManifestState.IMPORT_ARRIVED_AT_CUSTOMER))
					_excludedAirWaybills.setVisible(false);

				if(CommonConstants.ManifestState.getManifestStateEnumValue(_allocationMessage.ManifestState) > CommonConstants.ManifestState.getManifestStateEnumValue(CommonConstants.ManifestState.IMPORT_AIRWAYBILLS_LODGED) && !AllocationManifestManager.ManifestHasItemsIncluded(_allocationMessage.RemoteId)) {
					_arriveAtCustomer.setVisible(true);
				}
				else if(_allocationMessage.ManifestState == CommonConstants.ManifestState.IMPORT_AIRWAYBILLS_LODGED){
					_finishLoading.setVisible(true);
				}
				else if(_allocationMessage.ManifestState == CommonConstants.ManifestState.IMPORT_ARRIVED_AT_TERMINAL){
					_lodgeAirWaybills.setVisible(true);
				}
				else if(_allocationMessage.ManifestState == CommonConstants.ManifestState.INITIATED || _allocationMessage.ManifestState == null) {
					_timeStampSummary.setText("Waiting to Load");
					_arriveAtTerminal.setVisible(true);
				}
			}
		}
	}


	/**
	 * Each stage case changes both the menu and _allocationMessage, which must already be loaded.
	 * Every path, including sign-out, settings and the early exit from finish loading, reaches the
	 * save after the switch.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch(item.getItemId())
		{
			case R.id.finish_unloading:
				_finishUnloading.setVisible(false);

				// The unload finish time is stamped, and saved after the switch, before the user
				// confirms. Cancel leaves both the timestamp and the hidden item in place.
				_allocationMessage.FinishUnloading = new Date();

				DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						switch(which)
						{
							case DialogInterface.BUTTON_POSITIVE:
								Intent intent = new Intent(_context, CompleteRunActivity.class);
								intent.putExtra("AllocationId", _allocationMessage.RemoteId);
								WymapRunActivity.this.startActivity(intent);

								break;

							case DialogInterface.BUTTON_NEGATIVE:
								break;
						}
					}
				};

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("Confirm all Air Waybills entered?").setPositiveButton("Confirm", dialogClickListener).setNegativeButton("Cancel", dialogClickListener).show();
				break;
			case R.id.sign_out:
				Intent logout = new Intent(this, FullscreenSignoutActivity.class);
				WymapRunActivity.this.startActivity(logout);
				break;
			// Marks arrival at the customer, removes the manifests for this allocation, sends the
			// transcript, refreshes the line and then opens CompleteRunActivity for the run.
			case R.id.arrive_at_customer:
				_allocationMessage.ManifestState = CommonConstants.ManifestState.IMPORT_ARRIVED_AT_CUSTOMER;
				_allocationMessage.ArrivedAtCustomer = new Date();
				AllocationManifestManager.removeManifestsByAllocationId(_allocationMessage.RemoteId);

				JsonAllocationTranscriptBuilder.SendTranscriptWithManifestPreview(_allocationMessage.RemoteId, "import-run", "arrived-at-customer", _allocationMessage.ArrivedAtCustomer, SessionManager.getInstance().getActiveEmployee().getName());

				SetTimeStampSummary();
				Intent intentCL = new Intent(this, CompleteRunActivity.class);
				intentCL.putExtra("AllocationId", _allocationMessage.get_remoteId());
				WymapRunActivity.this.startActivity(intentCL);
				break;
			case R.id.finish_loading:
				// Fetched once and reused both for the worked-on check and for processing the
				// items further down.
				ArrayList<AvanceMovementMessage> includedAirWaybills = AllocationManifestManager.fetchManifestIncludedMovements(_allocationMessage.RemoteId);

				// When any included air waybill has not been worked on, the toast is shown and the
				// switch is left with the state unchanged; the save after the switch still runs.
				if(!AllocationControlManager.CheckAllAirWaybillsHaveBeenWorkedOn(includedAirWaybills)) {
					ToastHelper.displayWymapToast(this, "There is still an air waybill that needs to be worked on / loaded.", Toast.LENGTH_LONG);
					break;
				}

				// The list adapter gets the new state directly, because the fragment's adapter was
				// built with the state from load time.
				_airWaybillsFragment.UpdateAWBAdapterManifestState(CommonConstants.ManifestState.IMPORT_FINISHED_LOADING);

				_excludedAirWaybills.setVisible(true);
				_finishLoading.setVisible(false);
				_arriveAtCustomer.setVisible(true);
				_allocationMessage.ManifestState = CommonConstants.ManifestState.IMPORT_FINISHED_LOADING;
				_allocationMessage.FinishLoadingAt = new Date();

				JsonAllocationTranscriptBuilder.SendTranscriptWithManifestPreview(_allocationMessage.RemoteId, "import-run", "finished-loading", _allocationMessage.FinishLoadingAt, SessionManager.getInstance().getActiveEmployee().getName());

				// Uses the finish time as the start time only when the start-loading item never
				// stamped one.
				setStartLoadingAt(_allocationMessage.FinishLoadingAt);

				if(includedAirWaybills.size() > 0) {
					// ProcessIncludedManifestItems returns the message that replaces
					// _allocationMessage. The transcript and the later steps use the returned
					// message.
					_allocationMessage = AllocationManifestManager.ProcessIncludedManifestItems(_context, _wymapAllocation, _allocationMessage, includedAirWaybills);
					boolean transcriptSentSuccessfully = JsonAllocationTranscriptBuilder.SendAllocationTranscript(_context, true, _allocationMessage,"","", null);

					if(!transcriptSentSuccessfully){
						ToastHelper.displayWymapToast(this, "An error occured - the job wasn't picked up in Avance", Toast.LENGTH_LONG);
					} else {
						// Only after the transcript succeeds is work started for the first work
						// message and every movement in it marked picked up.
						JsonAllocationTranscriptBuilder.SendTranscriptStartingWorkAsDirected(_allocationMessage.RemoteId, _allocationMessage.get_avanceWorkMessages().get(0).ServerId, _allocationMessage.CreatorId);

						//change state of all the included jobs to picked up
						StringBuilder scannableIdentifiers = new StringBuilder();

						for(AvanceMovementMessage mv: _allocationMessage.AvanceWorkMessages.get(0).AvanceMovementMessages){
							mv.State = CommonConstants.MovementState.PICKED_UP;
							scannableIdentifiers.append(mv.TrackingIdentifier).append(",");
						}

						// Tracking identifiers are appended to any existing scannable identifier.
						// With "X0" stored and movements X1 and X2, the result is "X0,X1,X2,".
						if(_wymapAllocation.getScannableIdentifier() != null && _wymapAllocation.getScannableIdentifier().length() > 0)
						{
							String airwaybills = _wymapAllocation.getScannableIdentifier();
							_wymapAllocation.setScannableIdentifier(airwaybills + "," + scannableIdentifiers);
						}
						else {
							_wymapAllocation.setScannableIdentifier(scannableIdentifiers.toString());
						}

						AllocationCollectionManager.SaveAllocationMessageToDatabase(_wymapAllocation, _allocationMessage);

						Intent startIntent = new Intent(_context, MainActivity.class);
						WymapRunActivity.this.startActivity(startIntent);
						// Saves, opens MainActivity and leaves the switch, so the navigation below
						// is skipped. A failed transcript or an empty manifest reaches that
						// navigation instead.
						break;
					}
				}
				else
				{
					ToastHelper.displayWymapToast(this, "There are no air waybills included in this run.", Toast.LENGTH_LONG);
				}

				Intent startIntent = new Intent(_context, MainActivity.class);
				WymapRunActivity.this.startActivity(startIntent);
				break;
			case R.id.start_loading:
				_startLoading.setVisible(false);
				_finishLoading.setVisible(true);
				// Only stamps the start time; the manifest state is left as it is.
				_allocationMessage.StartLoadingAt = new Date();
				SetTimeStampSummary();
				break;
			case R.id.hide_excluded_air_waybills:
				// The event goes to every observer registered with EnvoyApplication, which
				// includes the fragment's adapter, with "exclude" when hiding pool jobs and
				// "update" when showing them.
				_hidePoolJobs = !_hidePoolJobs;
				if(_hidePoolJobs) {
					EnvoyApplication.postDatabaseEvent("AllocationManifest", "exclude");
					_excludedAirWaybills.setTitle("show pool jobs");
				}else {
					EnvoyApplication.postDatabaseEvent("AllocationManifest", "update");
					_excludedAirWaybills.setTitle("hide pool jobs");
				}
				break;
			case R.id.start_unloading:
				_startUnloading.setVisible(false);
				_finishUnloading.setVisible(true);
				_allocationMessage.StartUnloading = new Date();
				SetTimeStampSummary();
				break;
			case R.id.lodge_air_waybills:
				// Lodging needs at least one included manifest item. The three transcripts share
				// one LodgedAt time, and only the last one carries the included movements.
				if(AllocationManifestManager.ManifestHasItemsIncluded(_allocationMessage.RemoteId)) {
					_lodgeAirWaybills.setVisible(false);
					_finishLoading.setVisible(true);
					_allocationMessage.ManifestState = CommonConstants.ManifestState.IMPORT_AIRWAYBILLS_LODGED;
					_allocationMessage.LodgedAt = new Date();

					ArrayList<AvanceMovementMessage> includedMovements = AllocationManifestManager.fetchManifestIncludedMovements(_allocationMessage.RemoteId);

					JsonAllocationTranscriptBuilder.SendTranscriptWithManifestPreview(_allocationMessage.RemoteId, "import-run", "ready-to-load", _allocationMessage.LodgedAt, SessionManager.getInstance().getActiveEmployee().getName());
					JsonAllocationTranscriptBuilder.SendTranscriptWithManifestPreview(_allocationMessage.RemoteId, "import-run", "lodged", _allocationMessage.LodgedAt, SessionManager.getInstance().getActiveEmployee().getName());
					JsonAllocationTranscriptBuilder.SendTranscriptWithManifestPreview(_allocationMessage.RemoteId, "import-run", "lodged-awb", _allocationMessage.LodgedAt, includedMovements);
				}
				else
				{
					ToastHelper.displayWymapToast(this, "There are no air waybills included in this run.", Toast.LENGTH_LONG);
				}

				SetTimeStampSummary();

				// Runs whether or not lodging succeeded, so each lodge attempt flips pool-job
				// visibility. For example, false becomes true and posts "exclude".
				_hidePoolJobs = !_hidePoolJobs;
				if(_hidePoolJobs) {
					EnvoyApplication.postDatabaseEvent("AllocationManifest", "exclude");
					_excludedAirWaybills.setTitle("show pool jobs");
				}else {
					EnvoyApplication.postDatabaseEvent("AllocationManifest", "update");
					_excludedAirWaybills.setTitle("hide pool jobs");
				}
				break;
			case R.id.arrive_at_terminal:
				_excludedAirWaybills.setVisible(true);
				_arriveAtTerminal.setVisible(false);
				_lodgeAirWaybills.setVisible(true);

				// Moving to IMPORT_ARRIVED_AT_TERMINAL is what onClickAddAirWaybill and
				// onItemClick later require before they open the air waybill dialog.
				_allocationMessage.ManifestState = CommonConstants.ManifestState.IMPORT_ARRIVED_AT_TERMINAL;
				_allocationMessage.ArrivedAtCTO = new Date();

				JsonAllocationTranscriptBuilder.SendTranscriptWithManifestPreview(_allocationMessage.RemoteId, "import-run", "arrived-at-terminal", _allocationMessage.ArrivedAtCTO, SessionManager.getInstance().getActiveEmployee().getName());

				SetTimeStampSummary();
				break;
			case R.id.action_settings:
				Intent intentSettings = new Intent(this, TabsViewPagerFragmentActivity.class);
				WymapRunActivity.this.startActivity(intentSettings);
				break;
			// Any other id, including the Up button enabled in onCreateOptionsMenu, returns to
			// MainActivity.
			default:
				Intent intentDefault = new Intent(this, MainActivity.class);
				WymapRunActivity.this.startActivity(intentDefault);
				break;
		}

		// Persists the allocation after every menu action, so the menu changes and timestamps
		// survive the reload on the next resume.
		AllocationCollectionManager.SaveAllocationMessageToDatabase(_wymapAllocation, _allocationMessage);

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Fills StartLoadingAt only when it is still null, so a time stamped by the start-loading item
	 * is kept, and saves only in that case.
	 */
	public void setStartLoadingAt(Date date)
	{
		if((_allocationMessage.StartLoadingAt == null))
		{
			Log.i(_logTag, "setStartLoadingAt: Started Loading at is set");
			_allocationMessage.StartLoadingAt = date;
			AllocationCollectionManager.SaveAllocationMessageToDatabase(_wymapAllocation, _allocationMessage);
		}
	}

	public void onRemoveAWBLongClick(Integer itemId, String awbNo)
	{
		// On a successful removal it records a booking form note and posts "update" so the list
		// refreshes. The log line reads the first work message, so at least one must exist.
		if(AllocationControlManager.removeAWBByTrackingIdentifier(_wymapAllocation, _allocationMessage, itemId)) {
			JsonAllocationTranscriptBuilder.SendBookingFormNote(_allocationId, "Removed duplicate AWB["+ awbNo +"] from the run.");
			EnvoyApplication.postDatabaseEvent("AllocationManifest", "update");
		}
		Log.i(_logTag, "onRemoveAWBLongClick: Size = " + _allocationMessage.AvanceWorkMessages.get(0).AvanceMovementMessages.size());
	}

	public void onClickAddAirWaybill(View view)
	{
		// Allowed only from IMPORT_ARRIVED_AT_TERMINAL up to, but not including,
		// IMPORT_FINISHED_LOADING. IMPORT_AIRWAYBILLS_LODGED opens the dialog;
		// IMPORT_FINISHED_LOADING and INITIATED each show their own toast. The dialog id is 0.
		if(CommonConstants.ManifestState.getManifestStateEnumValue(_allocationMessage.ManifestState) >= CommonConstants.ManifestState.getManifestStateEnumValue(CommonConstants.ManifestState.IMPORT_ARRIVED_AT_TERMINAL))
		{
			if(CommonConstants.ManifestState.getManifestStateEnumValue(_allocationMessage.ManifestState) < CommonConstants.ManifestState.getManifestStateEnumValue(CommonConstants.ManifestState.IMPORT_FINISHED_LOADING))
			{
				showDialog(0);
			}
			else
			{
				ToastHelper.displayWymapToast(_context, "This run has finished loading - create a new run to add more air waybills.", Toast.LENGTH_SHORT);
			}
		}
		else
		{
			ToastHelper.displayWymapToast(_context, "You must arrive at the terminal before being able to add a job.", Toast.LENGTH_SHORT);
		}
	}

	public void onItemClick(int position, AvanceConsignmentItemMessage selectedConsignmentItem)
	{
		// Stored so onCreateDialog can read it. showDialog calls onCreateDialog before it returns,
		// so the reset at the end of this method comes after the dialog has been built.
		_selectedConsignmentItem = selectedConsignmentItem;

		if(_allocationMessage == null){
			// The allocation may have been cleared by onPause; it is reloaded using the id
			// published in the globals.
			loadAllocation(WymapConstants.CurrentlySelectedAllocationId);
		}
		if(CommonConstants.ManifestState.getManifestStateEnumValue(_allocationMessage.ManifestState) >= CommonConstants.ManifestState.getManifestStateEnumValue(CommonConstants.ManifestState.IMPORT_ARRIVED_AT_TERMINAL))
		{
			// The list position is used as the dialog id and passed on to WorkOnAirWaybillDialog.
			showDialog(position);
		}
		else
		{
			ToastHelper.displayWymapToast(_context, "You must arrive at the terminal before being able to add an AWB.", Toast.LENGTH_SHORT);
		}

		_selectedConsignmentItem = null;
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		// Builds and shows WorkOnAirWaybillDialog itself and returns null, so the framework keeps
		// no managed dialog for the id and this method runs again on every showDialog. From
		// IMPORT_FINISHED_LOADING onward only the toast is shown.
		if(_allocationMessage == null){
			loadAllocation(WymapConstants.CurrentlySelectedAllocationId);
		}

		if(_allocationMessage != null)
		{
			if(CommonConstants.ManifestState.getManifestStateEnumValue(_allocationMessage.ManifestState) >= CommonConstants.ManifestState.getManifestStateEnumValue(CommonConstants.ManifestState.IMPORT_FINISHED_LOADING))
			{
				ToastHelper.displayWymapToast(_context, "This run has finished loading - create a new run to add more air waybills.", Toast.LENGTH_SHORT);
			}
			else {
				WorkOnAirWaybillDialog dialog = new WorkOnAirWaybillDialog(this, id, _allocationMessage.get_remoteId(), _allocationMessage.RemoteJobNumber, _allocationMessage.ManifestState, _allocationMessage.Type, _selectedConsignmentItem, _hidePoolJobs);
				dialog.show();
			}
		}
		return null;
	}

	/**
	 * Acts only on WymapAllocation events tagged with both "deallocated-job" and
	 * "current-allocation-possibly-onscreen". Continue returns to MainActivity, and if the dialog
	 * cannot be built it goes there directly.
	 */
	@Override
	public void onDatabaseEvent(String eventClass, Set<String> context)
	{
		if(eventClass.equals("WymapAllocation"))
		{
			if(context.contains("deallocated-job") && context.contains("current-allocation-possibly-onscreen"))
			{
				if(_context == null)
				{
					_context = this;
				}

				DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						switch (which)
						{
							case DialogInterface.BUTTON_POSITIVE:
								Intent intentDefault = new Intent(_context, MainActivity.class);
								WymapRunActivity.this.startActivity(intentDefault);
								break;
						}

					}
				};

				try
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setMessage("This run has been deallocated").setPositiveButton("Continue", dialogClickListener).show();
				}
				catch(Exception e)
				{
					startActivity(new Intent(this, MainActivity.class));
				}
			}
		}
	}

	/**
	 * Static so the framework can recreate it without an outer instance. Its adapter reads the
	 * selection globals when the view is created, and it observes database events from view
	 * creation until onStop.
	 */
	public static class AirWaybillsFragment extends ListFragment
	{
		private AirWaybillAdapter _awbAdapter;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
		{
			View awbView = inflater.inflate(R.layout.fragment_wymap_run, container, false);

			/*
			  The adapter reads the currently selected allocation from the global state in
			  'WymapConstants' and listens for database events to refresh its list.
             */
			_awbAdapter = new AirWaybillAdapter(this.getActivity(), WymapConstants.CurrentlySelectedAllocationId, WymapConstants.CurrentlyCanAddPoolJobs, WymapConstants.CurrentlySelectedAllocationType, WymapConstants.CurrentlySelectedManifestState);

			EnvoyApplication.addDatabaseObserver(_awbAdapter);
			setListAdapter(_awbAdapter);

			return awbView;
		}

		/**
		 * Private but reachable from the outer activity. It does nothing before onCreateView has
		 * built the adapter.
		 */
		private void UpdateAWBAdapterManifestState(CommonConstants.ManifestState importFinishedLoading)
		{
			if(_awbAdapter != null)
				_awbAdapter.setManifestState(importFinishedLoading);
		}


		@Override
		public void onStop()
		{
			super.onStop();

			EnvoyApplication.removeDatabaseObserver(_awbAdapter);
		}
	}
}
