/*
 * Shows the sign-in screen with the app version and, when a session is signed on or on break, the
 * active employee's name and code plus a button that leads to the main screen. Tapping the
 * employee name loads the activation details. The terminal counts as activated when they load with
 * a nonzero host number; otherwise the activation screen is started, and its boolean "result"
 * extra decides. Once activated, dialog 0 opens the employee selection dialog. Its onItemClick
 * stores the chosen employee and enables the sign-in button, and onClickSignIn then signs a
 * signed-off session on and opens the main activity.
 */
package com.quamevel.envoywymap;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.quamevel.envoy.activation.ActivationDetails;
import com.quamevel.envoy.avance.SynchronisedManager;
import com.quamevel.envoy.model.Employee;
import com.quamevel.envoywymap.dialogs.EmployeeSelectionDialog;
import com.quamevel.envoywymap.storage.EnvoyDatabase;

public class LoginActivity extends AppCompatActivity
{
    /// Constants.
    private final static String _logTag = "LoginActivity";

    /// Dialog builder.
    AlertDialog.Builder builder;

    /// Current employee.
    private Employee currentEmployee = null;

    ///  the actionbar items on this activity.
    private MenuItem _searchItem;
    private MenuItem _chatMessenger;

    /// Selection dialog.
    private EmployeeSelectionDialog employeeSelectionDialog;

    /// User interface.
    private TextView versionNumber, employeeName, employeeCode;
    private Button signInButton;

    /// Activated.
    private boolean activated = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.note3_activity_login1);

        // getSupportActionBar can return null, so the hide is guarded.
        final androidx.appcompat.app.ActionBar actionbar = this.getSupportActionBar();
        if (actionbar != null)
        {
            actionbar.hide();
        }

        /// Populate the login screen.
        try
        {
            // The same fill runs again in onResume, so coming back from another screen refreshes
            // the shown session.
            setLoginScreenFields();
        }
        catch (PackageManager.NameNotFoundException e)
        {
        }
    }

    private void setLoginScreenFields() throws PackageManager.NameNotFoundException
    {
        // Flag 0 asks for no extra package data, since only versionName is read; the call throws
        // NameNotFoundException if the package is not found, which both callers catch.
        PackageInfo packageInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);

        /// Application version.
        versionNumber = (TextView) findViewById(R.id.app_version_number);
        versionNumber.setText(packageInfo.versionName);

        employeeName = (TextView) findViewById(R.id.employee_name_text_view);
        employeeCode = (TextView) findViewById(R.id.employee_code_text_view);
        // The views are looked up on every call because onCreate and onResume both run this
        // method.
        signInButton = (Button) findViewById(R.id.sign_in_button);

        /// Show the active employee, if any.
        if (SessionManager.getInstance().getActiveEmployee() != null &&
            ((SessionManager.getInstance().getCurrentSessionState() == SessionManager.SESSION_SIGNED_ON) ||
             (SessionManager.getInstance().getCurrentSessionState() == SessionManager.SESSION_ON_BREAK)))
        {
            employeeName.setText(SessionManager.getInstance().getActiveEmployee().getName());
            employeeCode.setText(SessionManager.getInstance().getActiveEmployee().getCode());

            // With an existing session the button only navigates; onClickSignIn changes state only
            // when signed off.
            signInButton.setText("Main Screen");
            signInButton.setEnabled(true);
        }
        else
        {
            // With no ongoing session the fields are blanked and the button stays disabled until
            // an employee is picked in the selection dialog.
            employeeName.setText("");
            employeeCode.setText("");

            signInButton.setEnabled(false);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        /// Inflate the menu; this adds items to the action bar if it is present.
        final MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main, menu);

        _searchItem = menu.findItem(R.id.action_search);
        // The search and chat entries of the shared main menu are hidden on this screen.
        _searchItem.setVisible(false);

        _chatMessenger = menu.findItem(R.id.message);
        _chatMessenger.setVisible(false);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        try
        {
            setLoginScreenFields();
        }
        catch (PackageManager.NameNotFoundException e)
        {
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle action bar item clicks here.
        final int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings)
        {
            // The settings item is consumed here with no further action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void onClickSignIn(View view)
    {
        /// Sign in when currently signed out.
        if (SessionManager.getInstance().getCurrentSessionState() == SessionManager.SESSION_SIGNED_OFF)
        {
            // The database lock is held only for the state and employee change and is released in
            // finally, even if either call throws.
            SQLiteDatabase db = EnvoyDatabase.lock();
            try
            {
                SessionManager.getInstance().setCurrentSessionState(db, SessionManager.SESSION_SIGNED_ON, this);
                SessionManager.getInstance().setActiveEmployee(currentEmployee);
            }
            finally
            {
                EnvoyDatabase.release();
            }
        }

        /// Jump to the main activity page.
        final Intent mainIntent = new Intent(this, MainActivity.class);
        // This is reached in every session state, so an existing session goes straight to the main
        // screen without a state change.
        startActivity(mainIntent);
    }

    public void onClickEmployeeName(View view)
    {
        /// Test if activation file exists.
        final ActivationDetails activationDetails = ActivationDetails.load(this);

        /// Is valid details.
        if ( (activationDetails != null) && (activationDetails.getTerminal().getHostNumber() !=0))
        {
            // The flag is never reset in this activity, so once it is true later taps skip the
            // activation check even if loading fails.
            activated = true;
        }

        /// Activate terminal if activation file loading failed.
        if (activated == false)
        {
            /// Activation helper.
            final Intent intent = new Intent(this, ActivationActivity.class);
            // Request code 1 is matched in onActivityResult, which reads the outcome.
            startActivityForResult(intent, 1);
        }
        else
        {
            /// Show dialog.
            showDialog(0);
        }
    }

    @Override
    protected Dialog onCreateDialog(int which)
    {
        /// Create and show dialog.
        if (which == 0)
        {
            // Because null is returned, the activity keeps no managed dialog, so each
            // showDialog(0) builds and shows a fresh selection dialog.
            employeeSelectionDialog = new EmployeeSelectionDialog(this);
            employeeSelectionDialog.show();
        }

        /// Dialog is shown directly; nothing to return.
        return null;
    }

    /**
     * The picked position is passed on as the employee id to fetch; if no employee matches, the
     * dialog still closes and any earlier selection and button state stay as they were.
     */
    public void onItemClick(int position)
    {
        /// Dismiss.
        employeeSelectionDialog.dismiss();

        /// Set logged in employee.
        final Employee employee = SynchronisedManager.fetchEmployeeById(position);
        if (employee != null)
        {
            currentEmployee = employee;
            signInButton.setEnabled(true);
            employeeCode.setText(currentEmployee.getCode());
            employeeName.setText(currentEmployee.getName());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // For request 1, only RESULT_OK updates the flag, from the "result" extra with false as
        // the default. For any other result the flag keeps its old value, so the selection dialog
        // opens only if the terminal was already activated.
        super.onActivityResult(requestCode, resultCode, data);

        /// Activation.
        if (requestCode == 1)
        {
            /// When activated.
            if (resultCode == RESULT_OK)
            {
                /// Return result.
                activated = data.getBooleanExtra("result", false);
            }
        }

        /// Activated check.
        if (activated == true)
        {
            /// Show dialog.
            showDialog(0);
        }
    }
}
