/*
 * Runs the main work screen. On each resume it checks the session, rebuilds the layout and both
 * fragments, runs once-a-day database maintenance and can open the chat messages dialog. The
 * selected customer is held in the shared static WymapConstants.CurrentlySelectedCustomerId, where
 * 0 means none. Selecting, pausing and removing customers update that id, the stored Customer rows
 * under EnvoyDatabase's lock, the AvanceTimeManager time records and the fragments' views, then
 * post a customer database event. Dialog ids 0 and 1 open the customer and job selection dialogs,
 * and the customer dialog reports its pick through onItemClick.
 */
package com.quamevel.envoywymap;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;

import com.quamevel.constants.WymapConstants;
import com.quamevel.envoy.adapter.AllocationMessageAdapter;
import com.quamevel.envoy.adapter.CTOAdapter;
import com.quamevel.envoy.adapter.CustomerDialogAdapter;
import com.quamevel.envoy.adapter.EmployeeAdapter;
import com.quamevel.envoy.adapter.MessageAdapter;
import com.quamevel.envoy.avance.AvanceTimeManager;
import com.quamevel.envoy.avance.SynchronisedManager;
import com.quamevel.envoy.fragmentinterface.OnDataPass;
import com.quamevel.envoy.model.Customer;
import com.quamevel.envoywymap.dialogs.CustomerDialog;
import com.quamevel.envoywymap.dialogs.JobSelectionDialog;
import com.quamevel.envoywymap.fragments.MainActivityFragment;
import com.quamevel.envoywymap.fragments.MainCustomerFragment;
import com.quamevel.envoywymap.storage.EnvoyDatabase;
import com.quamevel.envoywymap.storage.EnvoyWymapOpenHelper;
import com.quamevel.envoywymap.util.ToastHelper;
import com.quamevel.utilities.DateTime;

import java.util.Date;

public class MainActivity extends AppCompatActivity implements View.OnClickListener, OnDataPass
{
    /**
     * Set true once onResume has built the screen and false again in onPause.
     */
    private boolean _activityActive;

    /// Dialogs.
    private CustomerDialog _customerDialog;
    private JobSelectionDialog _jobSelectionDialog;

    /**
     * Holds this activity, assigned in onResume so the dialog button listeners and the exception
     * path can start activities with it.
     */
    private Context _context;

    /// References to fragments.
    private MainActivityFragment _mainActivityFragment;
    private MainCustomerFragment _mainCustomerFragment;

    /// Menu and search.
    private SearchView _mSearchView;
    private MenuItem _signOff;
    boolean _messagesSelected;

    private MenuItem _chatMessenger;

    /**
     * Holds the date of the last maintenance run; being static, it is shared by all instances of
     * this activity within the process.
     */
    private static DateTime _lastMaintenanceDate;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The layout and fragments are set up in onResume instead, so they are rebuilt each time
        // the screen comes back.
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        _activityActive = false;

        // Fragment and dialog references are dropped on pause; onResume creates new fragments and
        // the dialogs are recreated when next shown.
        _mainActivityFragment = null;
        _mainCustomerFragment = null;
        _customerDialog = null;
        _jobSelectionDialog = null;
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        _context = this;

        /// Check if a person is actually logged in at the time.
        if(SessionManager.getInstance().getCurrentSessionState() == SessionManager.SESSION_SIGNED_OFF)
        {
            /// Prompt for forcing user to log into terminal.
            ToastHelper.displayWymapToast(this,"Must be logged on to create jobs.", Toast.LENGTH_SHORT);
            // Starting the fullscreen activity does not end this method, so the main layout below
            // is still set up.
            startActivity(new Intent(this, FullscreenActivity.class));
        }
        else if(SessionManager.getInstance().getActiveEmployee() != null)
        {
            // Checked only when the session is not signed off and an employee is active.
            if(SessionManager.getInstance().IsEmployeeSignedInFromYesterday() == true)
            {
                /// Prompt for forcing user to log again.
                try
                {
                    // If showing the dialog throws, the sign-out screen is started directly
                    // instead.
                    showLoginRequestDialog("Session Manager", "You are still signed in from yesterday, sign off and on again to continue.");
                }
                catch (Exception activityClose)
                {
                    startActivity(new Intent(_context, FullscreenSignoutActivity.class));
                }
            }
        }

        /// Continue as usual.
        this.setContentView(R.layout.note3_activity_main);

        _activityActive = true;

