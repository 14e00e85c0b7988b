/*
 * An Android service that runs one reactor thread and owns the clients that do their work on it.
 * onCreate builds the thread and the clients, queues a task that loads activation details and
 * starts the clients, sets up the Heracles client, and starts the thread last. Callers reach the
 * service through ReactorServiceBinder, whose methods mostly enqueue tasks instead of touching the
 * clients directly. _heraclesState moves between ACTIVE, RESTARTING and STOPPED, so repeated
 * disconnections are ignored while a Heracles rebuild is in progress.
 */
package com.quamevel.envoy.services;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;

import com.garvozo.reactorcore.IReactorThreadRunner;
import com.garvozo.reactorcore.Reactor;
import com.garvozo.reactorcore.ReactorTask;
import com.garvozo.reactorcore.ReactorThread;
import com.quamevel.envoy.activation.ActivationDetails;
import com.quamevel.envoy.errors.ErrorReporting;
import com.quamevel.envoy.synchronisation.SynchronisationClient;
import com.quamevel.envoy.tracking.TrackingClient;
import com.quamevel.envoy.tracking.TrackingPosition;
import com.quamevel.envoywymap.SessionContext;
import com.quamevel.envoywymap.services.JobWaitTimeMonitoringClient;
import com.quamevel.envoywymap.storage.EnvoyMessageProcessor;
import com.quamevel.heracles.HeraclesClient;
import com.quamevel.heracles.IErrorListener;
import com.quamevel.heracles.IHeraclesDisconnectionListener;
import com.quamevel.tigris.client.TigrisClient;

import java.io.IOException;

public class ReactorService extends Service implements IErrorListener, IReactorThreadRunner {
    private static final String _logTag = "ReactorService";
    private final static String ACTIVE = "active";
    private final static String RESTARTING = "restarting";
    private final static String STOPPED = "stopped";


    private ReactorThread _thread;
    private TigrisClient _tigrisClient;
    private TrackingClient _trackingClient;
    private SynchronisationClient _synchronisationClient;
    private JobWaitTimeMonitoringClient _waitTimeMonitoringClient;

    private ReactorServiceBinder _binder;
    private String _heraclesState;

    SharedPreferences.OnSharedPreferenceChangeListener  _listener;

    @Override
    public IBinder onBind(Intent arg0)
    {
        return _binder;
    }

    @Override
    public void onCreate() {
        _binder = new ReactorServiceBinder(this);

        try {
            _thread = new ReactorThread(64);
        }
        catch (IOException e) {
            Log.e(_logTag, "An exception occurred while starting the reactor service.", e);
        }

        Reactor reactor = _thread.getReactor();
        // The handler is attached before any task is queued; it casts each message to a task and
        // runs it on the reactor thread.
        reactor.attachHandler(new ReactorTaskHandler(reactor));

        _tigrisClient = new TigrisClient(reactor, EnvoyMessageProcessor.getInstance());
        _trackingClient = new TrackingClient(reactor);
        _synchronisationClient = new SynchronisationClient(reactor);
        _waitTimeMonitoringClient = new JobWaitTimeMonitoringClient(reactor,  this.getApplicationContext());

        // Runs on the reactor thread once it starts, so error reporting is enabled for that
        // thread. With no activation details, the clients get null details but are still started.
        reactor.enqueueReactorMessage(new ReactorTask() {
            public void apply(Reactor reactor) {
                ErrorReporting.enableErrorReportingForThisThread();

                ActivationDetails details = ActivationDetails.load(ReactorService.this);
                if (details != null) {
                    _tigrisClient.setDetails(details.getTerminal());
                    _trackingClient.setDetails(details.getTracking());
                    _waitTimeMonitoringClient.setDetails(null);
                } else {
                    _tigrisClient.setDetails(null);
                    _trackingClient.setDetails(null);
                    _waitTimeMonitoringClient.setDetails(null);
                }

                _tigrisClient.start();
                _trackingClient.start();
                _synchronisationClient.start();
                _waitTimeMonitoringClient.start();
            }
        });

        // Creates no client when there are no activation details or they lack a Heracles section;
        // the scan below then finds no instance and does nothing.
        createHeraclesClient(reactor);

        scanMediaTransferDirectory();

        // Started last, so nothing queued above runs before the handler and the clients exist.
        _thread.start();
    }

