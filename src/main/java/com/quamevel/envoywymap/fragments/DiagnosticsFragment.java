/*
 * Fills a diagnostics screen with the app version, time zone, activation details, server
 * connection state, GPS and Heracles status, pending photo count and the versions of the
 * synchronised tables. onCreateView fills every value once and registers the fragment as a Tigris
 * client observer, so afterwards only the connection label is refreshed, until onStop removes the
 * observer. The resync button binds to ReactorService and opens a dialog. One choice asks the
 * service to resynchronise; the other first clears the synchronised tables, signs the user out and
 * opens FullscreenActivity, then asks. onDestroy drops the service binding and clears the static
 * context if it still points at this fragment's activity.
 */
package com.quamevel.envoywymap.fragments;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.quamevel.envoy.activation.ActivationDetails;
import com.quamevel.envoy.activation.TerminalActivationDetails;
import com.quamevel.envoy.model.SynchronisedTable;
import com.quamevel.envoy.services.ReactorService;
import com.quamevel.envoy.services.ReactorServiceBinder;
import com.quamevel.envoy.storage.TigrisClientObserver;
import com.quamevel.envoy.tracking.RealtimeTrackingManager;
import com.quamevel.envoywymap.FullscreenActivity;
import com.quamevel.envoywymap.R;
import com.quamevel.envoywymap.SessionManager;
import com.quamevel.envoywymap.storage.EnvoyDatabase;
import com.quamevel.envoywymap.storage.EnvoyMessageProcessor;
import com.quamevel.envoywymap.storage.EnvoyWymapOpenHelper;
import com.quamevel.envoywymap.util.ConnectivityHelper;
import com.quamevel.envoywymap.util.ToastHelper;
import com.quamevel.heracles.HeraclesClient;
import com.quamevel.heracles.utilities.MediaTransferManager;
import com.quamevel.utilities.UnexpectedException;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class DiagnosticsFragment extends Fragment implements TigrisClientObserver {

    /**
     * The fragment argument representing the section number for a fragment.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";
    /**
     * Static, so every instance shares it. newInstance and onCreateView both overwrite it, and
     * onDestroy clears it only when it still refers to this fragment's activity.
     */
    private static Context _context;
    private MediaTransferManager _mediaTransferManager;
    private View _diagnosticsView;

    /**
     * Replaced on each resync tap after the previous one is unbound, so this fragment holds at
     * most one binding at a time.
     */
    private ServiceConnection _binderConnection;
    private ReactorServiceBinder _binder;
    private Context _appContext;

    public DiagnosticsFragment() {
    }

    /**
     * Returns a new instance of this fragment.
     */
    public static DiagnosticsFragment newInstance(Context context, int sectionNumber) {
        _context = context;
        DiagnosticsFragment fragment = new DiagnosticsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        _context = getActivity();
        _diagnosticsView = inflater.inflate(R.layout.diagnostics_activity, container, false);

        try {
            PackageManager manager = _context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(_context.getPackageName(), 0);
            TextView version = (TextView) _diagnosticsView.findViewById(R.id.diagnostics_version);
            // The label joins versionName and versionCode with a dot. When activation details
            // load, it is overwritten further down with the activation's application version.
            version.setText(info.versionName + "." + info.versionCode);

            TextView timezone = (TextView) _diagnosticsView.findViewById(R.id.timezone_label);
            // The false argument asks for the standard-time name, so the short zone name is shown
            // without a daylight-saving variant.
            timezone.setText(TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT));
        }
        catch (PackageManager.NameNotFoundException e) {
            // Looking up the app's own package should not fail, so a miss is rethrown as an
            // unchecked exception instead of being handled.
            throw new UnexpectedException(e);
        }

        // A null result means the terminal has not been activated, and the host number, server
        // address and port labels then read Not Activated.
        ActivationDetails details = ActivationDetails.load(_context);

        if (details != null) {
            TerminalActivationDetails terminal = details.getTerminal();
            TextView diagnosticsVersion = (TextView) _diagnosticsView.findViewById(R.id.diagnostics_version);
            diagnosticsVersion.setText(details.get_ApplicationVersion());
            setTextViewValue(String.valueOf(terminal.getHostNumber()), R.id.diagnostics_host_number);
            setTextViewValue(String.valueOf(terminal.getServerAddress()), R.id.diagnostics_server_address);
            setTextViewValue(String.valueOf(terminal.getServerPort()), R.id.diagnostics_server_port);
        }
        else {
            setTextViewValue("Not Activated", R.id.diagnostics_host_number);
            setTextViewValue("Not Activated", R.id.diagnostics_server_address);
            setTextViewValue("Not Activated", R.id.diagnostics_server_port);
        }

        setConnectionStatus();
        setGPSStatus();
        setHeraclesStatus();
        setStoredMedia();
        setSynchronisationInfo();
        EnvoyMessageProcessor.getInstance().addTigrisClientObserver(this);

        return _diagnosticsView;
    }

    /**
     * Observer callback. Only the connection label is refreshed, so every other value stays as it
     * was when the view was created.
     */
    public void onClientStateChanged(){
        setConnectionStatus();
    }

    private void setStoredMedia() {

        // Created on first use and reused by later calls.
        if (_mediaTransferManager == null){
            _mediaTransferManager = new MediaTransferManager(_context, null);
        }

        int photosInQueueCount = _mediaTransferManager.getPhotoQueueCount();
        setTextViewValue(String.format("%d photos pending", photosInQueueCount), R.id.diagnostics_stored_media);
    }

    private void setGPSStatus(){

        // A null system state means GPS tracking is unavailable: all three labels read Not
        // Available, and the battery and GPS states are not read.
        if (RealtimeTrackingManager.getInstance().getSystemState() == null){
            setTextViewValue("Not Available", R.id.diagnostics_gps_battery_state);
            setTextViewValue("Not Available", R.id.diagnostics_gps_state);
            setTextViewValue("Not Available", R.id.diagnostics_gps_system_state);
        }

        else{
            // Each state is checked for null before toString, and any exception while reading them
            // sets all three labels back to Not Available, so the screen never shows a mix of read
            // and failed values.
            try {
                String batteryStateValue = "Not Available";
                String gpsStateValue = "Not Available";
                String systemStateValue = "Not Available";

                if (RealtimeTrackingManager.getInstance().getBatteryState() != null) {
                    batteryStateValue = RealtimeTrackingManager.getInstance().getBatteryState().toString();
                }

                if (RealtimeTrackingManager.getInstance().getState() != null) {
                    gpsStateValue = RealtimeTrackingManager.getInstance().getState().toString();
                }

                if (RealtimeTrackingManager.getInstance().getSystemState() != null) {
                    systemStateValue = RealtimeTrackingManager.getInstance().getSystemState().toString();
                }

                setTextViewValue(batteryStateValue, R.id.diagnostics_gps_battery_state);
                setTextViewValue(gpsStateValue, R.id.diagnostics_gps_state);
                setTextViewValue(systemStateValue, R.id.diagnostics_gps_system_state);
            }
            catch (Exception e) {
                setTextViewValue("Not Available", R.id.diagnostics_gps_battery_state);
                setTextViewValue("Not Available", R.id.diagnostics_gps_state);
                setTextViewValue("Not Available", R.id.diagnostics_gps_system_state);
            }
        }
    }

    private void setHeraclesStatus() {
        // The stored-media label is set to Not Activated here, but onCreateView calls
        // setStoredMedia after this method, which replaces it with the photo count.
        if (HeraclesClient.getInstance() == null) {
            setTextViewValue("Not Available", R.id.diagnostics_heracles_state);
            setTextViewValue("Not Activated", R.id.heracles_diagnostics_connection);
            setTextViewValue("Not Activated", R.id.diagnostics_stored_media);
        }

        else{
            setTextViewValue(HeraclesClient.getInstance().getServer(), R.id.heracles_diagnostics_connection);
            setTextViewValue(HeraclesClient.getInstance().getState(), R.id.diagnostics_heracles_state);
        }
    }

    private void setConnectionStatus() {
        String value;

        // Maps each client state to a label. Retrying and ConnectingWithRestartRequest both read
        // Reconnecting, and any state not listed reads Unknown. Unlike setTextViewValue, the label
        // is written directly, which assumes the view exists.
        switch (EnvoyMessageProcessor.getInstance().getTigrisClientState()) {
            case Stopped:
                value = "Stopped";
                break;

            case PendingActivation:
                value = "Not Activated";
                break;

            case Connecting:
                value = "Connecting";
                break;

            case Retrying:
                value = "Reconnecting";
                break;

            case Running:
                value = "Connected";
                break;

            case ConnectingWithRestartRequest:
                value = "Reconnecting";
                break;

            case ConnectingWithShutdownRequest:
                value = "Shutting Down";
                break;

            default:
                value = "Unknown";
                break;
        }

        ((TextView) _diagnosticsView.findViewById(R.id.diagnostics_connection)).setText(value);
        ConnectivityHelper.getInstance().hasConnectionToInternet(_context);
    }

    /**
     * Marks synchronisation as enabled, reads every row of the SynchronisedTable table under the
     * database lock, and fills the version and generation labels for eight known tags. Rows with
     * other tags are read but not shown. The collected list is also what the Clear & Re-sync
     * choice clears.
     */
    private void setSynchronisationInfo() {
        setTextViewValue("True",  R.id.diagnostics_synchronisation_enabled);
        textViewMakeVisible(R.id.resynchronisation_layout);
        textViewMakeVisible(R.id.resynchronisation_table_layout);

        List<SynchronisedTable> tables = new ArrayList<>();

        // The lock is taken before the query. Once the cursor exists, the finally block closes it
        // and releases the lock even if parsing fails.
        SQLiteDatabase sqLiteDatabase = EnvoyDatabase.lock();

        Cursor synchronisingTables = sqLiteDatabase.query(
                "SynchronisedTable",
                new String[] {"Tag", "Generation", "Version"},
                null,
                null,
                null,
                null,
                null);

        try {
            while (synchronisingTables.moveToNext()) {
                SynchronisedTable synchronisedTable = new SynchronisedTable();
                synchronisedTable.setTag(synchronisingTables.getString(0));
                // Generation and Version are read as strings and parsed to int. A value that does
                // not parse ends the loop through the catch, and only the rows read before it are
                // kept.
                synchronisedTable.setGeneration(Integer.parseInt(synchronisingTables.getString(1)));
                synchronisedTable.setVersion(Integer.parseInt(synchronisingTables.getString(2)));
                tables.add(synchronisedTable);
            }
        }
        catch (Exception e) {
        }
        finally {
            synchronisingTables.close();
            EnvoyDatabase.release();
        }

        for (SynchronisedTable table : tables) {
            // Example: a row with tag customers, generation 3 and version 12 sets the customer
            // version label to 12 and the customer generation label to 3.
            if (table.getTag().contentEquals("drivers")) {
                setTextViewValue("" + table.getVersion(),  R.id.driver_version_label);
                setTextViewValue("" + table.getGeneration(),  R.id.driver_generation_label);
            }
            else if (table.getTag().contentEquals("customers")) {
                setTextViewValue("" + table.getVersion(),  R.id.customer_version_label);
                setTextViewValue("" + table.getGeneration(),  R.id.customer_generation_label);
            }
            else if (table.getTag().contentEquals("depots")) {
                setTextViewValue("" + table.getVersion(),  R.id.depot_version_label);
                setTextViewValue("" + table.getGeneration(),  R.id.depot_generation_label);
            }
            else if (table.getTag().contentEquals("products")) {
                setTextViewValue("" + table.getVersion(),  R.id.product_version_label);
                setTextViewValue("" + table.getGeneration(),  R.id.product_generation_label);
            }
            else if (table.getTag().contentEquals("allocation-depots")) {
                setTextViewValue("" + table.getVersion(),  R.id.depots_version_label);
                setTextViewValue("" + table.getGeneration(),  R.id.depots_generation_label);
            }
            else if (table.getTag().contentEquals("barcode-rules")) {
                setTextViewValue("" + table.getVersion(),  R.id.barcodes_version_label);
                setTextViewValue("" + table.getGeneration(),  R.id.barcodes_generation_label);
            }
            else if (table.getTag().contentEquals("gofer-statuses")) {
                setTextViewValue("" + table.getVersion(),  R.id.statuses_version_label);
                setTextViewValue("" + table.getGeneration(),  R.id.statuses_generation_label);
            }
            else if (table.getTag().contentEquals("ancillaries")) {
                setTextViewValue("" + table.getVersion(),  R.id.ancillaries_version_label);
                setTextViewValue("" + table.getGeneration(),  R.id.ancillaries_generation_label);
            }
        }

        // Kept in a field because onDestroy must unbind through the same context that did the
        // binding.
        _appContext = getActivity().getApplicationContext();

        final ImageButton resyncButton = (ImageButton) _diagnosticsView.findViewById(R.id.diagnostics_resynchronisation_button);

        resyncButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Any binding from an earlier tap is released before a new connection is made.
                if (_binderConnection != null) {
                    _appContext.unbindService(_binderConnection);
                }
                _binderConnection = new ServiceConnection() {
                    @Override
                    public void onServiceConnected(ComponentName name, IBinder service) {
                        _binder = (ReactorServiceBinder) service;
                    }

                    @Override
                    public void onServiceDisconnected(ComponentName name) {
                        _binder = null;
                    }
                };


                Intent intent = new Intent(_appContext, ReactorService.class);
                // With flags 0 the bind does not create the service, so _binder is set only if
                // ReactorService is already running. The connection is asynchronous, so a choice
                // made quickly in the dialog may still find _binder null.
                _appContext.bindService(intent, _binderConnection, 0);

                AlertDialog.Builder builder = new AlertDialog.Builder(_context);
                builder.setMessage("Send Re-sync request and Clear synchronised data? This will also result in being signed out.");
                builder.setPositiveButton("Clear & Re-sync", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // While the database lock is held, this clears each table found earlier,
                        // signs the session off, clears the active employee, removes the stored
                        // target name and code, and starts FullscreenActivity. The lock is
                        // released before reSynchronise runs.
                        SQLiteDatabase db = EnvoyDatabase.lock();
                        try {
                            // Uses the list read when the screen was built, so only tags present
                            // at that moment are cleared.
                            for (SynchronisedTable table : tables) {
                                EnvoyWymapOpenHelper.clearSynchronisedData(db, table.getTag());
                            }

                            //go to sign in screen
                            SessionManager.getInstance().setCurrentSessionState(db, SessionManager.SESSION_SIGNED_OFF, _context);
                            SessionManager.getInstance().setActiveEmployee(null);
                            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(_context.getApplicationContext());
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putString("target_name", null);
                            editor.putString("target_code", null);
                            editor.apply();
                            Intent newIntent = new Intent(_context, FullscreenActivity.class);
                            startActivity(newIntent);
                        }
                        finally {
                            EnvoyDatabase.release();
                        }

                        reSynchronise();
                    }
                });
                builder.setNeutralButton("Re-sync", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        reSynchronise();
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

                AlertDialog dialog = builder.create();

                dialog.show();
            }
        });
    }

    private void reSynchronise() {
        // Counts as sent only when the binder is connected and retrySynchronistionNow returns
        // true. Otherwise the error toast is shown and the sent message stays hidden.
        if (_binder != null ? _binder.retrySynchronistionNow(): false) {
            ToastHelper.displayWymapToast(_context, "Synchronisation request sent to the server.", Toast.LENGTH_SHORT);
            textViewMakeVisible(R.id.synchronising_message_sent);
        }

        else {
            ToastHelper.displayWymapToastError(_context, "Synchronisation is activated but service may not be running. Restart the app and try again.", Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onStop() {
        // Pairs with the registration in onCreateView. After this call, client state changes no
        // longer update the connection label.
        EnvoyMessageProcessor.getInstance().removeTigrisClientObserver(this);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        if (_binderConnection != null) {
            _appContext.unbindService(_binderConnection);
            _binderConnection = null;
        }
        // Comparing with this fragment's activity leaves a context stored by another instance in
        // place.
        if (_context == getActivity()) {
            _context = null;
        }
        super.onDestroy();
    }

    /**
     * An id missing from the layout is skipped without notice. A toast is shown only when the view
     * has not been inflated yet.
     */
    private void setTextViewValue(String value, int viewId){
        if (_diagnosticsView != null) {
            TextView packageVersionLabel = (TextView) _diagnosticsView.findViewById(viewId);
            if (packageVersionLabel != null) {
                packageVersionLabel.setText(value);
            }
        }
        else {
            ToastHelper.displayWymapToast(_context, "Unable to set text view " + value, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Assumes the id exists in the inflated layout, since the found view is used without a null
     * check.
     */
    private void textViewMakeVisible(int viewId) {
        if (_diagnosticsView != null){
            View request = _diagnosticsView.findViewById(viewId);
            request.setVisibility(View.VISIBLE);
        }
        else {
            ToastHelper.displayWymapToast(_context, "Unable to make view visible.", Toast.LENGTH_SHORT);
        }
    }

    /**
     * Sets the view to GONE, which removes it from the layout rather than only hiding it. Like
     * textViewMakeVisible, it shows a toast when the view has not been inflated.
     */
    void hideTextView(int viewId) {
        if (_diagnosticsView != null){
            View request = _diagnosticsView.findViewById(viewId);
            request.setVisibility(View.GONE);
        }
        else {
            ToastHelper.displayWymapToast(_context, "Unable to hide view.", Toast.LENGTH_SHORT);
        }
    }
}
