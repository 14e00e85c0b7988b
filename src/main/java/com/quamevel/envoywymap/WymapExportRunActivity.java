/*
 * Shows one export run allocation and moves it through its manifest states. On each resume it
 * re-inflates the layout, loads the allocation by the network id from the "AllocationId" extra
 * while holding the database lock, and hosts an air waybill fragment. The options menu steps the
 * run through start loading, finish loading, arrive at terminal, lodge, and start and finish
 * unloading. Each step stamps a time on the allocation message, may send transcripts, and ends
 * with the message being saved. The activity observes database events only while resumed, clears
 * its view and allocation references in onPause, and leaves for the main screen when told its job
 * was deallocated.
 */
package com.quamevel.envoywymap;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;

import com.quamevel.constants.CommonConstants;
import com.quamevel.constants.WymapConstants;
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

public class WymapExportRunActivity extends AppCompatActivity implements DatabaseObserver
{
    private static final String _logTag = "EXPORT RUN ACTIVITY";
    /**
     * Set in onStart and again in onDatabaseEvent; the dialog listeners and the lodge flow use it
     * as their context.
     */
    private Context _context;
    /**
     * Network id read from the "AllocationId" extra; it is also published as
     * WymapConstants.CurrentlySelectedAllocationId for other screens.
     */
    private int _allocationId;

    /**
     * Cleared in onPause, so setupExportActivity builds a new fragment on every resume as long as
     * an allocation message was loaded.
     */
    private WymapRunActivity.AirWaybillsFragment _airWaybillsFragment;
    private TextView _timeStampSummary, _ctoSummaryLabel, _ctoNameLabel;
    /**
     * Database record for the run; menu handlers save changes through it together with
     * _allocationMessage.
     */
    private WymapAllocation _wymapAllocation;
    /**
     * Working copy of the run that every menu handler edits; null until an allocation is found,
     * and cleared again on each pause.
     */
    private AvanceAllocationMessage _allocationMessage;

    /**
     * Non-null only while onItemClick is inside showDialog, so onCreateDialog can hand it to the
     * air waybill dialog; the add-air-waybill path passes null.
     */
    private AvanceConsignmentItemMessage _selectedConsignmentItem;

    // Allow search from keyboard
    private SearchView _mSearchView;

    /**
     * Assigned in onCreateOptionsMenu and null before the menu exists; SetMainMenuOptions and the
     * item handlers toggle their visibility to show only the next allowed step.
     */
    private MenuItem _message, _lodgeAirWaybills, _arriveAtCustomer, _finishLoading, _arriveAtTerminal,_startLoading, _startUnloading, _finishUnloading,_excludedAirWaybills;

    protected void onStart()
    {
        super.onStart();

        // Set here because onStart runs before onResume, so _context is ready for the dialog
        // listeners that setup may create.
        _context = this;

    }

