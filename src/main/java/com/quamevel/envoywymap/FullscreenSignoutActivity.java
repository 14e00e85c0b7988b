/*
 * Sign-off screen for the active employee. It shows the employee's code and name and needs both
 * the fatigue and vehicle declarations ticked before signing out. Signing out stores the
 * signed-off state under the database lock, clears the active employee and the saved target name
 * and code, notifies the sync manager and returns to the sign-on screen. The fields are refilled
 * on resume and after a configuration change, because the layout is set again then. A handler
 * reschedules a hide runnable 100 ms after creation and again on touch.
 */
package com.quamevel.envoywymap;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.quamevel.envoy.avance.SynchronisedManager;
import com.quamevel.envoy.model.Employee;
import com.quamevel.envoywymap.storage.EnvoyDatabase;
import com.quamevel.envoywymap.util.SystemUiHider;

public class FullscreenSignoutActivity extends Activity {
    private static final boolean AUTO_HIDE = true;

   /**
    * Delay in milliseconds used when a touch postpones the scheduled hide.
    */
   private static final int AUTO_HIDE_DELAY_MILLIS = 3000;

    private static final boolean TOGGLE_ON_CLICK = true;

    private static final int HIDER_FLAGS = 6;

    private SystemUiHider mSystemUiHider;

    /**
     * Flags flipped by onClickListener and both required by onClickSignOut. setSignOutScreenFields
     * copies them onto the checkboxes, so a re-set layout keeps the ticks.
     */
    private boolean vehicleDeclarationPoint1 = false;
    private boolean fatigueDeclarationPoint1 = false;
    private TextView signOutEmployeeCode;
    private TextView signOutEmployeeName;
    private Button signOutButton;
    private CheckBox fatigueDeclaration;
    private CheckBox vehicleDeclaration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fullscreen_signout);

        ActionBar actionBar = getActionBar();
        if (actionBar != null)
            actionBar.hide();
    }

    /**
     * Looks up the views and fills them in. With no active employee, the code and name views keep
     * their layout text.
     */
    private void setSignOutScreenFields(){

        final Employee activeEmployee = SessionManager.getInstance().getActiveEmployee();

        signOutEmployeeCode = (TextView) findViewById(R.id.sign_out_driver_code);
        signOutEmployeeName = (TextView) findViewById(R.id.employee_name_text_view);

        if(activeEmployee != null){
            signOutEmployeeCode.setText(activeEmployee.getCode());
            signOutEmployeeName.setText(activeEmployee.getName());
        }

        fatigueDeclaration = (CheckBox) findViewById(R.id.fatigue_declaration_point_1);
        vehicleDeclaration = (CheckBox) findViewById(R.id.vehicle_declaration_point_1);

        fatigueDeclaration.setChecked(fatigueDeclarationPoint1);
        vehicleDeclaration.setChecked(vehicleDeclarationPoint1);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        setSignOutScreenFields();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig); // Always call the superclass so it can save the view hierarchy state

        // reload the layout to deal with device rotation
        setContentView(R.layout.activity_fullscreen_signout);
        // setContentView created new views, so the fields must be looked up and filled again; the
        // old references point to discarded views.
        setSignOutScreenFields();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.signout, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();
        if(id == R.id.action_settings) {
            // The settings item is consumed here and does nothing.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // The first hide is scheduled 100 ms after creation.
        delayedHide(100);
    }

    /**
     * Touch listener that postpones the scheduled hide runnable.
     */
    View.OnTouchListener mDelayHideTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (AUTO_HIDE) {
                delayedHide(AUTO_HIDE_DELAY_MILLIS);
            }
            // Returning false lets the touch continue to the view's normal handling.
            return false;
        }
    };

    /**
     * Created with no looper argument, so it posts to the thread that built the activity.
     */
    private final Handler mHideHandler = new Handler();
    private final Runnable mHideRunnable = new Runnable() {
        @Override
        public void run() {
        }
    };

    /**
     * Schedules the hide runnable in [delay] milliseconds, canceling any
     * previously scheduled calls.
     */
    private void delayedHide(int delayMillis) {
        mHideHandler.removeCallbacks(mHideRunnable);
        mHideHandler.postDelayed(mHideRunnable, delayMillis);


    }

    /**
     * Each click flips the flag for the checkbox that was clicked.
     */
    public void onClickListener(View view) {
        if(view.getId() == R.id.fatigue_declaration_point_1){
            fatigueDeclarationPoint1 = !fatigueDeclarationPoint1;
        }
        else if(view.getId() == R.id.vehicle_declaration_point_1){
            vehicleDeclarationPoint1 = !vehicleDeclarationPoint1;
        }
    }

    /**
     * Proceeds only when both declarations are ticked; otherwise a toast asks for them.
     */
    public void onClickSignOut(View view) {
        if(fatigueDeclarationPoint1 && vehicleDeclarationPoint1) {
            // get connection and hold
            SQLiteDatabase db = EnvoyDatabase.lock();
            try {
                // The state change runs while the lock is held, and the active employee is cleared
                // after it.
                SessionManager.getInstance().setCurrentSessionState(db, SessionManager.SESSION_SIGNED_OFF, this);
                SessionManager.getInstance().setActiveEmployee(null);

                // don't want auto selecting a target screen on it's next login so setting target name/code to null
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("target_name", null);
                editor.putString("target_code", null);
                // apply updates the in-memory preferences at once, so the sign-on screen reads a
                // null target name when it loads.
                editor.apply();
            }
            finally {
                // close connection
                EnvoyDatabase.release();
            }
            // Runs after the lock is released, then returns the driver to the sign-on screen.
            SynchronisedManager.signDriverOut();
            Intent intent = new Intent(this, FullscreenActivity.class);
            startActivity(intent);
        }
        else {
            Toast.makeText(this, "Please indicate you have read the driver declarations", Toast.LENGTH_SHORT).show();
        }
    }
}
