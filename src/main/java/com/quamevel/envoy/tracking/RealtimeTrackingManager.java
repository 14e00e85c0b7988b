/*
 * Drives GPS tracking from the activation settings. A process-wide singleton starts
 * BackgroundTrackingService when tracking is enabled and a location permission is granted, and it
 * acts as that service's LocationListener. Battery broadcasts open or close data collection;
 * opening binds to ReactorService, and once that connects the GPS service is bound again so fixes
 * start arriving. onLocationChanged samples the fixes onto a fixed grid of marks counted from the
 * first fix, and enqueues one position per mark through the reactor binder. Every updateSettings
 * runs stop then start, and open and close act only while started, each guarded by its own flag.
 */
package com.quamevel.envoy.tracking;

import static android.content.pm.PackageManager.PERMISSION_GRANTED;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.location.Location;
import android.location.LocationListener;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.quamevel.constants.WymapConstants;
import com.quamevel.envoy.activation.ActivationDetails;
import com.quamevel.envoy.activation.TrackingActivationDetails;
import com.quamevel.envoy.services.ReactorService;
import com.quamevel.envoy.services.ReactorServiceBinder;
import com.quamevel.utilities.DateTime;
import com.quamevel.utilities.TimeSpan;

public class RealtimeTrackingManager implements LocationListener{

    private static final String _logTag = "RealtimeTrackingManager";
    /**
     * Set by createInstance; getInstance returns null until then, and BackgroundTrackingService
     * registers this instance as its listener.
     */
    private static RealtimeTrackingManager _instance;
    private TrackingActivationDetails _settings;
    private final Context _context;
    /**
     * True while the GPS service has been started and the battery receiver is registered.
     */
    private boolean _started;
    /**
     * True while a ReactorService binding has been requested and fixes can be recorded.
     */
    private boolean _open;
    /**
     * The last fix seen; it is used to pick the fix nearest a mark and is returned by
     * get_lastLocation.
     */
    private Location _previousLocation;
    /**
     * Origin of the sampling grid; it is null until the first fix after each ReactorService
     * connection.
     */
    private DateTime _startOfMarks;
    private DateTime _nextMark;
    private ServiceConnection _binderConnection;
    private ServiceConnection _gpsServiceConnection;
    private ReactorServiceBinder _binder;
    private BackgroundTrackingService _gpsService;
    /**
     * Tracks whether _gpsServiceConnection is bound, so releaseGpsService never unbinds twice;
     * unbinding a connection that is not bound throws.
     */
    private boolean _gpsBound;

    private final BroadcastReceiver _powerReceiver;

    /**
     * Open or Close as set by the battery receiver, and returned by getBatteryState.
     */
    private WymapConstants.RealTimeTrackingState _trackingConditionalState;
    private WymapConstants.RealTimeTrackingState _state;
    private WymapConstants.RealTimeTrackingState _trackingSystemState;

    public static void createInstance(Context context) {
        _instance = new RealtimeTrackingManager(context);
    }

    public static RealtimeTrackingManager getInstance() {
        return _instance;
    }

    private RealtimeTrackingManager(Context context)
    {
        Log.d(_logTag, "tracking manager.");

        _context = context;
        _settings = null;
        _started = false;
        _open = false;

        _powerReceiver = new BroadcastReceiver()
        {
          @Override
          public void onReceive(Context context, android.content.Intent intent)
          {
              // Level and scale are -1 when the broadcast lacks them, and then the battery-level
              // condition stays true.
              int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
              int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

              // An unknown battery level counts as sufficient.
              boolean conditionMetForBatteryLevel = true;

              // For example, level 25 of scale 100 gives 0.25, which is below the 0.3 used when
              // there are no settings, so this condition fails.
              if (level != -1 && scale != -1)
                conditionMetForBatteryLevel =
                        ((float) level / (float) scale >= ((_settings != null) ? _settings.getMinimumBatteryProportion() : 0.3F));

              int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);

              // EXTRA_PLUGGED is 0 on battery power; any other value, including -1 when the extra
              // is absent, counts as plugged in.
              boolean conditionMetForPluggedIn = (plugged != 0);

              // Collection opens when the device is either charging or has enough battery; it
              // closes only when both conditions fail.
              boolean open = conditionMetForPluggedIn || conditionMetForBatteryLevel;

              // Acting only on a change keeps repeated broadcasts from reopening or closing
              // collection again.
              if (!_open && open)
                open();
              else if (_open && !open)
                close();
          }
        };

