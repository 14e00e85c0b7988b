/*
 * Hosts three pages (activation, diagnostics, settings) in a ViewPager whose current index is kept
 * in step with a TabHost tab strip, and puts a numeric SearchView in the action bar. When an
 * activation document arrives through onFetchUrlCompleted, it is parsed, stored in shared
 * preferences and followed by a heartbeat envelope; if the messaging client is not running, the
 * activity also binds ReactorService so that onServiceBound can complete activation. The app's
 * launch activity is then started again. While the screen is between onResume and onStop, it also
 * listens for database events and shows a dialog when a job is deallocated.
 */
package com.quamevel.envoywymap;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.common.base.Charsets;
import com.quamevel.constants.WymapConstants;
import com.quamevel.envoy.activation.ActivationDetails;
import com.quamevel.envoy.adapter.PagerAdapter;
import com.quamevel.envoy.avance.XmlWriter;
import com.quamevel.envoy.database.DatabaseObserver;
import com.quamevel.envoy.formats.EnvoyEnvelope;
import com.quamevel.envoy.services.ReactorService;
import com.quamevel.envoy.services.ReactorServiceBinder;
import com.quamevel.envoy.tracking.RealtimeTrackingManager;
import com.quamevel.envoywymap.fragments.DiagnosticsFragment;
import com.quamevel.envoywymap.fragments.SettingsFragment;
import com.quamevel.envoywymap.storage.EnvoyDatabase;
import com.quamevel.envoywymap.storage.EnvoyMessageProcessor;
import com.quamevel.tigris.client.TigrisClientState;
import com.quamevel.utilities.DocumentUtilities;

import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import org.xml.sax.SAXException;

