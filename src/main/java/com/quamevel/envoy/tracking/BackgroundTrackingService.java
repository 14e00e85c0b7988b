/*
 * A started and bound foreground service that shows a notification and, once a client asks, feeds
 * GPS fixes to the RealtimeTrackingManager singleton. onCreate puts the service in the foreground
 * immediately. onStartCommand handles three intent actions: start foreground, stop, and the
 * Logon/Logoff toggle sent by the notification button. startTracking registers the listener with
 * LocationManager, and onDestroy, which stopTracking also calls, removes it. Session changes go
 * through SessionManager while the EnvoyDatabase lock is held.
 */
package com.quamevel.envoy.tracking;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.quamevel.envoywymap.R;
import com.quamevel.envoywymap.SessionManager;
import com.quamevel.envoywymap.storage.EnvoyDatabase;

public class BackgroundTrackingService extends Service {

    /**
     * onBind returns this binder, so a bound client can call startTracking and stopTracking on
     * this same service instance.
     */
    public class LocationServiceBinder extends Binder {
        public BackgroundTrackingService getService() {
            return BackgroundTrackingService.this;
        }
    }

    private final LocationServiceBinder binder = new LocationServiceBinder();

    private LocationManager mLocationManager = null;
    /**
     * A zero minimum time and a zero minimum distance ask for every fix that the GPS provider
     * reports.
     */
    private final int LOCATION_INTERVAL = 0;
    private final int LOCATION_DISTANCE = 0;

    /**
     * Kept so that onDestroy can pass the same listener to removeUpdates.
     */
    private LocationListener mLocationListener;

    private final String TAG = "BackgroundService";

    /**
     * onStartCommand recognises these action strings; ACTION_LOGON_LOGOFF is also the action
     * behind the notification button.
     */
    public static final String ACTION_START_FOREGROUND_SERVICE = "ACTION_START_FOREGROUND_SERVICE";
    public static final String ACTION_STOP_FOREGROUND_SERVICE = "ACTION_STOP_FOREGROUND_SERVICE";
    public static final String ACTION_LOGON_LOGOFF = "LogonLogoff";
    private static final String CHANNEL_ID = "gofer_channel_01";
    private NotificationManager notificationManager;

    public BackgroundTrackingService() {

    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A null intent, a null action or an unknown action changes nothing, and the service stays
        // as it was.
        if (intent != null) {
            String action = intent.getAction();
            Log.i(TAG, "On Start Command" + action);

            if (action != null)
                switch (action) {
                    case ACTION_LOGON_LOGOFF:
                        Log.i(TAG, "Logon and Logoff.");
                        // Toggle between signed on and signed off; signing on again needs the driver
                        // who signed off.
                        if(SessionManager.getInstance().getCurrentSessionState() == SessionManager.SESSION_SIGNED_ON){
                            onSessionStateChanged(SessionManager.SESSION_SIGNED_OFF, this);
                        }else if(SessionManager.getInstance().getCurrentSessionState() == SessionManager.SESSION_SIGNED_OFF && SessionManager.getInstance().getActiveEmployee() != null){
                            onSessionStateChanged(SessionManager.SESSION_SIGNED_ON, this);
                        }
                        break;
                    case ACTION_START_FOREGROUND_SERVICE:
                        Log.i(TAG, "Start foreground service.");
                        // This uses the same notification id as onCreate, so it updates the one
                        // notification instead of adding a second.
                        startForeground(12345678, getNotification());
                        break;
                    case ACTION_STOP_FOREGROUND_SERVICE:
                        Log.i(TAG, "Stop foreground service.");
                        stopForegroundService();
                        break;
                }
        }
        super.onStartCommand(intent, flags, startId);
        // With START_NOT_STICKY, the system does not recreate the service after its process is
        // killed until something starts it again.
        return Service.START_NOT_STICKY;
    }