        // This runs the first stop-then-start cycle, so construction alone starts tracking when
        // activation details exist.
        updateSettings();
    }

    public void updateSettings()
    {
        // Without activation details, tracking stays stopped after the stop below.
        ActivationDetails activationDetails = ActivationDetails.load(_context);

        if (activationDetails != null) {
            _settings = activationDetails.getTracking();
            // state should be activated
            _state = WymapConstants.RealTimeTrackingState.Activated;
        }else {
            _settings = null;
        }

        // Created once and reused across restarts, until open replaces it with a new connection.
        if (this._gpsServiceConnection == null)
            this._gpsServiceConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName componentName, IBinder service) {
                    String className = componentName.getClassName();
                    Log.i(_logTag, "onGPSServiceConnected: " + className);
                    // Only a BackgroundTrackingService binder is cast to LocationServiceBinder.
                    if (className.endsWith("BackgroundTrackingService")) {
                        Log.i(_logTag, "onGPSServiceConnected: " + "GPSService");
                        _gpsService = ((BackgroundTrackingService.LocationServiceBinder) service).getService();
                        if (_gpsService != null)
                            _gpsService.startTracking();
                    }
                }

                @Override
                public void onServiceDisconnected(ComponentName componentName) {
                    String className = componentName.getClassName();
                    if (className.endsWith("BackgroundTrackingService")) {
                        Log.i(_logTag, "onGPSServiceDisconnected: ");
                        _gpsService = null;
                    }
                }
            };

        // Stopping first makes new settings take effect on a fresh start; stop returns at once
        // when tracking is not started.
        stop();

        if (_settings != null)
            start();
    }

    private void start(){

        Log.i(_logTag, "start: ");
        if (_started)
            return;

        // Returns when both location permissions are denied. The foreground-service permission is
        // not asked for: it is granted at install, and below Android 9 it does not exist.
        if ((ContextCompat.checkSelfPermission(_context, Manifest.permission.ACCESS_FINE_LOCATION) != PERMISSION_GRANTED) && (ContextCompat.checkSelfPermission(_context, Manifest.permission.ACCESS_COARSE_LOCATION) != PERMISSION_GRANTED))
            return;

        Log.i(_logTag, "start: " + "Started");
        // Set only after the permission check passes, so a start refused for missing permission
        // can succeed on a later updateSettings.
        _started = true;
        _state =  WymapConstants.RealTimeTrackingState.Started;

        Intent startIntent = new Intent(_context, BackgroundTrackingService.class);
        startIntent.setAction(BackgroundTrackingService.ACTION_START_FOREGROUND_SERVICE);

        _context.startService(startIntent);
        //Bind to get service variable to be accessible in this context.
        _context.bindService(startIntent, _gpsServiceConnection, Context.BIND_AUTO_CREATE);
        // Marks the connection as bound, so that stop and close unbind it only once.
        _gpsBound = true;

        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);

        // ACTION_BATTERY_CHANGED is sticky, so the receiver gets the current battery state
        // straight away and can open collection at once.
        _context.registerReceiver(_powerReceiver, filter);
        Log.i(_logTag, "Started tracking manager.");
    }

    private void stop(){
        if (!_started)
        return;

        _started = false;
        _state =  WymapConstants.RealTimeTrackingState.Stopped;

        // Unregistering first keeps a battery broadcast from reopening collection during the
        // teardown.
        _context.unregisterReceiver(_powerReceiver);
        close();
        releaseGpsService();
        // Once the binding is released, stopService lets the system destroy the service.
        _context.stopService(new Intent(_context, BackgroundTrackingService.class));
        Log.i(_logTag, "Stopped tracking manager.");
    }

    private void open()
    {
        if (_open)
            return;

        _open = true;
        _trackingConditionalState = WymapConstants.RealTimeTrackingState.Open;

        _binderConnection = new ServiceConnection()
        {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder service)
            {
                // Each new ReactorService connection restarts the sampling grid from the next fix.
                _startOfMarks = null;
                _nextMark = null;
                _previousLocation = null;

                _binder = (ReactorServiceBinder)service;

                // Drops the binding made by start before binding again through a new connection
                // object.
                releaseGpsService();
                _gpsServiceConnection = new ServiceConnection() {
                    @Override
                    public void onServiceConnected(ComponentName componentName, IBinder service) {
                        String className = componentName.getClassName();
                        if (className.endsWith("BackgroundTrackingService")) {
                            Log.i(_logTag, "onServiceConnected: " +"GPSService");
                            _gpsService = ((BackgroundTrackingService.LocationServiceBinder) service).getService();
                            if (_gpsService != null)
                                _gpsService.startTracking();
                        }
                    }

                    @Override
                    public void onServiceDisconnected(ComponentName componentName) {
                        String className = componentName.getClassName();
                        if (className.endsWith("BackgroundTrackingService")) {
                            Log.i(_logTag, "onServiceDisconnected: ");
                            _gpsService = null;
                        }
                    }
                };

                //Start the foreground service.
                Intent startIntent = new Intent(_context, BackgroundTrackingService.class);
                startIntent.setAction(BackgroundTrackingService.ACTION_START_FOREGROUND_SERVICE);

                _context.startService(startIntent);
                //Bind to get service variable to be accessible in this context.
                _context.bindService(startIntent, _gpsServiceConnection, Context.BIND_AUTO_CREATE);
                _gpsBound = true;



            }

            @Override
            public void onServiceDisconnected(ComponentName componentName)
            {
                _binder = null;
                _startOfMarks = null;
                _nextMark = null;
                _previousLocation = null;
            }
        };

        // With flags 0, this binding waits for ReactorService to exist rather than creating it, so
        // no fixes are enqueued until that service runs.
        _context.bindService(new Intent(_context, ReactorService.class), _binderConnection, 0);
        Log.i(_logTag, "Opened tracking manager data collection.");
    }

    private void close(){

        if (!_open)
            return;

        _open = false;
        _trackingConditionalState = WymapConstants.RealTimeTrackingState.Close;

        // stopTracking takes the GPS service out of the foreground, stops it and removes its
        // location listener.
        if(_gpsService != null)
            _gpsService.stopTracking();

        releaseGpsService();
        _context.unbindService(_binderConnection);
        Log.i(_logTag, "Closed tracking manager data collection.");
    }

    private void releaseGpsService() {
        if (_gpsBound) {
            _context.unbindService(_gpsServiceConnection);
            _gpsBound = false;
        }
    }

    public WymapConstants.RealTimeTrackingState getBatteryState(){
        return  _trackingConditionalState;
    }

    public WymapConstants.RealTimeTrackingState getState(){
        return  _state;
    }

    public WymapConstants.RealTimeTrackingState getSystemState(){
        // Reports NotReceived until the provider has reported a status.
        return  _trackingSystemState == null ? WymapConstants.RealTimeTrackingState.NotReceived : _trackingSystemState ;
    }

    public TimeSpan getTimeBetweenRecords()
    {
        // Always three seconds; the sampling in onLocationChanged uses the interval from the
        // settings instead.
        return new TimeSpan(0,0,3);
    }

    @Override
    public void onLocationChanged(Location location) {
        // Fixes that arrive while no ReactorService is bound are dropped and do not update
        // _previousLocation.
        if (_binder == null)
            return;

        if (_startOfMarks == null)
            _startOfMarks = _nextMark = new DateTime(location.getTime());

        DateTime time = new DateTime(location.getTime());

        // Example with a 5 s interval: the first fix at 0 s is enqueued and the next mark becomes
        // 5 s. With fixes at 4 s and 7 s, the fix at 7 s passes the mark; the 4 s fix is 1 s from
        // the mark and the 7 s fix is 2 s away, so the 4 s fix is enqueued.
        if (time.greaterThanEqualTo(_nextMark))
        {
            // We've passed an update point.

            // Figure out which of the recent points was closer.

            Location closestLocation;

            // On a tie the current fix is chosen, because the test is strictly less than.
            if ((_previousLocation != null) && _nextMark.subtract(new DateTime(_previousLocation.getTime())).lessThan(time.subtract(_nextMark)))
                closestLocation = _previousLocation;
            else
                closestLocation = location;

            // Enqueue the point for transmission.

            _binder.enqueuePosition(new TrackingPosition(
                    new DateTime(closestLocation.getTime()),
                    closestLocation.getLatitude(),
                    closestLocation.getLongitude()));

            // Calculate the next mark. Points are logged regularly, every configured interval from the start of marks.

            long elapsedTicks = time.subtract(_startOfMarks).getTicks();

            long ticksBetweenRecords = _settings.getTimeBetweenRecords().getTicks();

            // Rounds up to the next multiple of the interval after now. Elapsed 7 s with a 5 s
            // interval gives 7 + (5 - 2) = 10 s; an exact multiple such as 10 s moves a full
            // interval on to 15 s, so a mark is never reused.
            long ticksSinceMark = elapsedTicks % ticksBetweenRecords;

            _nextMark = _startOfMarks.add(new TimeSpan(elapsedTicks + (ticksBetweenRecords - ticksSinceMark)));
        }

        _previousLocation = location;
        // Every fix that gets past the binder check sets the state to Tracking, whether or not it
        // passed a mark.
        _state = WymapConstants.RealTimeTrackingState.Tracking;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        // Converts the provider's numeric status into a tracking state for getSystemState.
        _trackingSystemState = WymapConstants.RealTimeTrackingState.getRealTimeTrackingStateEnum(status);
    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    public Location get_lastLocation() {
        return _previousLocation;
    }

    /**
     * Public teardown that does the same as stop: it unregisters the battery receiver, closes
     * collection, unbinds the GPS service and stops it.
     */
    public void StopTracking(){

        if (!_started)
            return;

        _started = false;
        _state =  WymapConstants.RealTimeTrackingState.Stopped;

        _context.unregisterReceiver(_powerReceiver);
        close();
        releaseGpsService();
        _context.stopService(new Intent(_context, BackgroundTrackingService.class));
        Log.i(_logTag, "Stopped tracking manager.");
    }
}