public class TabsViewPagerFragmentActivity extends AppCompatActivity implements FetchUrlHandler, TabHost.OnTabChangeListener,
                                    ViewPager.OnPageChangeListener,  ServiceBound, DatabaseObserver {

    private static final String _logTag = "TabsViewPagerFragment";
    private TabHost mTabHost;
    /**
     * Keyed by tab tag ("Tab1" to "Tab3"); filled in initialiseTabHost and set to null by CleanUp.
     */
    private HashMap<String, TabInfo> mapTabInfo = new HashMap<>();
    private PagerAdapter mPagerAdapter;
    private ViewPager mViewPager;
    /**
     * Set to this in onCreate; used as the context for the restart intents and the deallocation
     * dialog.
     */
    private Activity _context;
    /**
     * Created only when finishActivation has to bind ReactorService; onServiceBound unbinds
     * through this same connection.
     */
    private ActivationServiceConnection _connection;
    private SearchView _mSearchView;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this._context = this;

        // The tab host is built before the pager because the pager's page-change listener calls
        // mTabHost.
        setContentView(R.layout.activity_main2); setupToolBar();
        // Initialise the TabHost
        this.initialiseTabHost(savedInstanceState);
        // Intialise ViewPager
        this.intialiseViewPager();
        // Selecting the saved tab fires onTabChanged, which moves the pager to the same index and
        // replaces the default page 1.
        if (savedInstanceState != null) {
            mTabHost.setCurrentTabByTag(savedInstanceState.getString("tab")); //set the tab as per the saved state
        }

        TabsViewPagerFragmentActivity.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the removal in onStop, so events are only observed while the screen is in
        // the foreground.
        EnvoyApplication.addDatabaseObserver(this);
    }

    private void setupToolBar(){
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }
/*Action Bar*/
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        // Get the SearchView and set the searchable configuration

        MenuItem searchItem = menu.findItem(R.id.action_search);

        // If the menu item has no action view, the search setup below is skipped and only the up
        // button is enabled.
        _mSearchView = (SearchView) searchItem.getActionView();

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

        if (_mSearchView == null) {
            Log.d("MainActivity", "NULL VALUE");
        } else {

            _mSearchView.setActivated(true);
            _mSearchView.clearFocus();

            // Handle searches from the virtual keyboard

            _mSearchView.setOnQueryTextListener(new ExternalSearchViewListener(TabsViewPagerFragmentActivity.this));

            _mSearchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            // Limits the soft keyboard to numbers for queries passed to
            // ExternalSearchViewListener.
            _mSearchView.setInputType(InputType.TYPE_CLASS_NUMBER);
            _mSearchView.setSubmitButtonEnabled(true);
            _mSearchView.requestFocusFromTouch();
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


       return super.onCreateOptionsMenu(menu);

    }
    /**
     * Closes this screen and returns to whatever is below it on the back stack.
     */
    public void dashButtonHandler(View view){
        this.finish();

    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        try {
            // mTabHost is set to null by CleanUp in onDestroy, so this call can throw. Any failure
            // just skips saving the tab, and the base state is still saved below.
            outState.putString("tab", mTabHost.getCurrentTabTag()); //save the tab selected
        }
        catch (Exception e){

        }
        super.onSaveInstanceState(outState);
    }
    /**
     * Method to restore tab
     * @param savedInstanceState ;
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }
    /**
     * Intialise ViewPager
     */
    private void intialiseViewPager() {

        // List order sets the page index (0 Activation, 1 Diagnostics, 2 Settings), and it must
        // match the tab order because tabs and pages are linked only by index.
        List<Fragment> fragments = new Vector<>();
        fragments.add(ActivationFragment.newInstance(this, 0));
        fragments.add(DiagnosticsFragment.newInstance(this, 1));
        fragments.add(Fragment.instantiate(this, SettingsFragment.class.getName()));

        mPagerAdapter
                = new PagerAdapter(super.getSupportFragmentManager(), fragments);

        mViewPager = super.findViewById(R.id.viewpager);
        mViewPager.setAdapter(this.mPagerAdapter);
        mViewPager.setOnPageChangeListener(this);
        // Opens on the Diagnostics page.
        mViewPager.setCurrentItem(1);

    }

    /**
     * Initialise the Tab Host
     */
    private void initialiseTabHost(Bundle args) {
        mTabHost = findViewById(R.id.tabhost);
        mTabHost.setup();
        TabInfo tabInfo = null;

        // The assignment inside the call lets the next line store the same TabInfo under its tag.
        TabsViewPagerFragmentActivity.AddTab(this, this.mTabHost, this.mTabHost.newTabSpec("Tab1").setIndicator("Activation"), (tabInfo = new TabInfo("Tab1", ActivationFragment.class, args)));
        this.mapTabInfo.put(tabInfo.tag, tabInfo);
        TabsViewPagerFragmentActivity.AddTab(this, this.mTabHost, this.mTabHost.newTabSpec("Tab2").setIndicator("Diagnostics"), (tabInfo = new TabInfo("Tab2", DiagnosticsFragment.class, args)));
        this.mapTabInfo.put(tabInfo.tag, tabInfo);
        TabsViewPagerFragmentActivity.AddTab(this, this.mTabHost, this.mTabHost.newTabSpec("Tab3").setIndicator("Settings"), (tabInfo = new TabInfo("Tab3", SettingsFragment.class, args)));
        this.mapTabInfo.put(tabInfo.tag, tabInfo);
        this.mTabHost.setOnTabChangedListener(this);
    }
    /**
     *
     * @param activity   ;
     * @param tabHost  ;
     * @param tabSpec  ;
     * @param tabInfo  ;
     */
    private static void AddTab(TabsViewPagerFragmentActivity activity, TabHost tabHost, TabHost.TabSpec tabSpec, TabInfo tabInfo) {
        // Attach a Tab view factory to the spec
        tabSpec.setContent(activity.new TabFactory(activity));
        // Each tab's content is only the blank TextView from TabFactory; the visible pages live in
        // the ViewPager.
        tabHost.addTab(tabSpec);
    }
    /**
     * When a tab is changed
     * @param tabId ;
    */
    @Override
    public void onTabChanged(String tabId) {
        try {
            // The tab index is used directly as the pager index.
            int selectedTab = this.mTabHost.getCurrentTab();
            this.mViewPager.setCurrentItem(selectedTab);
        }
        catch (Exception e){
            // If this throws, for example after CleanUp has nulled the views, a new instance of
            // this activity is started instead of crashing.
            Intent activity = new Intent(_context, TabsViewPagerFragmentActivity.class);
            _context.startActivity(activity);
        }
    }
    /**
     * DOES NOTHING
     * @param arg0 ;
     * @param arg1 ;
     * @param arg2 ;
     */
    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }
    @Override
    public void onPageSelected(int position) {
        try {
            // Keeps the selected tab on the same index as the page the user swiped to; a failure
            // restarts the activity, as in onTabChanged.
            this.mTabHost.setCurrentTab(position);
        }
        catch (Exception e)
        {
            Intent activity = new Intent(_context, TabsViewPagerFragmentActivity.class);
            _context.startActivity(activity);
        }
    }
    /**
     * DOES NOTHING
     * @param arg0 ;
    */
    @Override
    public void onPageScrollStateChanged(int arg0) {
    }
