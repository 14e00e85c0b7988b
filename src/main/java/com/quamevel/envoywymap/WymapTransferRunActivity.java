/*
 * Shows one transfer-run allocation as a list of ULD numbers and moves its manifest through its
 * stages from the options menu: waiting, arrived at terminal, lodged, finished loading and arrived
 * at customer. onResume reloads the allocation by the network id in the intent extras, sets the
 * shared WymapConstants fields that the list fragment reads, and registers for database events.
 * onPause clears those references and unregisters. Each stage action stamps a time on the
 * allocation message and sends a transcript, and every menu selection ends by saving the message.
 * The menu item fields are filled only by onCreateOptionsMenu, and the stage handlers rely on
 * them.
 */
package com.quamevel.envoywymap;

import android.app.AlertDialog;
import android.app.Dialog;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Set;

/**
 * Receives database events through DatabaseObserver so it can react when the run on screen is
 * deallocated.
 */
public class WymapTransferRunActivity extends AppCompatActivity implements DatabaseObserver {

    private static final String _logTag = "TRANSFER RUN ACTIVITY";

    private SearchView _mSearchView;
    /**
     * Network id read from the "AllocationId" extra; used for the database lookup, the shared
     * selection and booking-form notes.
     */
    private int _allocationId;
    /**
     * Stored allocation row; it is null after onPause until setupWymapRunActivity reloads it. It
     * is saved together with _allocationMessage at the end of every menu action.
     */
    private WymapAllocation _wymapAllocation;
    /**
     * Payload of _wymapAllocation, cast to a message. The menu handlers change its state and
     * timestamps in memory and rely on the save at the end of onOptionsItemSelected to persist
     * them.
     */
    private AvanceAllocationMessage _allocationMessage;
    /**
     * Non-null only while onItemClick runs, so that the onCreateDialog call it triggers can hand
     * the clicked item to the dialog.
     */
    private AvanceConsignmentItemMessage _selectedConsignmentItem;
    private MenuItem _message;
    private TextView _timeStampSummary;
    private TextView _ctoSummaryLabel;
    private TextView _ctoNameLabel;
    /**
     * Built again on each resume, because onPause nulls it and setup creates it only when it is
     * null.
     */
    private AirWaybillsFragment _airWaybillsFragment;
    private MenuItem _excludedAirWaybills;
    private MenuItem _chatMessenger;
    private Context _context;
    /**
     * Toggled by the pool-jobs menu item. It picks the "exclude" or "update" manifest event and is
     * passed into the work dialog.
     */
    private boolean _hidePoolJobs = false;
    private MenuItem _arriveAtCustomer;
    private MenuItem _lodgeAirWaybills;
    private MenuItem _arriveAtTerminal;
    private MenuItem _finishLoading;
    private MenuItem _startLoading;
    private MenuItem _finishUnloading;
    private MenuItem _startUnloading;

    @Override
    protected void onStart() {
        super.onStart();

        // _context is set here, before onResume, so the sign-out fallback and the dialog listeners
        // built later already have a context.
        _context = this;
    }

    @Override
    protected void onCreate (Bundle savedInstances) {
        super.onCreate (savedInstances);
    }

    @Override
    protected void onPause () {
        super.onPause ();

        // Drops the loaded allocation and the fragment so the next onResume reads fresh data from
        // the database.
        _wymapAllocation = null;
        _allocationMessage = null;
        _selectedConsignmentItem = null;
        _airWaybillsFragment = null;

        // Pairs with the addDatabaseObserver call at the end of setup, so no events arrive while
        // the screen is paused.
        EnvoyApplication.removeDatabaseObserver (this);
    }

    @Override
    protected void onResume () {
        super.onResume ();

        // The layout is set again on every resume, which is why setup looks up its text views
        // again each time.
        setContentView (R.layout.activity_wymap_run);

        if (SessionManager.getInstance().getActiveEmployee () != null) {

            // The stale-session check only warns. setupWymapRunActivity still runs below whatever
            // the user picks.
            if (SessionManager.getInstance().IsEmployeeSignedInFromYesterday()) {

                try {
                    showLoginRequestDialog ("Session Manager", "You are still signed in from yesterday, sign off and on again to continue.");
                }
                catch (Exception ex) {

                    // If the warning dialog cannot be built or shown, the code goes straight to
                    // the sign-out screen.
                    Intent i = new Intent (_context, FullscreenSignoutActivity.class);
                    startActivity (i);
                }
            }
        }

        setupWymapRunActivity ();
    }