    private void createHeraclesClient(Reactor reactor) {
        final ActivationDetails details = ActivationDetails.load(this);
        if (details == null || details.getHeracles() == null)
            return;

        // The old singleton is detached from its handlers before it is stopped, so its own
        // disconnection cannot start a second rebuild.
        if (HeraclesClient.getInstance() != null) {
            HeraclesClient.getInstance().clearDisconnectionHanders();
            HeraclesClient.getInstance().clearErrorReporting();
            HeraclesClient.getInstance().stop();
        }

        HeraclesClient.createInstance(this);
        HeraclesClient.getInstance().addErrorReporting(this);
        // Lets Heracles hand tasks back to run on the reactor thread through
        // handleReactorThreadRequest.
        HeraclesClient.getInstance().subscribeToReactorThreadRequests(this);

        HeraclesClient.getInstance().addDisconnectionHandler(new IHeraclesDisconnectionListener() {
            @Override
            public void handleHeraclesDisconnection() {
                // Ignores disconnections that arrive while a rebuild is under way.
                if (_heraclesState.equals(RESTARTING))
                    return;

                _heraclesState = RESTARTING;
                createHeraclesClient(reactor);
            }
        });

        // Starting is deferred to the reactor thread and uses the details captured above.
        reactor.enqueueReactorMessage(new ReactorTask() {
            public void apply (Reactor reactor) {
                HeraclesClient.getInstance().start(details.getHeracles());
            }
        });

        _heraclesState = ACTIVE;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Asks Android to restart the service after it is killed, without redelivering the intent.
        return START_STICKY_COMPATIBILITY;
    }

    /**
     * Stops the clients first and the thread after them.
     */
    public void onDestroy() {
        _tigrisClient.stop();
        _trackingClient.stop();
        _synchronisationClient.stop();
        _waitTimeMonitoringClient.stop();

        if (HeraclesClient.getInstance() != null) {
            HeraclesClient.getInstance().clearDisconnectionHanders();
            HeraclesClient.getInstance().clearErrorReporting();
            HeraclesClient.getInstance().stop();
        }

        _thread.stop();

        _heraclesState = STOPPED;
    }


    /**
     * Called through the binder; reloading details and settings, updating the clients and
     * rebuilding Heracles all run as one task on the reactor thread.
     */
    void onActivation() {
        ReactorService _this = this;

        _thread.getReactor().enqueueReactorMessage(new ReactorTask() {
            public void apply(Reactor reactor) {
                ActivationDetails details = ActivationDetails.load(_this);
                SessionContext.loadApplicationSettings(details);

                _tigrisClient.setDetails(details.getTerminal());
                _trackingClient.setDetails(details.getTracking());
                _waitTimeMonitoringClient.setDetails(null);

                createHeraclesClient(reactor);
                scanMediaTransferDirectory();
            }
        });
    }

    void onSynchroniationResponse(int interval) {
        // An interval of 0 leaves the current timer duration unchanged.
        if (interval != 0) {
            _synchronisationClient.setTimerDuration(interval);
        }
    }

    /**
     * Runs on the caller's thread, not through the reactor queue.
     */
    Boolean retrySynchronisationNow() {
        return _synchronisationClient.retryNow();
    }

    public void enqueuePosition(final TrackingPosition position) {
        _thread.getReactor().enqueueReactorMessage(new ReactorTask() {
            @Override
            public void apply(Reactor reactor) {
                _trackingClient.enqueuePosition(position);
            }
        });
    }

    public void scanMediaTransferDirectory() {
        _thread.getReactor().enqueueReactorMessage(new ReactorTask() {
            @Override
            public void apply(Reactor reactor) {
                // The null check covers the case where no Heracles client was created.
                if (HeraclesClient.getInstance() != null)
                    HeraclesClient.getInstance().scanMediaTransferDirectory();
            }
        });
    }

    /**
     * Sends errors reported by Heracles through the app's error reporting; an IOException from
     * that step is only printed.
     */
    @Override
    public void OnError(Throwable throwable) {
        try {
            ErrorReporting.handleUncaughtException(Thread.currentThread(), throwable);
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void handleReactorThreadRequest(ReactorTask task) {
        _thread.getReactor().enqueueReactorMessage(task);

    }
}