    private void onSessionStateChanged(int sessionState, Context context) {
        // The lock is held across setCurrentSessionState and is released even if that call throws.
        SQLiteDatabase database = EnvoyDatabase.lock();

        try {
            SessionManager.getInstance().setCurrentSessionState(database, sessionState, context);
        } finally {
            EnvoyDatabase.release();
        }

    }

    @Override
    public void onCreate() {
        Log.i(TAG, "onCreate");
        // Entering the foreground on creation puts a service launched by startService in the
        // foreground before any command is handled.
        startForeground(12345678, getNotification());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The manager is set only when startTracking has run, so a null manager means no listener
        // was ever registered.
        if (mLocationManager != null) {
            try {
                mLocationManager.removeUpdates(mLocationListener);
            } catch (Exception ex) {
                Log.i(TAG, "fail to remove location listners, ignore", ex);
            }
        }
    }

    private void initializeLocationManager() {
        if (mLocationManager == null) {
            // Cached so that repeated startTracking calls reuse one LocationManager.
            mLocationManager = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        }
    }

    private void stopForegroundService() {
        Log.i(TAG, "Stop foreground service.");

        // Stop foreground service and remove the notification.
        stopForeground(true);

        // Stop the foreground service.
        stopSelf();
    }

    /**
     * Registers the manager singleton as the GPS listener, so createInstance must have run first.
     * A missing location permission or a missing GPS provider is logged, and no updates are
     * requested.
     */
    public void startTracking() {

        initializeLocationManager();

        mLocationListener = RealtimeTrackingManager.getInstance();

        try {
            Log.i(TAG, "startTracking: " + "Called");
            mLocationManager.requestLocationUpdates(
                    LocationManager.GPS_PROVIDER, LOCATION_INTERVAL, LOCATION_DISTANCE,
                    mLocationListener);
        } catch (SecurityException ex) {
            Log.i(TAG, "fail to request location update, ignore", ex);
        } catch (IllegalArgumentException ex) {
            Log.i(TAG, "gps provider does not exist " + ex.getMessage());
        }
    }

    /**
     * Leaves the foreground, asks the service to stop itself, and removes the location listener by
     * calling onDestroy directly.
     */
    public void stopTracking() {
        stopForegroundService();
        onDestroy();
    }

    private void createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists with this id only updates its name and
            // description, so this can run on every getNotification call.
            CharSequence name = getString(R.string.channel_name);
            String description = getString(R.string.channel_description);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
            channel.setDescription(description);
            // Register the channel with the system
            NotificationManager _notificationManager = getSystemService(NotificationManager.class);
            _notificationManager.createNotificationChannel(channel);
        }
    }

    private Notification getNotification() {
        createNotificationChannel();
        // This empty intent names no component; it is wrapped below as the full-screen intent.
        Intent notificationIntent = new Intent();

        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, 0);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), CHANNEL_ID);
        builder.setPriority(NotificationCompat.PRIORITY_MIN);

        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();

        style.setBigContentTitle("Gofer GPS tracking service.");
        style.bigText("Quamevel gofer uses a foreground service to capture GPS locations. GPS locations will only be collected if you are logged on.");
        builder.setStyle(style);

        Intent intentAction = new Intent(this, BackgroundTrackingService.class);
        intentAction.setAction(ACTION_LOGON_LOGOFF);

        // Tapping the action sends ACTION_LOGON_LOGOFF back to onStartCommand, which toggles the
        // session.
        PendingIntent pendingIntentYes = PendingIntent.getService(this, 0, intentAction, 0);

        builder.addAction(new NotificationCompat.Action(R.drawable.action_bar_logon_icon, "Logon/Logoff", pendingIntentYes));

        builder.setWhen(System.currentTimeMillis());
        builder.setSmallIcon(R.drawable.ic_launcher);
        Bitmap largeIconImage = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
        builder.setLargeIcon(largeIconImage);
        // This later call overrides the PRIORITY_MIN set above, so the notification is built at
        // maximum priority.
        builder.setPriority(NotificationCompat.PRIORITY_MAX);
        builder.setFullScreenIntent(pendingIntent, true);

        return builder.build();

    }

}