    @Override
    protected void onPause() {

        super.onPause();
        // Dropping these references forces onResume to reload the allocation from the database
        // instead of showing stale state.
        _timeStampSummary = null;
        _ctoSummaryLabel = null;
        _ctoNameLabel = null;
        _wymapAllocation = null;
        _allocationMessage = null;
        _airWaybillsFragment = null;
        // Pairs with the addDatabaseObserver call in setupExportActivity, so no events arrive
        // while the activity is not resumed.
        EnvoyApplication.removeDatabaseObserver(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // The layout is inflated on every resume, not once in onCreate, so setupExportActivity
        // always looks up views from the newly inflated layout.
        setContentView(R.layout.activity_wymap_run);

        // Check employee is still valid
        if (SessionManager.getInstance().getActiveEmployee() != null && SessionManager.getInstance().IsEmployeeSignedInFromYesterday())
        {
            // The dialog is shown, but setup still runs below; both dialog buttons then leave this
            // screen.
            showLoginRequestDialog("Session Manager", "You are still signed in from yesterday, sign off and on again to continue.");
        }

        setupExportActivity();
    }

    /**
     * OK opens the sign-out screen and Cancel opens FullscreenActivity, so neither button returns
     * to the run; both rely on _context having been set in onStart.
     */
    private void showLoginRequestDialog(String title, String message){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(_context, FullscreenSignoutActivity.class);
                        startActivity(intent);
                        dialog.dismiss();

                    }

                });
        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(_context, FullscreenActivity.class);
                startActivity(intent);
                dialog.dismiss();
            }
        });

        // Showing Alert Message
        alertDialog.create().show();
    }

    /**
     * Loads the allocation, fills the header labels, installs the air waybill fragment, shows the
     * time summary and registers for database events, in that order.
     */
    private void setupExportActivity(){
        _timeStampSummary = (TextView) findViewById(R.id.time_stamp_summary);
        _ctoSummaryLabel = (TextView) findViewById(R.id.cto_summary_label);
        _ctoNameLabel = (TextView) findViewById(R.id.cto_name_label);

        final Bundle extras = getIntent().getExtras();

        if (extras != null) {
            _allocationId= extras.getInt("AllocationId");
            _wymapAllocation = null;
            // The lock is released in finally, so it is freed even when the fetch throws.
            SQLiteDatabase db = EnvoyDatabase.lock();
            try {
                _wymapAllocation = WymapAllocation.fetchWymapAllocationByNetworkId(_allocationId, db);
            } finally
            {
                EnvoyDatabase.release();
            }

            // When no allocation matches the id, _allocationMessage stays null; no fragment is
            // created, and the menu setup skips every state-based item.
            if (_wymapAllocation != null) {

                _allocationMessage = (AvanceAllocationMessage) _wymapAllocation.getData();

                if(!_wymapAllocation.getSeen())
                {
                    // Unseen allocations are marked visible as soon as they are opened.
                    AllocationMessageNotificationManager.getInstance().setAllocationVisibleById(_allocationId);
                }

            }

        } else
        {
            Log.d(_logTag, "Extras was null");
        }

        // The labels are filled only when the run has exactly one work message; with none or
        // several, they keep their layout text.
        if(_allocationMessage != null && _allocationMessage.AvanceWorkMessages.size() == 1){
            _ctoSummaryLabel.setText(_allocationMessage.AvanceWorkMessages.get(0).get_CTOSummary());
            if( _allocationMessage.AvanceWorkMessages.get(0).StartAtWaypoint != null){
                _ctoNameLabel.setText(_allocationMessage.AvanceWorkMessages.get(0).StartAtWaypoint.Description);
            }

        }

        // _airWaybillsFragment is always null after a pause, so this branch runs on every resume
        // that follows onPause.
        if(_airWaybillsFragment == null) {

            if(_allocationMessage != null) {

                WymapConstants.CurrentlySelectedAllocationId = _allocationId;
                WymapConstants.CurrentlySelectedAllocationType = CommonConstants.AllocationType.EXPORTRUN;
                // Pool jobs may be added only while the state's numeric value is below that of
                // EXPORT_AIRWAYBILLS_LODGED; once lodged or later, this becomes false, matching
                // the guard in onClickAddAirWaybill.
                WymapConstants.CurrentlyCanAddPoolJobs = CommonConstants.ManifestState.getManifestStateEnumValue(_allocationMessage.ManifestState)
                        >= CommonConstants.ManifestState.getManifestStateEnumValue(CommonConstants.ManifestState.EXPORT_AIRWAYBILLS_LODGED)
                        ? false : true;

                _airWaybillsFragment = new WymapRunActivity.AirWaybillsFragment();
            }

        }
        if(_airWaybillsFragment != null) {
            // replace, rather than add, keeps repeated resumes from stacking fragments in the
            // container.
            getFragmentManager().beginTransaction().replace(R.id.main_run_container, _airWaybillsFragment).commit();

            // A fragment exists only when a message was loaded, so the summary never runs with a
            // null message here.
            SetTimeStampSummary();
        }

        // Registered on every setup; onPause removes it, which keeps the add and the remove
        // balanced.
        EnvoyApplication.addDatabaseObserver(this);
    }

    /**
     * Builds an HTML line showing times in white for the milestones nearest the current state.
     * Early states list all milestones so far, while later ones show a sliding window of three.
     * For example, at START_UNLOADING it shows arrived at CTO, lodged and started unloading, and
     * drops the loading times. INITIATED, null and other states leave the text unchanged.
     */
    private void SetTimeStampSummary(){
        // 24-hour hours and minutes, e.g. a start at 2:05 pm displays as 14:05.
        Format dateFormat = new SimpleDateFormat("HH:mm");
        if(_allocationMessage.Type == CommonConstants.AllocationType.EXPORTRUN) {
            if (_allocationMessage.ManifestState == CommonConstants.ManifestState.EXPORT_START_LOADING) {
                String loadingStarted = "Started loading <font color=#ffffff>" + dateFormat.format(_allocationMessage.StartLoadingAt) + "</font>";
                _timeStampSummary.setText(Html.fromHtml(loadingStarted));
            } else if (_allocationMessage.ManifestState == CommonConstants.ManifestState.EXPORT_FINISH_LOADING) {
                String loadingStarted = "Started loading <font color=#ffffff>" + dateFormat.format(_allocationMessage.StartLoadingAt) + "</font>";
                loadingStarted += " Finished loading <font color=#ffffff>" + dateFormat.format(_allocationMessage.FinishLoadingAt) + "</font>";
                _timeStampSummary.setText(Html.fromHtml(loadingStarted));
            } else if (_allocationMessage.ManifestState == CommonConstants.ManifestState.EXPORT_ARRIVE_AT_TERMINAL) {

                String loadingStarted = "Started loading <font color=#ffffff>" + dateFormat.format(_allocationMessage.StartLoadingAt) + "</font>";
                loadingStarted += " Finished loading <font color=#ffffff>" + dateFormat.format(_allocationMessage.FinishLoadingAt) + "</font>";
                loadingStarted += " Arrive at CTO <font color=#ffffff>" + dateFormat.format(_allocationMessage.ArrivedAtCTO) + "</font>";
                _timeStampSummary.setText(Html.fromHtml(loadingStarted));

            } else if (_allocationMessage.ManifestState == CommonConstants.ManifestState.EXPORT_AIRWAYBILLS_LODGED) {
                // From this state on, the start loading time is no longer shown, so at most three
                // times appear.
                String loadingStarted = " Finished loading <font color=#ffffff>" + dateFormat.format(_allocationMessage.FinishLoadingAt) + "</font>";
                loadingStarted += " Arrived at CTO <font color=#ffffff>" + dateFormat.format(_allocationMessage.ArrivedAtCTO) + "</font>";
                loadingStarted += " Lodged at <font color=#ffffff>" + dateFormat.format(_allocationMessage.LodgedAt) + "</font>";
                _timeStampSummary.setText(Html.fromHtml(loadingStarted));
            } else if (_allocationMessage.ManifestState == CommonConstants.ManifestState.EXPORT_START_UNLOADING) {
                String loadingStarted = " Arrived at CTO <font color=#ffffff>" + dateFormat.format(_allocationMessage.ArrivedAtCTO) + "</font>";
                loadingStarted += " Lodged at <font color=#ffffff>" + dateFormat.format(_allocationMessage.LodgedAt) + "</font>";
                loadingStarted += " Started unloading <font color=#ffffff>" + dateFormat.format(_allocationMessage.StartUnloading) + "</font>";
                _timeStampSummary.setText(Html.fromHtml(loadingStarted));
            } else if (_allocationMessage.ManifestState == CommonConstants.ManifestState.EXPORT_FINISH_UNLOADING) {
                String loadingStarted = " Lodged at <font color=#ffffff>" + dateFormat.format(_allocationMessage.LodgedAt) + "</font>";
                loadingStarted += " Started unloading <font color=#ffffff>" + dateFormat.format(_allocationMessage.StartUnloading) + "</font>";
                loadingStarted += " Finished unloading <font color=#ffffff>" + dateFormat.format(_allocationMessage.FinishUnloading) + "</font>";
                _timeStampSummary.setText(Html.fromHtml(loadingStarted));
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);

        MenuItem item = menu.findItem(R.id.message);
        // The message item from the shared main menu is not used on this screen.
        item.setVisible(false);

        // Smart Focus - add search view
        MenuItem associations = menu.findItem(R.id.action_search);
        // The search view is the action view of the search item and may be null if the menu
        // resource supplies none.
        _mSearchView = (SearchView) associations.getActionView();

        //associate searchable with SearchView
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

        if (null == _mSearchView)
        {
            Log.d("MainActivity", "NULL VALUE");
        } else
        {
            _mSearchView.setActivated(true);
            _mSearchView.clearFocus();

            // Typed queries go to ExternalSearchViewListener; the number input type below brings
            // up a numeric keyboard.
            _mSearchView.setOnQueryTextListener(new ExternalSearchViewListener(this));
            _mSearchView.setSearchableInfo(searchManager.getSearchableInfo(this.getComponentName()));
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
        // Must run after the items above are looked up, because it changes their visibility
        // directly.
        SetMainMenuOptions();

        final ActionBar actionBar = getSupportActionBar();

        if (actionBar != null)
        {
            // Show the Up button in the action bar.
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        return super.onCreateOptionsMenu(menu);
    }

    // Function to set menu options according to AllocationType and Jobs ManifestState
    private void SetMainMenuOptions()
    {

        // Only makes items visible, apart from three forced hidden; items not named keep their
        // visibility from the menu resource. Each state shows its next action, e.g. START_LOADING
        // shows Finish loading and ARRIVE_AT_TERMINAL shows Lodge. FINISH_UNLOADING shows Finish
        // unloading again, so the user can reopen the completion screen. INITIATED or a null state
        // shows Start loading and sets the summary to "Waiting to Load".
        if(_allocationMessage != null ) {
            if(_allocationMessage.Type == CommonConstants.AllocationType.EXPORTRUN) {
                _excludedAirWaybills.setVisible(false);
                _arriveAtCustomer.setVisible(false);
                _arriveAtTerminal.setVisible(false);


                if (_allocationMessage.ManifestState == CommonConstants.ManifestState.EXPORT_START_LOADING) {
                    _finishLoading.setVisible(true);
                } else if (_allocationMessage.ManifestState == CommonConstants.ManifestState.EXPORT_FINISH_LOADING) {
                    // Arrive at terminal was hidden above, so it reappears only when loading has
                    // finished.
                    _arriveAtTerminal.setVisible(true);
                } else if (_allocationMessage.ManifestState == CommonConstants.ManifestState.EXPORT_ARRIVE_AT_TERMINAL) {
                    _lodgeAirWaybills.setVisible(true);
                } else if (_allocationMessage.ManifestState == CommonConstants.ManifestState.EXPORT_AIRWAYBILLS_LODGED) {
                    _startUnloading.setVisible(true);
                } else if (_allocationMessage.ManifestState == CommonConstants.ManifestState.EXPORT_START_UNLOADING) {
                    _finishUnloading.setVisible(true);
                } else if (_allocationMessage.ManifestState == CommonConstants.ManifestState.EXPORT_FINISH_UNLOADING) {
                    _finishUnloading.setVisible(true);
                } else if(_allocationMessage.ManifestState == CommonConstants.ManifestState.INITIATED || _allocationMessage.ManifestState == null){
                    _timeStampSummary.setText("Waiting to Load");
                    _startLoading.setVisible(true);
                }
            }
        }

    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
        // Handle presses on the action bar items
        switch (item.getItemId())
        {
            case R.id.action_settings:
            {
                // Settings
                Intent i;
                i = new Intent(this, TabsViewPagerFragmentActivity.class);
                startActivity(i);

                break;
            }
            case R.id.sign_out:
            {
                final Intent myIntent = new Intent(this, FullscreenSignoutActivity.class);
                startActivity(myIntent);
                break;
            }
            case R.id.arrive_at_terminal:
            {

                _arriveAtTerminal.setVisible(false);
                _lodgeAirWaybills.setVisible(true);

                _allocationMessage.ArrivedAtCTO = new Date();
                _allocationMessage.ManifestState = CommonConstants.ManifestState.EXPORT_ARRIVE_AT_TERMINAL;
                // The transcript carries the active employee's name and the arrival time that was
                // just set.
                JsonAllocationTranscriptBuilder.SendTranscriptWithManifestPreview(_allocationMessage.RemoteId, "export-run", "arrived-at-terminal",_allocationMessage.ArrivedAtCTO, SessionManager.getInstance().getActiveEmployee().getName());
                SetTimeStampSummary();

               break;
            }
            case R.id.start_loading:
            {

                _startLoading.setVisible(false);
                _finishLoading.setVisible(true);
                // No transcript is sent here; this time is sent later, in the lodge case, as the
                // "loading" transcript.
                _allocationMessage.StartLoadingAt = new Date();
                _allocationMessage.ManifestState = CommonConstants.ManifestState.EXPORT_START_LOADING;
                SetTimeStampSummary();

                break;
            }
            case R.id.start_unloading:
            {

                _startUnloading.setVisible(false);
                _finishUnloading.setVisible(true);
                _allocationMessage.StartUnloading = new Date();
                _allocationMessage.ManifestState = CommonConstants.ManifestState.EXPORT_START_UNLOADING;

                JsonAllocationTranscriptBuilder.SendTranscriptWithManifestPreview(_allocationMessage.RemoteId, "export-run", "started-unloading",_allocationMessage.StartUnloading, SessionManager.getInstance().getActiveEmployee().getName());
                SetTimeStampSummary();

                break;
            }
            case R.id.finish_loading:
            {

                _finishLoading.setVisible(false);
                _arriveAtTerminal.setVisible(true);
                _allocationMessage.FinishLoadingAt = new Date();
                _allocationMessage.ManifestState = CommonConstants.ManifestState.EXPORT_FINISH_LOADING;
                SetTimeStampSummary();
                // Notifies database observers that the manifest changed once loading has finished.
                EnvoyApplication.postDatabaseEvent("AllocationManifest", "insert", "unseen-subset-changed");

                break;
            }
            case R.id.lodge_air_waybills:
            {

                //**************** COMPLETE JOB ********************/

                ArrayList<AvanceMovementMessage> incl = AllocationManifestManager.fetchManifestIncludedMovements(_allocationMessage.RemoteId);


                // On either refusal, the state and menu stay unchanged, although the save after
                // the switch still runs.
                if(incl.size() == 0){
                    ToastHelper.displayWymapToast(this,"Air Waybills need to be entered before lodging.", Toast.LENGTH_SHORT);
                }else if(!AllocationControlManager.CheckAllAirWaybillsHaveBeenWorkedOn(incl)){
                    ToastHelper.displayWymapToast(this,"There is still an air waybill that need to be worked on / loaded.", Toast.LENGTH_LONG);
                }else {
                    _lodgeAirWaybills.setVisible(false);
                    _startUnloading.setVisible(true);
                    _allocationMessage.LodgedAt = new Date();
                    _allocationMessage.ManifestState = CommonConstants.ManifestState.EXPORT_AIRWAYBILLS_LODGED;
                    SetTimeStampSummary();

                    // Four transcripts replay the run's milestones in order with the included
                    // movements: CreatedAt as ready-to-load, then the loading, loaded and lodged
                    // times.
                    JsonAllocationTranscriptBuilder.SendTranscriptWithManifestPreview(_allocationMessage.RemoteId, "export-run", "ready-to-load", _allocationMessage.CreatedAt, incl);
                    JsonAllocationTranscriptBuilder.SendTranscriptWithManifestPreview(_allocationMessage.RemoteId, "export-run", "loading", _allocationMessage.StartLoadingAt, incl);
                    JsonAllocationTranscriptBuilder.SendTranscriptWithManifestPreview(_allocationMessage.RemoteId, "export-run", "loaded", _allocationMessage.FinishLoadingAt, incl);
                    JsonAllocationTranscriptBuilder.SendTranscriptWithManifestPreview(_allocationMessage.RemoteId, "export-run", "lodged", _allocationMessage.LodgedAt, incl);

                    if(incl.size() > 0) {

                        // The processed message replaces the field, so the transcript, the
                        // movement updates and the final save all use the returned object.
                        _allocationMessage = AllocationManifestManager.ProcessIncludedManifestItems(
                                _context,
                                _wymapAllocation,
                                _allocationMessage,
                                incl
                        );

                        // Transmit the processed job
                        boolean statedSuccessfully = JsonAllocationTranscriptBuilder.SendAllocationTranscript(
                                _context,
                                true,
                                _allocationMessage,
                                "",
                                "",
                                null);

                        // On failure, the movements are not marked picked up and the inner save is
                        // skipped; the state has already moved to lodged, and the save after the
                        // switch persists it.
                        if(!statedSuccessfully){
                            ToastHelper.displayWymapToast(
                                    this,
                                    "An error occured - the job wasn't picked up in Avance",
                                    Toast.LENGTH_LONG
                            );
                        }else{
                            // Uses the ServerId of the first work message, which the loop below
                            // also depends on.
                            JsonAllocationTranscriptBuilder.SendTranscriptStartingWorkAsDirected(
                                    _allocationMessage.RemoteId,
                                    _allocationMessage.get_avanceWorkMessages().get(0).ServerId,
                                    _allocationMessage.CreatorId
                            );

                            StringBuilder ai = new StringBuilder();

                            // Marks each movement of the first work message PICKED_UP and collects
                            // its tracking identifier followed by a comma; e.g. A1 and B2 give
                            // "A1,B2,".
                            for (AvanceMovementMessage avanceMovementMessage : _allocationMessage.AvanceWorkMessages.get(0).AvanceMovementMessages) {
                                avanceMovementMessage.State = CommonConstants.MovementState.PICKED_UP;
                                ai.append(avanceMovementMessage.TrackingIdentifier).append(",");
                            } // end foreach avance movement message

                            // New identifiers are appended after a comma; e.g. an existing "X"
                            // plus "A1,B2," becomes "X,A1,B2,". Null or empty values are replaced
                            // outright.
                            if (_wymapAllocation.getScannableIdentifier() != null &&
                                    _wymapAllocation.getScannableIdentifier().length() > 0) {
                                _wymapAllocation.setScannableIdentifier(
                                        (_wymapAllocation.getScannableIdentifier() + "," + ai));
                            } else {
                                _wymapAllocation.setScannableIdentifier(ai.toString());
                            }

                            // save AWB changes (states, scannables to database)
                            AllocationCollectionManager.SaveAllocationMessageToDatabase(_wymapAllocation, _allocationMessage);

                            // Tells observers that the allocation list changed after a successful
                            // lodge.
                            EnvoyApplication.postDatabaseEvent("WymapAllocation", "insert", "unseen-subset-changed");
                        } // done processing
                    } // done job

                    //*************** END COMPLETE JOB *************/

                    EnvoyApplication.postDatabaseEvent("AllocationManifest", "update");
                }

                break;
            }
            case R.id.finish_unloading:
            {

                _finishUnloading.setVisible(false);

                // The time and transcript are sent only on the first press; once in
                // FINISH_UNLOADING, the reshown item just reopens the completion screen.
                if(_allocationMessage.ManifestState != CommonConstants.ManifestState.EXPORT_FINISH_UNLOADING) {

                    _allocationMessage.FinishUnloading = new Date();
                    _allocationMessage.ManifestState = CommonConstants.ManifestState.EXPORT_FINISH_UNLOADING;
                    JsonAllocationTranscriptBuilder.SendTranscriptWithManifestPreview(_allocationMessage.RemoteId, "export-run", "finished-unloading",_allocationMessage.FinishUnloading, SessionManager.getInstance().getActiveEmployee().getName());
                }

                Intent intent = new Intent(_context, CompleteRunActivity.class);
                // The completion screen receives the message's RemoteId under the same
                // "AllocationId" key this activity reads.
                intent.putExtra("AllocationId", _allocationMessage.RemoteId);
                startActivity(intent);

                break;
            }
            // Any item without its own case, such as the Up button, goes to MainActivity.
            default:

                Intent myIntent = new Intent(this, MainActivity.class);
                startActivity(myIntent);

                break;
        }

        // Runs after every menu choice, including refused lodge attempts, settings and sign out,
        // so in-memory edits are always written back.
        AllocationCollectionManager.SaveAllocationMessageToDatabase(_wymapAllocation, _allocationMessage);

        return super.onOptionsItemSelected(item);
    }

    /**
     * Air waybills can be added only while the state's numeric value is below that of
     * EXPORT_AIRWAYBILLS_LODGED; otherwise dialog id 0 is requested, with no selected consignment
     * item.
     */
    public void onClickAddAirWaybill(View view)
    {
        if(CommonConstants.ManifestState.getManifestStateEnumValue(_allocationMessage.ManifestState) >= CommonConstants.ManifestState.getManifestStateEnumValue(CommonConstants.ManifestState.EXPORT_AIRWAYBILLS_LODGED)) {
            ToastHelper.displayWymapToast(_context, "This run has already been lodged - create a new run to add more air waybills.", Toast.LENGTH_SHORT);
        }else{
            showDialog(0);
        }


    }

    public void onItemClick(int selectedDialog, AvanceConsignmentItemMessage consignmentItem)
    {
        // Set the consignment item so dialog has access to it
        _selectedConsignmentItem = consignmentItem;
        // onCreateDialog reads _selectedConsignmentItem during this call; it is cleared straight
        // after so later dialog requests do not reuse it.
        showDialog(selectedDialog);
        _selectedConsignmentItem = null;
    }

    @Override
    protected Dialog onCreateDialog(int id)
    {
        if(_allocationMessage != null) {
            // The requested id, the run's identifiers and state, and the selected item, which may
            // be null, are all passed through to the dialog.
            WorkOnAirWaybillDialog _workOnAirWaybill = new WorkOnAirWaybillDialog(this, id, _allocationMessage.get_remoteId(), _allocationMessage.RemoteJobNumber, _allocationMessage.ManifestState, _allocationMessage.Type, _selectedConsignmentItem, false);
            _workOnAirWaybill.show();
        }
        // The dialog is shown directly rather than managed by the activity
        return null;
    }

    @Override
    public void onDatabaseEvent(String entity, Set<String> tags) {
        // Reacts only to a WymapAllocation event tagged both deallocated-job and
        // current-allocation-possibly-onscreen; all other events are ignored.
        if (entity.equals("WymapAllocation") &&(tags.contains("deallocated-job") && tags.contains("current-allocation-possibly-onscreen"))) {
            // Points the dialog builder and its listener at this activity.
            _context = this;
            try {
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            // Only Continue is handled, so the dialog's only action is to go to
                            // MainActivity.
                            case Dialog.BUTTON_POSITIVE:
                                Intent i = new Intent(_context, MainActivity.class);
                                WymapExportRunActivity.this.startActivity(i);
                                break;
                        }
                    }
                };
                AlertDialog.Builder builder = new AlertDialog.Builder(_context);
                builder.setMessage("This run has been deallocated").setPositiveButton("Continue", dialogClickListener)
                        .show();
            }catch(Exception ex){
                // If building or showing the dialog throws, the user is sent to MainActivity
                // straight away.
                Intent i = new Intent(this, MainActivity.class);
                startActivity(i);
            }
        }
    }
}