    /**
     * OK leads to the sign-out screen and Cancel to FullscreenActivity. Neither choice finishes
     * this activity, so it stays on the back stack.
     */
    private void showLoginRequestDialog (String title, String message) {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder (this);

        alertDialogBuilder.setTitle (title);
        alertDialogBuilder.setMessage (message);

        alertDialogBuilder.setPositiveButton ("OK", new DialogInterface.OnClickListener() {

            public void onClick (DialogInterface dialog, int id) {

                Intent i = new Intent (_context, FullscreenSignoutActivity.class);
                startActivity (i);

                dialog.dismiss();
            }
        });

        alertDialogBuilder.setNegativeButton ("Cancel", new DialogInterface.OnClickListener () {

            public void onClick (DialogInterface dialog, int id) {

                Intent i = new Intent (_context, FullscreenActivity.class);
                startActivity (i);

                dialog.dismiss ();
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create ();

        alertDialog.show();
    }

    /**
     * Loads the allocation, fills the header labels, publishes the selection for the fragment,
     * shows the list and registers for database events.
     */
    private void setupWymapRunActivity () {

        _timeStampSummary = (TextView) findViewById (R.id.time_stamp_summary);
        _ctoSummaryLabel = (TextView) findViewById (R.id.cto_summary_label);
        _ctoNameLabel = (TextView) findViewById (R.id.cto_name_label);

        Bundle extras = getIntent ().getExtras ();

        if (extras != null) {

            _allocationId = extras.getInt ("AllocationId");
            _wymapAllocation = null;

            // The fetch runs under the database lock. The finally block releases it even if the
            // lookup throws.
            SQLiteDatabase db = EnvoyDatabase.lock ();

            try {

                _wymapAllocation = WymapAllocation.fetchWymapAllocationByNetworkId (_allocationId, db);
            }
            finally {

                EnvoyDatabase.release ();
            }

            if (_wymapAllocation != null) {

                _allocationMessage = (AvanceAllocationMessage) _wymapAllocation.getData ();

                // Opening an unseen allocation marks it visible through the notification manager.
                if (!_wymapAllocation.getSeen ()) {

                    AllocationMessageNotificationManager.getInstance ().setAllocationVisibleById (_allocationId);
                }
            }
        }
        else {

            Log.d (_logTag, "Extras was null");
        }

        // The CTO labels are filled only when the run has exactly one work message. Otherwise they
        // keep their layout text.
        if (_allocationMessage != null && _allocationMessage.AvanceWorkMessages.size () == 1) {

            _ctoSummaryLabel.setText (_allocationMessage.AvanceWorkMessages.get (0).get_CTOSummary ());

            if (_allocationMessage.AvanceWorkMessages.get (0).StartAtWaypoint != null) {

                _ctoNameLabel.setText (_allocationMessage.AvanceWorkMessages.get (0).StartAtWaypoint.Description);
            }
        }

        // These static fields must be set before the fragment's onCreateView, which builds its
        // adapter from them. Pool jobs can be added only while the state ranks below
        // TRANSFER_ARRIVED_AT_CUSTOMER.
        if (_airWaybillsFragment == null && _allocationMessage != null) {

            WymapConstants.CurrentlySelectedAllocationId = _allocationId;
            WymapConstants.CurrentlySelectedAllocationType = CommonConstants.AllocationType.TRANSFERRUN;
            WymapConstants.CurrentlySelectedManifestState = _allocationMessage.ManifestState;
            WymapConstants.CurrentlyCanAddPoolJobs = CommonConstants.ManifestState.getManifestStateEnumValue (_allocationMessage.ManifestState) < CommonConstants.ManifestState.getManifestStateEnumValue(CommonConstants.ManifestState.TRANSFER_ARRIVED_AT_CUSTOMER);

            _airWaybillsFragment = new AirWaybillsFragment ();

        }

        if (_allocationMessage != null) {

            // replace, rather than add, keeps a single list in the container across repeated
            // resumes.
            getFragmentManager ()
                    .beginTransaction ()
                    .replace (R.id.main_run_container, _airWaybillsFragment)
                    .commit ();

            SetTimeStampSummary ();
        }

        EnvoyApplication.addDatabaseObserver (this);
    }

    /**
     * Builds an HTML line of HH:mm times in which each later state repeats the earlier stamps. For
     * example, lodged with ArrivedAtCTO at 09:05 and LodgedAt at 09:40 gives "Arrived at Terminal
     * 09:05 Lodged at 09:40", with the times in white. States not listed leave the text as it is.
     * Each branch needs the earlier stages' dates to have been stamped.
     */
    private void SetTimeStampSummary () {

        SimpleDateFormat formatter = new SimpleDateFormat ("HH:mm");

        if (_allocationMessage.Type == CommonConstants.AllocationType.TRANSFERRUN) {

            if (_allocationMessage.ManifestState == CommonConstants.ManifestState.TRANSFER_ARRIVED_AT_TERMINAL) {
                _timeStampSummary.setText(Html.fromHtml("Arrived at Terminal <font color=#ffffff>" + formatter.format(_allocationMessage.ArrivedAtCTO) + "</font>"));
            }

            else if (_allocationMessage.ManifestState == CommonConstants.ManifestState.TRANSFER_AIRWAYBILLS_LODGED) {
                String summary = "Arrived at Terminal <font color=#ffffff>" + formatter.format(_allocationMessage.ArrivedAtCTO) + "</font>";
                summary += (" Lodged at <font color=#ffffff>" + formatter.format(_allocationMessage.LodgedAt) + "</font>");
                _timeStampSummary.setText(Html.fromHtml(summary));
            }

            else if (_allocationMessage.ManifestState == CommonConstants.ManifestState.TRANSFER_FINISHED_LOADING) {
                String summary = "Arrived at Terminal <font color=#ffffff>" + formatter.format(_allocationMessage.ArrivedAtCTO) + "</font>";
                summary += (" Lodged at <font color=#ffffff>" + formatter.format(_allocationMessage.LodgedAt) + "</font>");
                summary += (" Loaded at <font color=#ffffff>" + formatter.format(_allocationMessage.FinishLoadingAt) + "</font>");
                _timeStampSummary.setText(Html.fromHtml(summary));
            }

            else if (_allocationMessage.ManifestState == CommonConstants.ManifestState.TRANSFER_ARRIVED_AT_CUSTOMER) {

                String summary = "Arrived at CTO <font color=#ffffff>" + formatter.format(_allocationMessage.ArrivedAtCTO) + "</font>";
                summary += (" Lodged at <font color=#ffffff>" + formatter.format(_allocationMessage.LodgedAt) + "</font>");
                summary += (" Loaded at <font color=#ffffff>" + formatter.format(_allocationMessage.FinishLoadingAt) + "</font>");
                summary += (" Arrived at <font color=#ffffff>" + formatter.format(_allocationMessage.ArrivedAtCustomer) + "</font>");
                _timeStampSummary.setText(Html.fromHtml(summary));
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu (Menu menu) {

        // The message item is always hidden here. The search view takes numbers only, and its
        // queries go to ExternalSearchViewListener.
        getMenuInflater ().inflate (R.menu.main, menu);

        _chatMessenger = menu.findItem (R.id.message);
        _chatMessenger.setVisible (false);

        _mSearchView = (SearchView) menu.findItem (R.id.action_search).getActionView ();

        SearchManager searchManager = (SearchManager) getSystemService (Context.SEARCH_SERVICE);

        if (null == _mSearchView) {

            Log.d ("MainActivity", "NULL VALUE");
        }
        else {

            _mSearchView.setActivated (true);
            _mSearchView.clearFocus ();
            _mSearchView.setOnQueryTextListener (new ExternalSearchViewListener (this));
            _mSearchView.setSearchableInfo (searchManager.getSearchableInfo (getComponentName ()));
            _mSearchView.setInputType (InputType.TYPE_CLASS_NUMBER);
            _mSearchView.setSubmitButtonEnabled(true);
            _mSearchView.requestFocusFromTouch ();
        }

        // These references are kept so the stage handlers can show and hide the items later. The
        // items' default visibility comes from R.menu.main.
        _lodgeAirWaybills = menu.findItem (R.id.lodge_air_waybills);
        _arriveAtTerminal = menu.findItem (R.id.arrive_at_terminal);
        _excludedAirWaybills = menu.findItem (R.id.hide_excluded_air_waybills);
        _arriveAtCustomer = menu.findItem (R.id.arrive_at_customer);
        _finishLoading = menu.findItem (R.id.finish_loading);
        _startLoading = menu.findItem (R.id.start_loading);
        _startUnloading = menu.findItem (R.id.start_unloading);
        _finishUnloading = menu.findItem (R.id.finish_unloading);

        // Visibility has to be set after the fields above are assigned, because SetMainMenuOptions
        // uses them.
        SetMainMenuOptions ();

        ActionBar actionBar = getSupportActionBar ();

        if (actionBar != null) {

            // With Up enabled, the home button reaches onOptionsItemSelected and falls into its
            // default case, which opens MainActivity.
            actionBar.setDisplayHomeAsUpEnabled (true);
        }

        return super.onCreateOptionsMenu (menu);
    }

    /**
     * Chooses which stage action to offer from the manifest state, for transfer runs only.
     */
    private void SetMainMenuOptions () {

        if (_allocationMessage != null && _allocationMessage.Type == CommonConstants.AllocationType.TRANSFERRUN) {

            _excludedAirWaybills.setVisible (true);

            if (_hidePoolJobs) {
                _excludedAirWaybills.setTitle ("show pool jobs");
            }
            else {
                _excludedAirWaybills.setTitle ("hide pool jobs");
            }

            // The pool-jobs toggle is hidden once the state ranks beyond arrived at customer.
            if (CommonConstants.ManifestState.getManifestStateEnumValue(_allocationMessage.ManifestState) > CommonConstants.ManifestState.getManifestStateEnumValue (CommonConstants.ManifestState.TRANSFER_ARRIVED_AT_CUSTOMER)) {
                _excludedAirWaybills.setVisible (false);
            }

            // For a state beyond lodged, if the manifest still has included items, the state is
            // rolled back to lodged in memory and "finish loading" is offered again. The rollback
            // is saved at the next menu action. Without included items, "arrive at customer" is
            // offered.
            if (CommonConstants.ManifestState.getManifestStateEnumValue(_allocationMessage.ManifestState) > CommonConstants.ManifestState.getManifestStateEnumValue (CommonConstants.ManifestState.TRANSFER_AIRWAYBILLS_LODGED)) {

                if (AllocationManifestManager.ManifestHasItemsIncluded(_allocationMessage.RemoteId)) {
                    _finishLoading.setVisible(true);
                    _allocationMessage.ManifestState = CommonConstants.ManifestState.TRANSFER_AIRWAYBILLS_LODGED;
                }
                else {

                    _arriveAtCustomer.setVisible (true);
                }
            }

            if (_allocationMessage.ManifestState == CommonConstants.ManifestState.TRANSFER_AIRWAYBILLS_LODGED) {

                _finishLoading.setVisible(true);
            }
            else if (_allocationMessage.ManifestState == CommonConstants.ManifestState.TRANSFER_ARRIVED_AT_TERMINAL) {

                _lodgeAirWaybills.setTitle ("LODGE ULD NUMBERS");
                _lodgeAirWaybills.setVisible (true);
            }
            else if (_allocationMessage.ManifestState == CommonConstants.ManifestState.INITIATED || _allocationMessage.ManifestState == null) {

                _timeStampSummary.setText ("Waiting to Load");
                _arriveAtTerminal.setVisible (true);
            }
        }
    }


    @Override
    public boolean onOptionsItemSelected (MenuItem item) {

        // Every case, including settings, sign out and default, continues to the save after the
        // switch.
        switch (item.getItemId ()) {

            case R.id.action_settings:

                startActivity (new Intent (this, TabsViewPagerFragmentActivity.class));

                break;

            case R.id.arrive_at_customer:

                _allocationMessage.ManifestState = CommonConstants.ManifestState.TRANSFER_ARRIVED_AT_CUSTOMER;
                _allocationMessage.ArrivedAtCustomer = new Date ();

                // Manifests for the run are removed before the transcript is sent and the
                // completion screen is opened with the run's remote id.
                AllocationManifestManager.removeManifestsByAllocationId(_allocationMessage.RemoteId);

                JsonAllocationTranscriptBuilder.SendTranscriptWithManifestPreview(_allocationMessage.RemoteId, "transfer-run", "arrived-at-customer", _allocationMessage.ArrivedAtCustomer, SessionManager.getInstance().getActiveEmployee ().getName());

                SetTimeStampSummary ();

                Intent completeActivityIntent = new Intent(this, CompleteRunActivity.class);
                completeActivityIntent.putExtra("AllocationId", _allocationMessage.get_remoteId ());
                startActivity(completeActivityIntent);

                break;

            case R.id.arrive_at_terminal:

                // The menu is switched by hand here. SetMainMenuOptions is not called again.
                _excludedAirWaybills.setVisible (true);
                _arriveAtTerminal.setVisible (false);
                _lodgeAirWaybills.setVisible (true);

                _allocationMessage.ManifestState = CommonConstants.ManifestState.TRANSFER_ARRIVED_AT_TERMINAL;
                _allocationMessage.ArrivedAtCTO = new Date ();

                JsonAllocationTranscriptBuilder.SendTranscriptWithManifestPreview(_allocationMessage.RemoteId, "transfer-run", "arrived-at-terminal", _allocationMessage.ArrivedAtCTO, SessionManager.getInstance().getActiveEmployee ().getName());

                SetTimeStampSummary ();

                break;

            case R.id.finish_loading:

                // Included movements are fetched once. The same list is used for the worked-on
                // check, the count test and ProcessIncludedManifestItems.
                ArrayList<AvanceMovementMessage> _includedMovements = AllocationManifestManager.fetchManifestIncludedMovements (_allocationMessage.RemoteId);

                // Loading cannot finish while any included air waybill is still unworked. In that
                // case only a toast is shown, but the save after the switch still runs.
                if (!AllocationControlManager.CheckAllAirWaybillsHaveBeenWorkedOn(_includedMovements)) {

                    ToastHelper.displayWymapToast(this, "There is still an air waybill that needs to be worked on / loaded.", Toast.LENGTH_LONG);
                }
                else {
                    _excludedAirWaybills.setVisible (true);
                    _finishLoading.setVisible (false);
                    _arriveAtCustomer.setVisible(true);


                    // The adapter is told about the new state before the message itself changes.
                    _airWaybillsFragment.UpdateAWBAdapterManifestState(CommonConstants.ManifestState.TRANSFER_FINISHED_LOADING);

                    _allocationMessage.ManifestState = CommonConstants.ManifestState.TRANSFER_FINISHED_LOADING;
                    _allocationMessage.FinishLoadingAt = new Date();

                    JsonAllocationTranscriptBuilder.SendTranscriptWithManifestPreview(_allocationMessage.RemoteId, "transfer-run", "finished-loading", _allocationMessage.FinishLoadingAt, SessionManager.getInstance().getActiveEmployee ().getName());

                    if (_includedMovements.size() > 0) {

                        // ProcessIncludedManifestItems returns the message that replaces the
                        // field, so every step after this works on the returned message.
                        _allocationMessage = AllocationManifestManager.ProcessIncludedManifestItems (_context, _wymapAllocation, _allocationMessage, _includedMovements);

                        // If the allocation transcript fails, only a toast is shown. The state
                        // stays FINISHED_LOADING and is still saved after the switch.
                        if (!JsonAllocationTranscriptBuilder.SendAllocationTranscript (_context, true, _allocationMessage, "", "", null)) {

                            ToastHelper.displayWymapToast(this, "An error occured - the job wasn't picked up in Avance", Toast.LENGTH_LONG);
                        } else {

                            JsonAllocationTranscriptBuilder.SendTranscriptStartingWorkAsDirected (_allocationMessage.RemoteId, _allocationMessage.get_avanceWorkMessages ().get (0).ServerId, _allocationMessage.CreatorId);

                            StringBuilder scannables = new StringBuilder();

                            // Every movement of the first work message is marked PICKED_UP, and
                            // its tracking id is added with a trailing comma. For example,
                            // existing "A1" plus T1 and T2 becomes "A1,T1,T2,".
                            for (AvanceMovementMessage mm : _allocationMessage.AvanceWorkMessages.get(0).AvanceMovementMessages) {
                                mm.State = CommonConstants.MovementState.PICKED_UP;
                                scannables.append(mm.TrackingIdentifier).append(",");
                            }

                            // An empty or null identifier is replaced rather than given a leading
                            // comma.
                            if (_wymapAllocation.getScannableIdentifier() != null && _wymapAllocation.getScannableIdentifier().length() > 0) {
                                _wymapAllocation.setScannableIdentifier(_wymapAllocation.getScannableIdentifier() + "," + scannables);
                            } else {
                                _wymapAllocation.setScannableIdentifier(scannables.toString());
                            }

                            AllocationCollectionManager.SaveAllocationMessageToDatabase (_wymapAllocation, _allocationMessage);

                            EnvoyApplication.postDatabaseEvent ("WymapAllocation", "insert", "unseen-subset-changed");
                        }

                    }
                    else {
                        ToastHelper.displayWymapToast(this, "There are no air waybills included in this run.", Toast.LENGTH_LONG);
                    }

                    SetTimeStampSummary ();

                    // A manifest event is posted whether or not any movements were processed, so
                    // observers such as the list adapter can refresh.
                    EnvoyApplication.postDatabaseEvent ("AllocationManifest", "insert", "unseen-subset-changed");
                }

                break;

            case R.id.finish_unloading:

                // The item is hidden before the user answers. The save after the switch also runs
                // right away, not after the confirmation.
                _finishUnloading.setVisible (false);

                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which){
                            // Only Confirm opens the completion screen, passing the RemoteId
                            // field.
                            case DialogInterface.BUTTON_POSITIVE:

                                Intent completeActivityIntent = new Intent(_context, CompleteRunActivity.class);
                                completeActivityIntent.putExtra("AllocationId", _allocationMessage.RemoteId);
                                startActivity(completeActivityIntent);

                                break;

                            case DialogInterface.BUTTON_NEGATIVE:

                                // do nothing
                                break;
                        }
                    }
                };

                AlertDialog.Builder builder = new AlertDialog.Builder (this);
                builder.setMessage ("Confirm all Air Waybills entered?").setPositiveButton ("Confirm", dialogClickListener).setNegativeButton ("Cancel", dialogClickListener).show ();

                break;

            case R.id.hide_excluded_air_waybills:

                // The compound assignment flips the flag and tests the new value. Hiding posts
                // "exclude" and offers "show pool jobs"; showing posts "update" and offers "hide
                // pool jobs".
                if (_hidePoolJobs ^= true) {
                    EnvoyApplication.postDatabaseEvent("AllocationManifest", "exclude");
                    _excludedAirWaybills.setTitle ("show pool jobs");
                }
                else {
                    EnvoyApplication.postDatabaseEvent("AllocationManifest", "update");
                    _excludedAirWaybills.setTitle ("hide pool jobs");
                }

                break;

            case R.id.lodge_air_waybills:

                // Lodging needs at least one included item. Otherwise only a toast is shown and
                // the state is left unchanged.
                if (AllocationManifestManager.ManifestHasItemsIncluded (_allocationMessage.RemoteId)) {
                    _lodgeAirWaybills.setVisible(false);
                    _finishLoading.setVisible(true);

                    _allocationMessage.ManifestState = CommonConstants.ManifestState.TRANSFER_AIRWAYBILLS_LODGED;
                    _allocationMessage.LodgedAt = new Date ();

                    // This list is read once and passed to the third transcript. The first two
                    // transcripts carry the employee name instead.
                    final ArrayList<AvanceMovementMessage> _lodgedMovements = AllocationManifestManager.fetchManifestIncludedMovements (_allocationMessage.RemoteId);

                    JsonAllocationTranscriptBuilder.SendTranscriptWithManifestPreview(_allocationMessage.RemoteId, "transfer-run", "ready-to-load", _allocationMessage.LodgedAt, SessionManager.getInstance().getActiveEmployee ().getName());
                    JsonAllocationTranscriptBuilder.SendTranscriptWithManifestPreview(_allocationMessage.RemoteId, "transfer-run", "lodged", _allocationMessage.LodgedAt, SessionManager.getInstance().getActiveEmployee ().getName());
                    JsonAllocationTranscriptBuilder.SendTranscriptWithManifestPreview(_allocationMessage.RemoteId, "transfer-run", "lodged-awb", _allocationMessage.LodgedAt, _lodgedMovements);
                }
                else {
                    ToastHelper.displayWymapToast(this, "There are no air waybills included in this run.", Toast.LENGTH_LONG);
                }

                // The summary is refreshed and the manifest event is re-posted in both branches,
                // keeping the current pool-job filter.
                SetTimeStampSummary ();

                if (_hidePoolJobs) {
                    EnvoyApplication.postDatabaseEvent("AllocationManifest", "exclude");
                }
                else {
                    EnvoyApplication.postDatabaseEvent("AllocationManifest", "update");
                }

                break;

            case R.id.sign_out:

                startActivity (new Intent (this, FullscreenSignoutActivity.class));
                break;

            case R.id.start_loading:

                _startLoading.setVisible (false);
                _finishLoading.setVisible (true);
                // The start-loading and start-unloading stamps are not part of any summary line
                // that SetTimeStampSummary builds.
                _allocationMessage.StartLoadingAt = new Date ();

                SetTimeStampSummary ();

                break;

            case R.id.start_unloading:

                _startUnloading.setVisible(false);
                _finishUnloading.setVisible(true);
                _allocationMessage.StartUnloading = new Date ();

                SetTimeStampSummary ();

                break;

            default:

                // Any unmatched id, including the Up button, opens MainActivity.
                startActivity(new Intent(this, MainActivity.class));

                break;
        }

        // Persists all in-memory changes made by the case above, whichever case ran.
        AllocationCollectionManager.SaveAllocationMessageToDatabase (_wymapAllocation, _allocationMessage);

        return super.onOptionsItemSelected (item);
    }

    /**
     * Removes a movement from the run by its id. Only when the removal succeeds does it add a
     * booking-form note naming the AWB and refresh the manifest observers.
     */
    public void onRemoveAWBLongClick (Integer movementId, String awbNumber) {

        if (AllocationControlManager.removeAWBByTrackingIdentifier (_wymapAllocation, _allocationMessage, movementId)) {

            JsonAllocationTranscriptBuilder.SendBookingFormNote(_allocationId, "Removed duplicate AWB[" + awbNumber + "] from the run.");

            EnvoyApplication.postDatabaseEvent ("AllocationManifest", "update");
        }

        // Logs the number of movements left on the first work message, whether or not anything was
        // removed.
        Log.i (_logTag, "onRemoveAWBLongClick: Size = " + _allocationMessage.AvanceWorkMessages.get (0).AvanceMovementMessages.size ());
    }

    /**
     * Adding is allowed only once the state ranks at or beyond arrived at terminal. Dialog id 0 is
     * used, and no item is selected at that point.
     */
    public void onClickAddAirWaybill (View view) {

        if (CommonConstants.ManifestState.getManifestStateEnumValue(_allocationMessage.ManifestState) >= CommonConstants.ManifestState.getManifestStateEnumValue(CommonConstants.ManifestState.TRANSFER_ARRIVED_AT_TERMINAL)) {

            showDialog(0);
        }
        else {

            ToastHelper.displayWymapToast(_context, "You must arrive at the terminal before being able to add a job.", Toast.LENGTH_SHORT);
        }
    }

    /**
     * Uses the list position as the dialog id. The clicked item is kept only for the synchronous
     * showDialog call and cleared afterwards.
     */
    public void onItemClick (int position, AvanceConsignmentItemMessage cim) {

        _selectedConsignmentItem = cim;

        if (CommonConstants.ManifestState.getManifestStateEnumValue(_allocationMessage.ManifestState) >= CommonConstants.ManifestState.getManifestStateEnumValue(CommonConstants.ManifestState.TRANSFER_ARRIVED_AT_TERMINAL)) {

            showDialog(position);
        }
        else {
            ToastHelper.displayWymapToast(_context, "You must arrive at the terminal before being able to add ULD Number.", Toast.LENGTH_SHORT);
        }

        _selectedConsignmentItem = null;
    }

    /**
     * Builds and shows a fresh WorkOnAirWaybillDialog from the current run. Because it returns
     * null, the activity caches no dialog for the id, so every showDialog call comes back here.
     */
    @Override
    protected Dialog onCreateDialog (int id) {

        if (_allocationMessage != null) {

            WorkOnAirWaybillDialog dialog = new WorkOnAirWaybillDialog (this, id, _allocationMessage.get_remoteId(), _allocationMessage.RemoteJobNumber, _allocationMessage.ManifestState, _allocationMessage.Type, _selectedConsignmentItem, _hidePoolJobs);
            dialog.show ();
        }

        return null;
    }

    /**
     * Reacts only to WymapAllocation events tagged both "deallocated-job" and
     * "current-allocation-possibly-onscreen". Other tables and tags are ignored.
     */
    @Override
    public void onDatabaseEvent (String table, Set<String> tags) {

        if (table.equals("WymapAllocation")) {

            if (tags.contains ("deallocated-job") && tags.contains ("current-allocation-possibly-onscreen")) {

                // The event can arrive before onStart has set _context, so it is filled in here
                // for the listener below.
                if (_context == null) {
                    _context = this;
                }

                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener () {

                    @Override
                    public void onClick (DialogInterface dialog, int which) {
                        switch (which){
                            case DialogInterface.BUTTON_POSITIVE:

                                Intent i = new Intent (_context, MainActivity.class);
                                startActivity (i);

                                break;

                            case DialogInterface.BUTTON_NEGATIVE:

                                break;
                        }
                    }
                };

                try {

                    AlertDialog.Builder builder = new AlertDialog.Builder (this);
                    // Only a Continue button is set, so the user can only move on to MainActivity
                    // from this dialog.
                    builder.setMessage("This run has been deallocated").setPositiveButton ("Continue", dialogClickListener).show ();
                }
                catch (Exception ex) {

                    // If the dialog cannot be shown, the code goes straight to MainActivity.
                    startActivity(new Intent(this, MainActivity.class));
                }
            }
        }
    }

    /**
     * Static list fragment that gets its allocation, state and pool-job flag from the
     * WymapConstants fields set by the activity before it was created.
     */
    public static class AirWaybillsFragment extends ListFragment {

        private AirWaybillAdapter _awbAdapter;

        @Override
        public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            View view = inflater.inflate (R.layout.fragment_wymap_run, container, false);

            TextView awbColumn = (TextView) view.findViewById (R.id.air_waybill_column_label);
            awbColumn.setText ("ULD Number");

            // The adapter is built from the shared fields as they are when the view is created.
            // Later state changes reach it only through UpdateAWBAdapterManifestState.
            _awbAdapter = new AirWaybillAdapter (getActivity (), WymapConstants.CurrentlySelectedAllocationId, WymapConstants.CurrentlyCanAddPoolJobs, WymapConstants.CurrentlySelectedAllocationType, WymapConstants.CurrentlySelectedManifestState);

            // Registered here and removed in onStop, so the adapter receives database events only
            // while the view is in use.
            EnvoyApplication.addDatabaseObserver (_awbAdapter);

            setListAdapter (_awbAdapter);

            return view;
        }

        private void UpdateAWBAdapterManifestState (CommonConstants.ManifestState manifestState) {

            // Nothing happens before onCreateView has built the adapter.
            if (_awbAdapter != null) {

                _awbAdapter.setManifestState (manifestState);
            }
        }

        @Override
        public void onStop () {
            super.onStop ();

            EnvoyApplication.removeDatabaseObserver (_awbAdapter);
        }
    }
}