        // Must follow setContentView, because the fragment transaction targets containers that
        // exist only in that layout.
        setupMainActivity();

        // Runs after the fragments are set up, on every resume, but does work at most once per
        // stored date.
        runMaintenanceIfRequired();

        // Opened from the chat notification: the messages are shown once.
        if (getIntent().getBooleanExtra(WymapConstants.SHOW_CHAT_NOTIFICATIONS, false))
        {
            getIntent().removeExtra(WymapConstants.SHOW_CHAT_NOTIFICATIONS);
            showMessages();
        }
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // The notification brings this screen back with its extra; onResume reads it.
        setIntent(intent);
    }

    /**
     * Shows the chat messages; they count as seen while shown.
     */
    private void showMessages()
    {
        // The adapter observes database events and the messages-visible flag is set only while the
        // dialog is open; both are undone together in the dismiss listener, so closing by button
        // or by back resets them alike.
        final MessageAdapter messageAdapter = new MessageAdapter(this);
        EnvoyApplication.addDatabaseObserver(messageAdapter);
        ChatMessageNotificationManager.getInstance().setMessagesVisible(true);

        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle("Messages");
        // No click listener is given, so list items are display only.
        dialogBuilder.setAdapter(messageAdapter, null);
        dialogBuilder.setPositiveButton("Close", null);
        dialogBuilder.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface dialog)
            {
                ChatMessageNotificationManager.getInstance().setMessagesVisible(false);
                EnvoyApplication.removeDatabaseObserver(messageAdapter);
            }
        });
        dialogBuilder.show();
    }

    private void showLoginRequestDialog(String title, String message)
    {
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(title);
        dialogBuilder.setMessage(message);
        dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // OK sends the user to the sign-out screen, while Cancel opens the fullscreen
                // screen instead.
                final Intent signOutIntent = new Intent(_context, FullscreenSignoutActivity.class);
                startActivity(signOutIntent);

                dialog.dismiss();
            }
        });
        dialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                final Intent mainIntent = new Intent(_context, FullscreenActivity.class);
                startActivity(mainIntent);

                dialog.dismiss();
            }
        });

        final AlertDialog examine = dialogBuilder.create();
        examine.show();
    }

    private void setupMainActivity()
    {
        // New fragments are made on every resume. When no customer is selected in memory, the id
        // is restored from the stored active customer; if that also gives 0, the selection stays
        // empty.
        _mainActivityFragment = new MainActivityFragment();
        _mainCustomerFragment = new MainCustomerFragment();

        /// Lock active fragment.
        if(WymapConstants.CurrentlySelectedCustomerId == 0)
        {
            /// Attempt lookup in database.
            WymapConstants.CurrentlySelectedCustomerId = Customer.fetchActiveCustomerServerId();
        }

        /// Fragment manager.
        final FragmentManager fmHelper = getFragmentManager();
        // Both replacements below are applied together by the single commit, and replace swaps out
        // any fragment already in each container.
        final FragmentTransaction fragmentTransaction = fmHelper.beginTransaction();

        /// Add selected customer container fragment. Which has an embedded selected jobs list fragment.
        fragmentTransaction.replace(R.id.main_container, _mainActivityFragment);
        fragmentTransaction.replace(R.id.customer_container, _mainCustomerFragment);

        /// Apply fragment changes.
        fragmentTransaction.commit();
    }

    /// Run any code here that needs to be called once a day.
    private void runMaintenanceIfRequired()
    {
        // The stored date is updated before maintenance runs, so a later resume with the same date
        // skips it even if runMaintenance threw the first time.
        final DateTime today = DateTime.todayLocal();
        if (today.equals(_lastMaintenanceDate) == false)
        {
            _lastMaintenanceDate = today;
            SQLiteDatabase db = EnvoyDatabase.lock();
            try
            {
                EnvoyWymapOpenHelper.runMaintenance(db);
            }
            finally
            {
                EnvoyDatabase.release();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        /// Inflate the menu; this adds items to the action bar if it is present.
        final MenuInflater inflater = getMenuInflater();

        inflater.inflate(R.menu.main, menu);

        final MenuItem searchViewItem = menu.findItem(R.id.action_search);
        // The action view may be absent; that case is only logged and the search setup is skipped.
        this._mSearchView = (SearchView) (searchViewItem.getActionView());
        final SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

        if (_mSearchView == null)
        {
            Log.d("MainActivity", "NULL VALUE");
        }
        else
        {
            _mSearchView.setActivated(true);
            _mSearchView.clearFocus();
            // Typed queries go to ExternalSearchViewListener, which is built with this activity.
            _mSearchView.setOnQueryTextListener(new ExternalSearchViewListener(this));
            _mSearchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

            /// Set input type so only numbers can be typed in.
            _mSearchView.setInputType(InputType.TYPE_CLASS_NUMBER);
            // The submit button lets a numeric query be sent explicitly.
            _mSearchView.setSubmitButtonEnabled(true);
            _mSearchView.requestFocusFromTouch();
        }

        _signOff = menu.findItem(R.id.sign_out);
        // Sign-out is visible on this screen, while the chat entry below stays hidden.
        _signOff.setVisible(true);

        _chatMessenger = menu.findItem(R.id.message);
        _chatMessenger.setVisible(false);

        final ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null)
        {
            // Shows the up affordance; tapping it reaches the default branch of
            // onOptionsItemSelected.
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle action bar item clicks here.
        final int itemId = item.getItemId();
        switch (itemId)
        {
            // Each case starts a screen and breaks, and the method then returns the superclass
            // result for every item.
            case R.id.action_settings:
            {
                startActivity(new Intent(this, TabsViewPagerFragmentActivity.class));

                break;
            }
            case R.id.message:
            {
                /// No action.
                break;
            }
            case R.id.sign_out:
            {
                startActivity(new Intent(this, FullscreenSignoutActivity.class));

                break;
            }
            default:
            {
                // Any other item, including the up button, opens the fullscreen screen.
                startActivity(new Intent(this, FullscreenActivity.class));
                break;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    public void onClickAddCustomer(View view)
    {
        /// Call show dialog.
        showDialog(0);
    }

    public void onClickAddJob(View view)
    {
        // Reads the active customer from storage rather than the in-memory selected id.
        if(Customer.fetchActiveCustomerServerId() != 0)
        {
            /// Call show dialog.
            showDialog(1);
        }
        else
        {
            ToastHelper.displayWymapToast(this.getBaseContext(), "No active customer!", Toast.LENGTH_SHORT);
        }
    }

    /**
     * The clicked view's tag holds a customer server id. String.valueOf followed by parseInt
     * accepts an Integer or a String tag, and a non-numeric tag throws NumberFormatException.
     */
    @Override
    public void onClick(View v)
    {
        /// Get tag information, update active customer to the one selected. And request that this customer is active.
        SetActiveCustomer(Integer.parseInt(String.valueOf(v.getTag())));
    }

    /**
     * The view's tag must be an Integer server id, as the cast unboxes it.
     */
    public void onRemoveCustomerClick(View view)
    {
        /// Fetch customer by server id.
        final Customer customer = Customer.fetchCustomerByRemoteServerId((int)view.getTag());
        final AllocationMessageAdapter allocationMessageHelper = _mainActivityFragment.FetchMainAllocationAdapter();

        // Removal happens only when no job exists for this customer; otherwise the customer is
        // made active and focused instead.
        if (AllocationMessageAdapter.JobForCustomerExists(customer.getRemoteServerId()) == false )
        {
            // The customer is flagged paused, inactive and removal-requested and saved before its
            // time record and stored record are removed.
            customer.setPause(true);
            customer.setActive(false);
            customer.setRemoveRequested(true);

            final SQLiteDatabase db = EnvoyDatabase.lock();
            try
            {
                customer.save(db);
            }
            finally
            {
                EnvoyDatabase.release();
            }

            /// Remove the current customers time via manager.
            final boolean removedSelected = WymapConstants.CurrentlySelectedCustomerId == customer.getRemoteServerId();
            if (removedSelected)
            {
                WymapConstants.CurrentlySelectedCustomerId = 0;
                WymapConstants.CurrentlySelectedAllocationType = null;
            }

            AvanceTimeManager.RemoveCustomer(AvanceTimeManager.CustomerRemovedReason.removed , customer.getRemoteServerId());
            if (removedSelected)
            {
                allocationMessageHelper.SetActiveCustomer(null);
            }

            // The stored record goes only after the time manager and adapter have let go of the
            // customer; the event then lets observers refresh.
            Customer.removeCustomerRecord(customer.getRemoteServerId());
            EnvoyApplication.postDatabaseEvent("Customer", "update", "unseen-subset-changed");
            if (removedSelected)
            {
                _mainCustomerFragment.updateActiveCustomerView(null);
            }
        }
        else
        {
            /// It exists. Make customer active first and then show a message.
            allocationMessageHelper.SetActiveCustomer(customer);

            ToastHelper.displayWymapToast(this, "Jobs still exist for this customer.", Toast.LENGTH_SHORT);

            /// Select the customer that is still open.
            _mainActivityFragment.FocusOnActiveCustomer(customer.getRemoteServerId());
        }
    }

    /**
     * Pausing always clears the shared selection, whichever customer the button belongs to, and
     * saves the tagged customer as paused before its time record is removed.
     */
    public void onClickPauseButton(View view)
    {
        /// Set any other active customers to non active.
        WymapConstants.CurrentlySelectedCustomerId = 0;
        WymapConstants.CurrentlySelectedAllocationType = null;

        /// Fetch customer by server id.
        final Customer customer = Customer.fetchCustomerByRemoteServerId((int)view.getTag());

        customer.setPause(true);

        final SQLiteDatabase db = EnvoyDatabase.lock();
        try
        {
            customer.save(db);
        }
        finally
        {
            EnvoyDatabase.release();
        }

        /// Remove the current customers time record via manager.
        AvanceTimeManager.RemoveCustomer(AvanceTimeManager.CustomerRemovedReason.paused, customer.getRemoteServerId());

        // Both views show no active customer once the pause is done.
        _mainActivityFragment.FetchMainAllocationAdapter().SetActiveCustomer(null);
        _mainCustomerFragment.updateActiveCustomerView(null);

        EnvoyApplication.postDatabaseEvent("Customer", "update", "unseen-subset-changed");
    }

    /**
     * The integer form is ignored; only the String form changes the selection.
     */
    @Override
    public void onDataPass(int transfer)
    {

    }

    @Override
    public void onDataPass(String transfer)
    {
        // The string must parse as an int customer server id, or NumberFormatException propagates
        // to the sender.
        SetActiveCustomer(Integer.parseInt(transfer));
    }

    /**
     * Example: with customer 5 selected and 8 chosen, 5 is fetched and flagged paused and active,
     * and the shared id becomes 8. Then 8 is unpaused, given a time entry starting now and saved,
     * 5's time record is removed as paused and 5 is saved. Choosing 5 again instead skips the
     * previous-customer step and the new time entry, so its running time is kept.
     */
    private void SetActiveCustomer(int newCustomerId)
    {
        /// Pause previous customer.
        final boolean reselected = WymapConstants.CurrentlySelectedCustomerId == newCustomerId;
        Customer previousCustomer = null;
        if(WymapConstants.CurrentlySelectedCustomerId != 0 && !reselected) /// 0 is a valid customerId for "No customer selected"
        {
            previousCustomer = Customer.fetchCustomerByRemoteServerId(WymapConstants.CurrentlySelectedCustomerId);
            if (previousCustomer != null)
            {
                previousCustomer.setPause(true);
                previousCustomer.setActive(true);
            }
        }

        /// Set current customer id to the one specified; set customer to active.
        WymapConstants.CurrentlySelectedCustomerId = newCustomerId;
        // The synchronised manager gets the same id, so both places agree on the selection.
        SynchronisedManager.SetActiveCustomerId(newCustomerId);

        /// Pause any other active customer, activate this customer. Reselect the customer.
        final Customer newCustomer = Customer.fetchCustomerByRemoteServerId(newCustomerId);
        // When no customer row matches, the method ends here: the shared and synchronised ids
        // already hold the new value, but no rows are saved and no views change.
        if(newCustomer != null)
        {
            newCustomer.setPause(false);

            final SQLiteDatabase db = EnvoyDatabase.lock();
            try
            {
                /// Place new entry into customer time map for a fresh time start; a customer
                /// that is already running keeps its start.
                if (!reselected)
                    AvanceTimeManager.MakeCustomerActive(new DateTime(new Date().getTime()), newCustomer.getRemoteServerId());
                newCustomer.save(db);

                // The previous customer is saved under the same lock as the new one, so both rows
                // are written in one locked section.
                if(previousCustomer != null)
                {
                    AvanceTimeManager.RemoveCustomer(AvanceTimeManager.CustomerRemovedReason.paused, previousCustomer.getRemoteServerId());
                    previousCustomer.save(db);
                }
            }
            finally
            {
                EnvoyDatabase.release();
            }

            // Posted after the lock is released, so observers reading the database are not blocked
            // by it.
            EnvoyApplication.postDatabaseEvent("Customer", "update", "unseen-subset-changed");

            /// Update views.
            _mainCustomerFragment.setActiveCustomer(newCustomer);
            _mainActivityFragment. FetchMainAllocationAdapter().SetActiveCustomer(newCustomer);
            _mainActivityFragment.FocusOnActiveCustomer(newCustomer.getRemoteServerId());
        }
    }

    @Override
    protected Dialog onCreateDialog(int which)
    {
        // The sign-off check comes first, so no dialog of either id is created while signed off.
        if(SessionManager.getInstance().getCurrentSessionState() == SessionManager.SESSION_SIGNED_OFF)
        {
            /// Prompt for forcing user to log into terminal.
            ToastHelper.displayWymapToast(this,"Must be logged on to create jobs.", Toast.LENGTH_SHORT);
            startActivity(new Intent(this, FullscreenActivity.class));
        }
        /// Create and show dialog.
        else if (which == 0)
        {
            /// Show dialog
            _customerDialog = new CustomerDialog(this);
            _customerDialog.show();
        }
        else if (which == 1)
        {
            /// Show dialog.
            _jobSelectionDialog = new JobSelectionDialog(this, Customer.fetchActiveCustomer().getName());
            // onClickAddJob opens this dialog only when the stored active customer id is nonzero;
            // the job dialog shows that customer's name.
            _jobSelectionDialog.show();
        }

        /// Dialogs are shown directly; nothing to return.
        return null;
    }

    /**
     * The position is used as a customer server id. Picking the already selected customer only
     * closes the dialog. Otherwise any stored record for that id is removed before the
     * synchronised copy is fetched and saved, and nothing more happens if that copy is null.
     */
    public void onItemClick(final int position)
    {
        /// Dismiss.
        if (_customerDialog != null)
        {
            _customerDialog.dismiss();
        }

        /// The customer selected is the same as the currently selected customer, exit no change required.
        if(WymapConstants.CurrentlySelectedCustomerId == position)
        {
            /// Exit no operation performed.
            return;
        }

        /// Add selected customer to the bottom list of the activity.
        Customer.removeCustomerRecord(position);

        final Customer customer = SynchronisedManager.fetchSynchronisedCustomerById(position);

        if (customer != null)
        {
            final SQLiteDatabase db = EnvoyDatabase.lock();
            try
            {
                customer.save(db);
            }
            finally
            {
                EnvoyDatabase.release();
            }
            EnvoyApplication.postDatabaseEvent("Customer", "insert", "unseen-subset-changed");

            // The fragment is looked up from its container rather than the field, because onPause
            // sets the field to null.
            final MainCustomerFragment mainCustomerFragment = (MainCustomerFragment) getFragmentManager().findFragmentById(R.id.customer_container);
            mainCustomerFragment.setListViewHeaderVisible(this);
        }
    }

    /**
     * Each constructor sets one adapter, so at most one of the three fields is non-null; the null
     * checks let one onTextChanged serve all three kinds.
     */
    public static class TextEditorWatcher implements TextWatcher
    {
        /// Adapter set.
        private CustomerDialogAdapter _customerAdapter = null;
        private CTOAdapter            _ctoAdapter = null;
        private EmployeeAdapter       _employeeAdapter = null;

        public TextEditorWatcher(CTOAdapter adapter)
        {
            _ctoAdapter = adapter;
        }
        public TextEditorWatcher(CustomerDialogAdapter adapter)
        {
            _customerAdapter = adapter;
        }
        public TextEditorWatcher(EmployeeAdapter adapter)
        {
            _employeeAdapter = adapter;
        }
        @Override
        public void onTextChanged(CharSequence typedText, int start, int before, int count)
        {
            /// Delegate search text to adapter. This will be the trigger to perform a filter on the list that the adapter has.
            if (_customerAdapter != null)
            {
                // The whole current text is passed on each change, not just the inserted part, so
                // the adapter filters against the full query.
                _customerAdapter.updateAdapterFilter(typedText.toString()); /// Update search text.
            }
            if (_ctoAdapter != null)
            {
                _ctoAdapter.updateAdapterFilter(typedText.toString()); /// Update search text.
            }
            if (_employeeAdapter != null)
            {
                _employeeAdapter.updateAdapterFilter(typedText.toString()); /// Update search text.
            }
        }

        /**
         * Only onTextChanged drives filtering; this callback and beforeTextChanged are required by
         * TextWatcher and do nothing.
         */
        @Override
        public void afterTextChanged(Editable s)
        {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }
    }
}