// notes that this is coming back from a download and finishes off the activation
    @Override
    public void onFetchUrlCompleted(byte[] data) {
        // Stays null when data is null or when decoding, activation or the heartbeat throws, and
        // either case shows the failure toast.
        String document = null;

        if (data != null) {
            try {
                document = new String(data, Charsets.UTF_8);
                finishActivation(document);
                // Runs only if finishActivation returned without throwing.
                sendEnvoyHeartbeat();
            } catch (Exception e) {
                Log.e(_logTag, "Parsing the activation document failed.", e);
                document = null;
            }
        }

        if (document == null) {
            Toast.makeText(this, getResources().getText(R.string.activation_failed), Toast.LENGTH_LONG).show();
        }
    }

    private void finishActivation(String document) throws SAXException {

        // If this constructor throws, nothing is stored and no service is bound, so the caller
        // shows the failure toast.
        ActivationDetails details = new ActivationDetails(this, document, "", "");

        // apply() writes asynchronously, so the value may not be on disk when the relaunch below
        // starts.
        SharedPreferences prefs = getSharedPreferences("xml-activation", MODE_PRIVATE);
          SharedPreferences.Editor e = prefs.edit();
          e.putString("xml-document", document);
          e.apply();

        // The service is bound only when the client is not Running; both branches then restart the
        // launch activity.
        if (EnvoyMessageProcessor.getInstance().getTigrisClientState() != TigrisClientState.Running) {
            _connection = new ActivationServiceConnection(this);

            // Flags of 0 leave out BIND_AUTO_CREATE, so the bind does not create the service. If
            // the call returns false, this screen finishes, but the settings updates and the
            // relaunch below still run.
            if (!bindService(new Intent(this, ReactorService.class), _connection, 0)) {
                this.finish();
            }
            AddinManager.updateSettings(this);
            RealtimeTrackingManager.getInstance().updateSettings();
            Intent i =getBaseContext().getPackageManager()
                    .getLaunchIntentForPackage( getBaseContext().getPackageName() );
            // CLEAR_TOP removes any activities above an existing launch activity in the task,
            // including this one.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        }
        else
        {
            Intent i =getBaseContext().getPackageManager()
                    .getLaunchIntentForPackage( getBaseContext().getPackageName() );
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        }
    }

    @Override
    public void onServiceBound(ReactorServiceBinder binder) {

        // Completes activation in the service, then unbinds, sets the global activated flag and
        // closes this screen.
        binder.onActivation();

        unbindService(_connection);
        WymapConstants.EnvoyWymapIsActivated = true;
        this.finish();
    }

    @Override
    protected void onStop() {
            super.onStop();
       // Stops onDatabaseEvent from showing dialogs while this screen is not visible. onResume
       // adds the observer again.
       EnvoyApplication.removeDatabaseObserver(this);
    }

    @Override
    protected void onDestroy() {
        // Views are released before the base class tears down the activity.
        CleanUp();
        super.onDestroy();
    }
    /**
     *  When the Window is Being Closed; Clean up it's resources!
     */
    private void CleanUp()
    {
        // Repeats the removal from onStop so the observer is not left registered when the activity
        // is destroyed.
        EnvoyApplication.removeDatabaseObserver(this);
        this.mTabHost = null ;
        this.mViewPager = null;
        this.mapTabInfo = null;
        mPagerAdapter = null;
    }
    private void sendEnvoyHeartbeat(){
        // The database lock is held for the whole send, and the finally block releases it even if
        // building or sending the envelope throws.
        SQLiteDatabase database = EnvoyDatabase.lock();

        try {
            XmlWriter writer = new XmlWriter("heartbeat");

            EnvoyEnvelope info = new EnvoyEnvelope();
            // The envelope body is the byte form of the XmlWriter document.
            info.setBody(DocumentUtilities.getByteArrayFromDocument(writer.getDocument()));

            EnvoyMessageProcessor.getInstance().sendEnvelope(database, info, "heartbeat","");
        }
        finally{
            EnvoyDatabase.release();
        }
    }

    @Override
    public void onDatabaseEvent(String eventName, Set<String> tables) {
        // A dialog appears only for the "WymapAllocation" event when both "deallocated-job" and
        // "current-allocation-possibly-onscreen" are among the tables.
        if (eventName.equals("WymapAllocation") && tables.contains("deallocated-job") && tables.contains("current-allocation-possibly-onscreen")) {

            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        // The dialog has only a positive button, and pressing it opens
                        // MainActivity.
                        Intent activity = new Intent(_context, MainActivity.class);
                        startActivity(activity);
                    }
                }
            };
            // Built on _context, which is this activity; because the observer is removed in
            // onStop, the dialog is only shown while the screen is visible.
            AlertDialog.Builder builder = new AlertDialog.Builder(_context);
            String message ="";
            String action = "";
            message = ("A job has been deallocated");
            action = "Continue";

            builder.setMessage(message)
                    .setPositiveButton(action, listener)
                    .show();
        }
    }

    /**
     * Inner Class TabFactory implements TabContentFactory
     */
    private class TabFactory implements TabHost.TabContentFactory {
        private final Context mContext;

        private TabFactory(Context context) {
            mContext = context;
        }
        /* (non-Javadoc)
         * @see android.widget.TabHost.TabContentFactory#createTabContent(java.lang.String)
         */
        public View createTabContent(String tag) {
            // A blank 100 by 20 TextView, so each tab shows only its indicator label.
            View v = new TextView(mContext);
            ((TextView)v).setWidth(100);
            ((TextView)v).setHeight(20);
            ((TextView)v).setText("");

            return v;
        }
    }
    // Inner Class TabInfo
    private static class TabInfo {
        /**
         * Also the key under which this entry is stored in mapTabInfo.
         */
        private final String tag; //Tag name
        private final Class<?> clss; //Class/Type
        private final Bundle args; //Bundle extra to Tab
        private Fragment fragment; //Holds Fragment for the Tab
        /**
         *  Constructor for TabInfo Class
         * @param tag ;
         * @param clz ;
         * @param args ;
         */
        TabInfo(String tag, Class<?> clz, Bundle args) {
            this.tag = tag;
            this.clss = clz;
            this.args = args;
        }
    }
}
