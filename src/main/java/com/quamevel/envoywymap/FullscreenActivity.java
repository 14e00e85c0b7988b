/*
 * Sign-on screen for a driver. It shows terminal, version, registration, the chosen employee and a
 * status line, then lets the driver pick an employee, tick two declarations and sign on. Signing
 * on records the session state under the database lock and opens MainActivity. onCreate registers
 * for messaging-client state changes and database actualisation events, both of which redraw the
 * status line, and onDestroy removes both. onResume rebuilds every field from ActivationDetails
 * and SessionManager, so the screen reflects the current session each time it returns. Creation
 * also asks for missing runtime permissions, warns about battery optimization and creates the
 * notification channels.
 */
package com.quamevel.envoywymap;

import android.Manifest;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.quamevel.envoy.activation.ActivationDetails;
import com.quamevel.envoy.avance.SynchronisedManager;
import com.quamevel.envoy.database.DatabaseObserver;
import com.quamevel.envoy.model.Employee;
import com.quamevel.envoy.storage.TigrisClientObserver;
import com.quamevel.envoy.tracking.RealtimeTrackingManager;
import com.quamevel.envoy.utilities.DotNetToJavaStringHelper;
import com.quamevel.envoywymap.dialogs.EmployeeSelectionDialog;
import com.quamevel.envoywymap.storage.EnvoyDatabase;
import com.quamevel.envoywymap.storage.EnvoyMessageProcessor;
import com.quamevel.envoywymap.util.ConnectivityHelper;
import com.quamevel.envoywymap.util.ToastHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class FullscreenActivity extends AppCompatActivity implements TigrisClientObserver, DatabaseObserver {
    private static final String _logTag = "LoginActivity";
    /**
     * Request code passed to requestPermissions in checkPermissions and matched again in
     * onRequestPermissionsResult.
     */
    private static final int PERMISSION_MULTIPLE = 0;

    /**
     * Set in onResume and used by the OK handler in showLoginRequestDialog to start the sign-out
     * screen.
     */
    private Context _context;
    private MenuItem _searchItem;
    private MenuItem _chatMessenger;

    private EmployeeSelectionDialog employeeSelectionDialog;
    /**
     * Employee picked in onItemClick; it stays null until a pick succeeds and is made the active
     * employee on sign-on.
     */
    private Employee currentEmployee;
    private Button signInButton;
    private TextView terminalNumber;
    private TextView versionNumber;
    private TextView registration;
    private TextView employeeCode;
    private TextView employeeName;
    private TextView sessionStatus;
    /**
     * Declaration flags flipped by onClickListener; onClickSignIn needs both true.
     * setLoginScreenFields copies them back onto the checkboxes, so the ticks survive a trip away
     * from the screen.
     */
    private boolean declarationPoint1 = false;
    private boolean declarationPoint2 = false;
    private CheckBox declaration1;
    private CheckBox declaration2;

    boolean fatigueDeclarationPoint1 = false;
    AlertDialog.Builder builder;

    /**
     * Becomes true once a saved activation with a non-zero host number is found or the activation
     * screen reports success; nothing here sets it back to false.
     */
    private boolean activated = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The observers registered below are added on every onCreate and removed in onDestroy.
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call made later from the observers or
        // onResume.
        setContentView(R.layout.activity_home_fullscreen);

        // refresh the on-screen status when the client state changes
        EnvoyMessageProcessor.getInstance().addTigrisClientObserver(this);

        //enable database actualisation notifications
        EnvoyApplication.addDatabaseObserver(this);

        checkPermissions();

        // A dialog appears only when the app is not exempt from battery optimization.
        checkBatteryOptimization();

        setupNotifications();
    }

    @Override
    protected void onDestroy() {
        // Undoes both registrations made in onCreate so that callbacks stop reaching this instance
        // once it is destroyed.
        EnvoyMessageProcessor.getInstance().removeTigrisClientObserver(this);
        EnvoyApplication.removeDatabaseObserver(this);
        super.onDestroy();
    }

    /**
     * Looks up the views and fills them in. The version comes from the saved activation, or from
     * the package versionName when none is saved. A signed-in employee turns the button into a way
     * back to the jobs screen; with nobody signed in, the button stays disabled until an employee
     * is picked. getPackageInfo is the source of the declared exception.
     */
    private void setLoginScreenFields() throws PackageManager.NameNotFoundException {
        PackageManager manager = this.getPackageManager();
        PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);

        terminalNumber = (TextView) findViewById(R.id.sign_in_asset_id);
        versionNumber = (TextView) findViewById(R.id.app_version_number);
        registration = (TextView) findViewById(R.id.assigned_rego);
        employeeName = (TextView) findViewById(R.id.employee_name_text_view);
        employeeCode = (TextView) findViewById(R.id.employee_code_text_view);
        sessionStatus = (TextView) findViewById(R.id.app_status);
        signInButton = (Button) findViewById(R.id.sign_in_button);

        declaration1 = (CheckBox) findViewById(R.id.declaration_point_1);
        declaration2 = (CheckBox) findViewById(R.id.declaration_point_2);

        ActivationDetails activationDetails = ActivationDetails.load(this);
        if(activationDetails != null) {
            versionNumber.setText(activationDetails.get_VersionNumber());

            // When activation is saved but has no terminal, the terminal view keeps whatever text
            // it already had.
            if(activationDetails.getTerminal() != null)
                terminalNumber.setText(String.format("%s", activationDetails.getTerminal().getHostNumber()));
        }
        else {
            versionNumber.setText(info.versionName);
            terminalNumber.setText("not set");
        }

        // and keep the state after log in page sign off/ tab change etc
        declaration1.setChecked(declarationPoint1);
        declaration2.setChecked(declarationPoint2);

        if(SessionManager.getInstance().getActiveEmployee() != null){
            employeeName.setText(SessionManager.getInstance().getActiveEmployee().getName());
            employeeCode.setText(SessionManager.getInstance().getActiveEmployee().getCode());
            // pre-check the driver declarations
            declaration1.setChecked(true);
            declaration2.setChecked(true);
            signInButton.setText("Back to jobs");
            signInButton.setEnabled(true);
        }
        else {
            employeeName.setText("");
            employeeCode.setText("");
            // onItemClick enables the button once a valid employee has been fetched.
            signInButton.setEnabled(false);
        }

        // The status line is written last, after registration and the session fields have been
        // looked up.
        setOnScreenStatus();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        // Search and messenger actions are hidden on this screen.
        _searchItem = menu.findItem(R.id.action_search);
        _searchItem.setVisible(false);
        _chatMessenger = menu.findItem(R.id.message);
        _chatMessenger.setVisible(false);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Captured here because the dialog listener in showLoginRequestDialog needs an activity
        // context.
        _context = this;

        // Only a warning is shown; the screen still loads. Airplane mode is checked first so the
        // message names the more likely cause.
        if (!ConnectivityHelper.getInstance().hasConnectionToInternet(FullscreenActivity.this))
        {
            if(ConnectivityHelper.hasAirplaneModeOn(this))
            {
                ToastHelper.displayWymapToastError(this,
                        "Airplane mode is ON, turn OFF in settings to continue.",
                        Toast.LENGTH_LONG);
            }
            else
            {
                ToastHelper.displayWymapToastError(this,
                        "Data is OFF, please check your settings and network provider.",
                        Toast.LENGTH_LONG);
            }
        }

        try {
            // This runs on every resume, so returning from activation or sign-out shows the
            // current employee and status.
            setLoginScreenFields();
        } catch (PackageManager.NameNotFoundException e) {
            // package manager wont fail
            Log.i(_logTag, "onResume: " + e.toString());
        }

        Log.i(_logTag, "onResume: Reloaded");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();
        // Settings opens TabsViewPagerFragmentActivity, and the item still goes on to the
        // superclass.
        if(id == R.id.action_settings) {
            Intent intent = new Intent(this, TabsViewPagerFragmentActivity.class);
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Each click flips the matching flag to follow its checkbox. Point 1 also shows a message with
     * a Confirm button that only closes it, both when ticking and when unticking.
     */
    public void onClickListener(View view) {
        if(view.getId() == R.id.declaration_point_1){
            declarationPoint1 = !declarationPoint1;
            // they must agree to both of driver declarations
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            };

            // click handler and the text to be displayed for the positive button
            builder.setMessage(getString(R.string.login_declaration_3))
                    .setPositiveButton("Confirm", dialogClickListener).show();
        }
        else if(view.getId() == R.id.declaration_point_2){
            declarationPoint2 = !declarationPoint2;
        }
    }

    /**
     * There are four outcomes. When signed off, both declarations are needed before signing on. An
     * employee still signed in from yesterday is offered the sign-out screen. Any other active
     * employee goes straight to the jobs screen. Otherwise a toast asks the driver to sign in.
     */
    public void onClickSignIn(View view) {
        if(SessionManager.getInstance().getCurrentSessionState() == SessionManager.SESSION_SIGNED_OFF) {

            // they must agree to both of driver declarations
            if (declarationPoint1 && declarationPoint2) {
                // get connection and hold
                SQLiteDatabase db = EnvoyDatabase.lock();
                // Because release sits in finally, the lock taken above is freed even if storing
                // the new state throws.
                try {
                    SessionManager.getInstance().setActiveEmployee(currentEmployee);
                    SessionManager.getInstance().setCurrentSessionState(db, SessionManager.SESSION_SIGNED_ON, this);
                }
                finally {
                    // close connection
                    EnvoyDatabase.release();
                }

                // Push the signed on notification to Avance
                SynchronisedManager.FinaliseEmployeeLogin();

                // The jobs screen opens only after the lock is released and the sign-on has been
                // pushed.
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
            }
            else {
                Toast.makeText(this, "Please indicate you have read the driver declarations.", Toast.LENGTH_SHORT).show();
            }
        }
        else if(SessionManager.getInstance().getActiveEmployee() != null  && SessionManager.getInstance().IsEmployeeSignedInFromYesterday()){
            // Choosing OK in this dialog opens FullscreenSignoutActivity; Cancel only closes it.
            showLoginRequestDialog("Session Manager", "You are still signed in from yesterday, sign off and on again to continue.");
        }
        else if(SessionManager.getInstance().getActiveEmployee() != null){
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        }
        else {
            ToastHelper.displayWymapToast(FullscreenActivity.this, "Please sign in before commencing work.",
                    Toast.LENGTH_SHORT);
        }
    }

    /**
     * Builds a two-button dialog. OK starts the sign-out activity through _context and then
     * dismisses; Cancel dismisses only.
     */
    private void showLoginRequestDialog(String title, String message)
    {
        // Create the builder with required parameters - context, title, message
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        Intent i = new Intent(_context, FullscreenSignoutActivity.class);
                        startActivity(i);
                        dialog.dismiss();
                    }
                });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        // Create the alert dialog using alert dialog builder
        AlertDialog dialog = builder.create();

        // Finally, display the dialog
        dialog.show();
    }

    /**
     * Asks for activation first when there is none. A saved activation with a terminal whose host
     * number is non-zero counts as activated, and then the employee picker opens directly.
     */
    public void onClickEmployeeName(View view) {
        ActivationDetails activationDetails = ActivationDetails.load(this);
        if(activationDetails != null && activationDetails.getTerminal() != null
                && activationDetails.getTerminal().getHostNumber() != 0) {
            // they have done it before - why are they getting here?
            activated = true;
        }

        if(!activated) {
            Intent intent = new Intent(this, ActivationActivity.class);
            // Request code 1 is matched in onActivityResult, which reads the activation outcome.
            startActivityForResult(intent, 1);
        }
        else {
            showEmployeeDialog(0);
        }
    }

    /**
     * Only id 0 does anything. Each call makes a new dialog and replaces the reference that
     * onItemClick later dismisses.
     */
    private void showEmployeeDialog(int id)
    {
        switch (id) {
            case 0:
                employeeSelectionDialog = new EmployeeSelectionDialog(this);
                employeeSelectionDialog.show();
                break;
        }
    }

    /**
     * Closes the picker, then fetches the employee by id. The views are looked up here in case
     * setLoginScreenFields has not run yet. When no employee is found, the fields and button are
     * left as they were.
     */
    public void onItemClick(int id){

        employeeSelectionDialog.dismiss();
        currentEmployee = SynchronisedManager.fetchEmployeeById(id);

        if(employeeCode == null || employeeName == null || signInButton == null){
            signInButton = (Button) findViewById(R.id.sign_in_button);
            employeeName = (TextView) findViewById(R.id.employee_name_text_view);
            employeeCode = (TextView) findViewById(R.id.employee_code_text_view);

        }
        if(currentEmployee != null ){
            signInButton.setEnabled(true);
            employeeCode.setText(currentEmployee.getCode());
            employeeName.setText(currentEmployee.getName());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Only a RESULT_OK reply to request 1 updates the flag, using the "result" extra with
        // false as the default. Any other reply leaves it unchanged.
        if(requestCode == 1) {       // Activation request
            if( resultCode == RESULT_OK ) {     // Activated
                activated = data.getBooleanExtra("result", false);
            }
        }

        // should only have got here if came from activation activity but check anyway
        if(activated) {
            // The picker opens after any result once the flag is true, including results for other
            // request codes.
            showEmployeeDialog(0);
        }
    }

    @Override
    public void onClientStateChanged() {
        // Called on client state changes so the bracketed connection text stays current.
        setOnScreenStatus();
    }

    /**
     * Can run from observer callbacks before onResume, so the two views it writes are fetched
     * lazily. A session state other than signed on or signed off shows "On Break".
     */
    private void setOnScreenStatus(){
        // Collects HTML text; Html.fromHtml renders it at the end so that the registration can be
        // bold.
        StringBuilder stringBuilder = new StringBuilder();

        if(SessionManager.getInstance().getCurrentSessionState() == SessionManager.SESSION_SIGNED_ON)
            stringBuilder.append("Signed On");
        else if( SessionManager.getInstance().getCurrentSessionState() == SessionManager.SESSION_SIGNED_OFF ) {
            stringBuilder.append("Signed Off");
        } else {
            stringBuilder.append("On Break");
        }

        // The client state is appended after the session text. For example, signed on while Running
        // gives "Signed On (connected)".
        switch(EnvoyMessageProcessor.getInstance().getTigrisClientState())
        {
            case Running:
                stringBuilder.append(" (connected)");
                break;
            case Retrying:
            case ConnectingWithRestartRequest:
                stringBuilder.append(" (reconnecting)");
                break;
            case Connecting:
                stringBuilder.append(" (connecting)");
                break;
            case ConnectingWithShutdownRequest:
                stringBuilder.append(" (shutting down)");
                break;
            case Stopped:
                stringBuilder.append(" (stopped)");
                break;
            case PendingActivation:
                stringBuilder.append(" (not activated)");
                break;
            default:
                stringBuilder.append("Unknown");
        }

        // show machine id
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // target_name is the registration saved in the default preferences; the sign-out screen
        // clears it to null.
        String targetName = prefs.getString("target_name", null);
        prefs.getString("target_code", null);

        if(registration == null || sessionStatus == null) {
            registration = (TextView) findViewById(R.id.assigned_rego);
            sessionStatus = (TextView) findViewById(R.id.app_status);
        }
        // With a saved name, a second line is added. For example, signed off while Stopped with a
        // target named ABC gives "Signed Off (stopped)<br/>Rego: <b>ABC</b>". An empty or missing
        // name blanks the registration view.
        if(DotNetToJavaStringHelper.isNullOrEmpty(targetName) == false) {
            stringBuilder.append("<br/>Rego: <b>");
            stringBuilder.append(targetName);
            stringBuilder.append("</b>");
            registration.setText(targetName);
        }
        else {
            registration.setText("");
        }

        // Display, using html so rego is bold
        sessionStatus.setText(Html.fromHtml(stringBuilder.toString()));
    }

    /**
     * Creates three high-importance channels for allocation, message and deallocation
     * notifications. Creating a channel with an id that already exists does not add a duplicate,
     * so running on every onCreate is harmless.
     */
    private void setupNotifications() {

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // NotificationChannel exists only from Android O, so older versions skip this block.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationChannel allocateChannel = new NotificationChannel("allocation_notification",
                    "Allocation Notification", NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(allocateChannel);
            NotificationChannel messageChannel = new NotificationChannel("message_notification",
                    "Message Notification", NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(messageChannel);
            NotificationChannel deallocateChannel = new NotificationChannel("deallocation_notification",
                    "Deallocation Notification", NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(deallocateChannel);
        }
    }

    @Override
    public void onDatabaseEvent(String actionType, Set<String> changes) {
        // Only Actualisation events whose change set includes "insert" redraw the status; all
        // other events are ignored.
        if (actionType.equals("Actualisation")) {
            if (changes.contains("insert")) {
                // Just updating status as this don't exist on activation screen and sufficient
                // to be seen on main job screen
                setOnScreenStatus();
            }
        }
    }

    // request every runtime permission that has not been granted yet
    private void checkPermissions() {
        // Collects every listed permission not yet granted so that they can all be asked for in a
        // single request.
        List<String> permissionsList = new ArrayList<String>();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            permissionsList.add(Manifest.permission.ACCESS_FINE_LOCATION);

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.FOREGROUND_SERVICE) != PackageManager.PERMISSION_GRANTED)
            permissionsList.add(Manifest.permission.FOREGROUND_SERVICE);

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
            permissionsList.add(Manifest.permission.CAMERA);

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            permissionsList.add(Manifest.permission.READ_EXTERNAL_STORAGE);

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)
            permissionsList.add(Manifest.permission.READ_PHONE_STATE);

        // When everything is already granted, no request is made and onRequestPermissionsResult is
        // not called for this code.
        if (permissionsList.size() > 0) {
            ActivityCompat.requestPermissions(this, permissionsList.toArray(new String[permissionsList.size()]),
                    PERMISSION_MULTIPLE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_MULTIPLE: {
                // permissions and grantResults are parallel arrays, so index i pairs each name
                // with its result. Only fine location is acted on.
                for (int i = 0; i < permissions.length; i++) {
                    String permission = permissions[i];
                    if (permission.equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            // Location granted: refresh tracking settings unless signed off
                            if (SessionManager.getInstance().getCurrentSessionState() != SessionManager.SESSION_SIGNED_OFF) {
                                // Runs for any state other than signed off, including on break, so
                                // that tracking picks up the newly granted location permission.
                                RealtimeTrackingManager.getInstance().updateSettings();
                            }
                        }
                    }
                }
                break;
            }
        }
    }

    // Battery optimizations prevent background services from running
    private void checkBatteryOptimization() {
        // isIgnoringBatteryOptimizations exists only from Android M, so older versions get no
        // prompt.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
            if (pm != null && !pm.isIgnoringBatteryOptimizations(getPackageName())) {
                AlertDialog.Builder builder =
                        new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
                String appName = getResources().getString(R.string.app_name);
                builder
                        .setTitle(appName + " is Battery Optimized")
                        .setMessage(appName + " requires Battery Optimization to be turned off.  Please go to Battery" +
                                " optimization -> All apps -> " + appName + " -> Don't optimize")
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
                                startActivity(intent);
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
        }
    }
}
