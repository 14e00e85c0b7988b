/*
 * Application startup wiring: onCreate turns on error reporting, registers the incoming message
 * handlers, opens the database, creates the notification, tracking and wake-lock singletons,
 * installs a bundled configuration file, initialises the session under the database lock and
 * finally starts ReactorService. The class also acts as a static event bus for database changes.
 * Any code can post a named event with string arguments, and it is delivered on the main thread to
 * every registered DatabaseObserver. The bus fields are only set inside onCreate, so the bus works
 * only after the application has been created.
 */
package com.quamevel.envoywymap;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.common.io.ByteStreams;
import com.quamevel.envoy.avance.AvanceJsonMessageHandler;
import com.quamevel.envoy.database.DatabaseObserver;
import com.quamevel.envoy.errors.ErrorReporting;
import com.quamevel.envoy.json.EnvoyJsonMessageProcessor;
import com.quamevel.envoy.json.handlers.AllocationActualisationMessageHandler;
import com.quamevel.envoy.json.handlers.AvanceAllocationMessageHandler;
import com.quamevel.envoy.json.handlers.AvanceDeallocationMessageHandler;
import com.quamevel.envoy.json.handlers.ClearAllAllocationsHandler;
import com.quamevel.envoy.json.handlers.EnvoyChatMessageHandler;
import com.quamevel.envoy.json.handlers.SessionActualisationMessageHandler;
import com.quamevel.envoy.json.handlers.SynchronisationMessageHandler;
import com.quamevel.envoy.services.ReactorService;
import com.quamevel.envoy.tracking.RealtimeTrackingManager;
import com.quamevel.envoywymap.storage.EnvoyDatabase;
import com.quamevel.envoywymap.storage.EnvoyMessageProcessor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.TimeZone;

public class EnvoyApplication extends Application
{
    private static final String _logTag = "EnvoyApplication";

    /**
     * Builds one composite handler holding six message handlers. onCreate attaches it to
     * EnvoyMessageProcessor under the "json-message" key.
     */
    private AvanceJsonMessageHandler setupJsonMessageHandlers()
    {
        AvanceJsonMessageHandler jsonMessageHandler = new AvanceJsonMessageHandler();

        // AVANCE Message Handlers
        jsonMessageHandler.add(new AvanceAllocationMessageHandler());
        jsonMessageHandler.add(new AvanceDeallocationMessageHandler());
        jsonMessageHandler.add(new ClearAllAllocationsHandler());
        jsonMessageHandler.add(new SessionActualisationMessageHandler(this.getApplicationContext()));
        jsonMessageHandler.add(new AllocationActualisationMessageHandler());
        jsonMessageHandler.add(new EnvoyChatMessageHandler());

        return jsonMessageHandler;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Error reporting is set up before anything else, so it is already in place while the rest
        // of startup runs.
        ErrorReporting.initialiseErrorReporting(this);
        ErrorReporting.sendSavedReports();
        ErrorReporting.enableErrorReportingForThisThread();
        AvanceJsonMessageHandler jsonMessageHandler = this.setupJsonMessageHandlers();

        SessionManager.createInstance();
        EnvoyJsonMessageProcessor.createInstance();
        EnvoyMessageProcessor.createInstance();
        EnvoyMessageProcessor.getInstance().attachHandler("json-message", jsonMessageHandler);
        EnvoyMessageProcessor.getInstance().attachHandler("synchronisation-response", new SynchronisationMessageHandler(this));

        // These static bus fields are assigned only here, so postDatabaseEvent and the observer
        // methods throw a NullPointerException if called before onCreate. The main-looper Handler
        // makes events run on the UI thread whichever thread posts them.
        _databaseObservers = new ArrayList<>();
        _handler = new Handler(Looper.getMainLooper());
        _databaseTimeZone = TimeZone.getTimeZone("GMT");

        // The connection is established before the managers below and before
        // SessionManager.initialize, which obtains it through lock().
        EnvoyDatabase.establishConnection(this);

        ChatMessageNotificationManager.createInstance(this);
        AllocationMessageNotificationManager.createInstance(this);
        DeallocationMessageNotificationManager.createInstance(this);
        RealtimeTrackingManager.createInstance(this);
        AddinManager.updateSettings(this);

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        boolean isWakeLockActive = sharedPreferences.getBoolean("allow_wake_lock", false);
        // The wake lock is opt-in and off when the preference is absent. The manager exists either
        // way, since the preference can be turned on later.
        WakeLockManager.createInstance(this);
        if (isWakeLockActive)
        {
            Log.d(_logTag, "Wake Lock is active");
            WakeLockManager.getInstance().createLock("notification");
        }

        this.configureMotorolaSolutionsBarcoding();

        // lock() hands out the shared connection. release() in the finally block frees it even
        // when initialize throws, so the lock is never left held.
        SQLiteDatabase connection = EnvoyDatabase.lock();
        try
        {
            SessionManager.getInstance().initialize(connection, this);
        }
        finally
        {
            EnvoyDatabase.release();
        }

        // The service is started last, once the session has been initialised from the database.
        this.startService(new Intent(this, ReactorService.class));
    }

    /**
     * Writes the raw resource to a file beside the auto-import directory and makes it readable and
     * writable by all users, not only the owner. It then renames the file into that directory, so
     * the file appears there only once it is fully written. When the directory is missing, nothing
     * is written. Any failure, such as denied access, is caught as a Throwable and logged, and
     * startup continues.
     */
    private void configureMotorolaSolutionsBarcoding()
    {
        try
        {
            File autoimportDirectory = new File("/enterprise/device/settings/datawedge/autoimport");
            if (!autoimportDirectory.isDirectory())
                return;

            File target = new File("/enterprise/device/settings/datawedge/datawedge.db");
            InputStream input = this.getResources().openRawResource(R.raw.datawedge);
            OutputStream output = new FileOutputStream(target);
            try
            {
                ByteStreams.copy(input, output);
            }
            finally
            {
                output.close();
            }

            target.setReadable(true, false);
            target.setWritable(true, false);
            target.renameTo(new File("/enterprise/device/settings/datawedge/autoimport/datawedge.db"));
        }
        catch (Throwable error)
        {
            Log.e(_logTag, "Error while installing the DataWedge configuration.", error);
        }
    }

    /**
     * Example: postDatabaseEvent("x", "a", "a", "b") delivers the set {a, b} to each observer, so
     * duplicates collapse and argument order is lost. Delivery happens later on the main thread,
     * not during this call.
     */
    public static void postDatabaseEvent(final String name, final String... arguments)
    {
        _handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                HashSet<String> observedArguments = new HashSet<>(arguments.length);
                Collections.addAll(observedArguments, arguments);

                // Observers are called in registration order. An observer that adds or removes an
                // observer from inside its callback changes the ArrayList mid-iteration, which
                // ArrayList rejects with ConcurrentModificationException.
                for (DatabaseObserver observer : _databaseObservers)
                    observer.onDatabaseEvent(name, observedArguments);
            }
        });
    }

    /**
     * Duplicates are not checked, so an observer added twice is called twice per event; remove
     * drops only the first matching entry.
     */
    public static void addDatabaseObserver(DatabaseObserver observer)
    {
        _databaseObservers.add(observer);
    }

    public static void removeDatabaseObserver(DatabaseObserver observer)
    {
        _databaseObservers.remove(observer);
    }

    private static Handler _handler;
    private static ArrayList<DatabaseObserver> _databaseObservers;
    private static TimeZone _databaseTimeZone;
}
