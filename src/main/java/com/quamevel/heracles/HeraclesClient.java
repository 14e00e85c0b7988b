/*
 * Keeps one process-wide connection to the messaging server and runs the media-transfer protocol
 * over it. createInstance builds the shared instance, and start takes the connection details,
 * builds the default plugin and opens a socket whose named events go to the plugins. The plugin
 * reports authentication and requests back to this class. The class then sends subscriptions,
 * scans the media transfer directory, answers version and pending-photo count requests, and
 * schedules rescans. Outgoing messages and deferred work go through enqueueReactorTask, so nothing
 * runs until a reactor thread runner has subscribed.
 */
package com.quamevel.heracles;

import android.content.Context;
import android.util.Log;

import com.garvozo.reactorcore.IReactorThreadRunner;
import com.garvozo.reactorcore.Reactor;
import com.garvozo.reactorcore.ReactorTask;
import com.quamevel.heracles.messages.MessageDestination;
import com.quamevel.heracles.messages.TargetedHeraclesMessage;
import com.quamevel.heracles.targetedmessages.json.AvailabilityResponseMessage;
import com.quamevel.heracles.targetedmessages.json.PendingPhotoCountResponseMessage;
import com.quamevel.heracles.targetedmessages.json.VersionRequestResponseMessage;
import com.quamevel.heracles.utilities.MediaTransferManager;

import io.socket.IOAcknowledge;
import io.socket.IOCallback;
import io.socket.SocketIO;
import io.socket.SocketIOException;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

@SuppressWarnings("WeakerAccess")
public class HeraclesClient implements IHeraclesAvailabilityResponseListener,
        IHeraclesAuthenticationResultListener,
        IMediaScanRequestListener,
        IMessageEmitter,
        IVersionRequestListener,
        IPendingPhotoCountRequestListener {
    private static final String TAG = "HeraclesClient";
    private static HeraclesClient _instance;
    /**
     * Static, so the count survives a second createInstance and keeps growing across connections.
     */
    private static int _errorCount;
    private List<String> _subscriptions;
    private String _serverAddress = null;
    private int _serverPort;
    private String _messagePath = null;
    private String _instanceIdentifier = null;
    private String _serverIdentifier = null;
    private String _applicationVersion = null;
    private SocketIO _socket;
    /**
     * Set true only on authentication success and false on disconnect or error. emit and the scans
     * check it, so nothing is sent while still connecting.
     */
    private Boolean _running = false;
    private List<IHeraclesDisconnectionListener> _disconnectionHandlers;
    private List<IErrorListener> _errorHandlers;
    /**
     * Each runner receives every task passed to enqueueReactorTask.
     */
    private List<IReactorThreadRunner> _threadRunners;
    private List<HeraclesPlugin> _plugins;
    private Context _context;
    private MediaTransferManager _mediaTransferManager;
    /**
     * Free text read by getState, overwritten at each step of the connection lifecycle.
     */
    private String _state;
    /**
     * Replaced on each authentication and cancelled on disconnection.
     */
    private Timer _photoCheckTimer = new Timer();
    /**
     * This client's own address, built in setDetails and used as the source of every outgoing
     * targeted message. It is null until start is called.
     */
    private MessageDestination _address;

    public String getState() {
        // For example, state "Authenticated" with two errors gives "Authenticated. 2 Errors".
        return String.format(Locale.ENGLISH, "%s. %d Errors", _state, _errorCount);
    }

    public String getServer() {
        // Host "host" and port 3000 give "host:3000", and before start the result is "null:0".
        return String.format(Locale.ENGLISH, "%s:%d", _serverAddress, _serverPort);
    }

    public static void createInstance(Context context) {

        // Replaces any earlier instance without stopping it. getInstance returns null until this
        // has run.
        _instance = new HeraclesClient();
        _instance.setContext(context);
        _instance.setUp();
    }

    private void setUp() {
        // Creating the listener lists here lets the add and clear methods work before start. The
        // manager is given this client.
        _mediaTransferManager = new MediaTransferManager(_context, this);

        _disconnectionHandlers = new ArrayList<>();
        _errorHandlers = new ArrayList<>();
        _threadRunners = new ArrayList<>();
        _state = "Not Connected";
    }

    private void setContext(Context context) {
        _context = context;
    }

    public static HeraclesClient getInstance() {
        return _instance;
    }

    private DefaultPlugin getDefaultPlugin() {

        // Subscribes this client to every callback kind the plugin relays, then copies the
        // configured subscriptions into it. _subscriptions must be non-null, so the details must
        // supply a list, even an empty one.
        DefaultPlugin defaultPlugin = new DefaultPlugin(_context, _messagePath, _instanceIdentifier);
        defaultPlugin.subscribeToAuthenticationResults(this);
        defaultPlugin.subscribeToMediaScanRequests(this);
        defaultPlugin.subscribeToAvailabilityResponses(this);
        defaultPlugin.subscribeToVersionRequests(this);
        defaultPlugin.subscribeToPendingPhotoRequests(this);

        for (Iterator<String> it = _subscriptions.iterator(); it.hasNext(); ) {
            defaultPlugin.addSubscription(it.next());
        }

        return defaultPlugin;
    }

    private void setDetails(IHeraclesContext details) {
        _serverAddress = details.get_serverAddress();
        _serverPort = details.get_serverPort();
        _messagePath = details.get_messagePath();
        _instanceIdentifier = details.get_instanceIdentifier();
        _serverIdentifier = details.get_instanceIdentifier();
        _subscriptions = details.get_subscriptions();
        _serverIdentifier = details.get_serverIdentifier();
        _applicationVersion = details.get_applicationVersion();

        // A fresh plugin list replaces any previous one, so a restart drops the old plugin. The
        // plugin is built only after the path, identifier and subscriptions above are set, because
        // getDefaultPlugin reads them.
        _plugins = new ArrayList<>();
        _plugins.add(getDefaultPlugin());
        _address = new MessageDestination();
        _address.Identity = _instanceIdentifier;
        _address.MessagePath = _messagePath;


    }

    public void start(IHeraclesContext details) {
        // This refuses only once authenticated, because _running is set on authentication success,
        // so a second call while still connecting is accepted.
        if (_running)
            throw new RuntimeException("Heracles Client already running");
        if (details == null)
            throw new RuntimeException("Null details passed to Heracles Client");

        setDetails(details);
        start();
    }

    private void start() {
        _state = "Starting";
        try {
             _state = "Connecting";
            final SocketIO socket = new SocketIO(String.format(Locale.ENGLISH, "http://%s:%d", _serverAddress, _serverPort));
            // Held from the start, so stop() also ends a connection that is still authenticating. An
            // earlier connection is ended after the new one is held, so its events are ignored.
            final SocketIO previous = _socket;
            _socket = socket;
            if (previous != null)
                previous.disconnect();
                socket.connect(new IOCallback() {
                    @Override
                    public void onMessage(JSONObject json, IOAcknowledge ack) {

                    }

                    @Override
                    public void onMessage(String data, IOAcknowledge ack) {

                    }

                    @Override
                    public void on(String event, IOAcknowledge ack, Object... args) {
                        // Each named event becomes a SocketIoEvent bound to this socket and is
                        // offered to every plugin. A plugin without a handler for that name
                        // ignores it.
                        SocketIoEvent sioEvent = new SocketIoEvent(socket, event, args);
                        for (Iterator<HeraclesPlugin> it = _plugins.iterator(); it.hasNext(); ) {
                            HeraclesPlugin plugin = it.next();
                            plugin.handleEvent(sioEvent);

                        }
                    }

                    @Override
                    public void onConnect() {
                        // This is only the transport connection, so _running stays false until the
                        // authentication success callback.
                        _state = "Authenticating";

                    }

                    @Override
                    public void onDisconnect() {
                        // stop() leaves _socket set, so the disconnect it triggers passes this
                        // check and the state is torn down here.
                        if (_socket != socket)
                            return;
                        _running = false;
                        _socket = null;
                        _state = "Disconnecting";
                        handleDisconnection();
                    }

                    @Override
                    public void onError(SocketIOException socketIOException) {
                        if (_socket != socket)
                            return;
                        _running = false;
                        _socket = null;
                        // The error is counted and the client disconnects even when the message is
                        // filtered below.
                        _errorCount++;
                        _state = "Error";
                        // Messages containing "No heartbeat" or "handshaking" are not passed to
                        // error listeners.
                        if (socketIOException.getMessage().contains("No heartbeat") || socketIOException.getMessage().contains("handshaking")) {
                            // Ignore
                        } else {
                            for (Iterator<IErrorListener> it = _errorHandlers.iterator(); it.hasNext(); ) {
                                IErrorListener handler = it.next();
                                handler.OnError(socketIOException);
                            }
                        }
                        handleDisconnection();
                    }
                });

        } catch (MalformedURLException e) {
            _state = "URL Exception";
            e.printStackTrace();
        }
    }

    public void clearDisconnectionHanders() {
        _disconnectionHandlers.clear();
    }

    public void clearErrorReporting() {
        _errorHandlers.clear();
    }

    public void addErrorReporting(IErrorListener listener) {
        _errorHandlers.add(listener);
    }

    public void addDisconnectionHandler(IHeraclesDisconnectionListener listener) {
        _disconnectionHandlers.add(listener);
    }

    protected void handleDisconnection() {

        // Listeners are called once and then removed, so they must register again for each new
        // connection. The final "Disconnected" overwrites "Disconnecting" or "Error".
        if (_photoCheckTimer != null)
            _photoCheckTimer.cancel();

        for (Iterator<IHeraclesDisconnectionListener> it = _disconnectionHandlers.iterator(); it.hasNext(); ) {
            IHeraclesDisconnectionListener handler = it.next();
            handler.handleHeraclesDisconnection();
        }
        _disconnectionHandlers.clear();
        _state = "Disconnected";
    }

    public void stop() {

        // Only asks the socket to disconnect, and the flags and listeners are reset later in
        // onDisconnect. With no socket, only the state text changes.
        _state = "Stopping";

        if (_socket != null) {
            _socket.disconnect();
        }
    }

    @Override
    public void sendMessageToAvance(String payload) {
        // Addresses the configured server identifier on this client's message path.
        MessageDestination destination = new MessageDestination();
        destination.MessagePath = _messagePath;
        destination.Identity = _serverIdentifier;
        sendMessage(destination, payload);
    }

    @Override
    public void sendMessageTo(String identity, String payload) {
        MessageDestination destination = new MessageDestination();
        destination.MessagePath = _messagePath;
        destination.Identity = identity;
        sendMessage(destination, payload);
    }

    @Override
    public void sendMessage(MessageDestination destination, String payload) {

        // Wraps the payload with this client's address as source and the given destination, then
        // sends the serialised form as a "message" event.
        TargetedHeraclesMessage message = new TargetedHeraclesMessage();
        message.Source = _address;
        message.Destination = destination;
        message.Payload = payload;
        Log.i("Heracles Client", "Is Running "+_running+(_socket != null));
        Log.i("Payload", "Is Running payload data ");
        Log.i("Heracles Client", "sendMessage: ");

        emit("message", message.serialise());
    }

    @Override
    public void emit(final String event, final Object... args) {
        // The task reads _socket and _running when it runs, not when it is queued, so a message
        // queued before a disconnect is dropped silently. Without a subscribed runner it is never
        // sent.
        enqueueReactorTask(new ReactorTask() {
            @Override
            public void apply(Reactor reactor) {
                SocketIO socket = _socket;
                if (_running && socket != null)
                    socket.emit(event, args);

            }
        });

    }

    @Override
    public void HeraclesAuthenticationSuccess(SocketIO client) {
        _socket = client;
        // _running is set before the scans below, which check it. Subscriptions are emitted
        // straight on the socket rather than through the reactor queue.
        _running = true;
        _state = "Authenticated";
        for (HeraclesPlugin plugin : _plugins) {
            Iterable<String> subscriptions = plugin.getSubscriptions();
            for (Iterator<String> it = subscriptions.iterator(); it.hasNext(); ) {
                String subscription = it.next();
                client.emit("subscription", subscription);
            }
            // Runs inside the plugin loop, so once per plugin, and setDetails adds exactly one
            // plugin.
            scanMediaTransferDirectory();

        }
        setupPhotoCheckTimer();

    }

    // Rescans the media transfer directory every five minutes, rescheduling itself each time.
    private void setupPhotoCheckTimer() {
        // Cancelling first keeps a single pending check. A cancelled Timer cannot take new tasks,
        // which is why a new one is created.
        if (_photoCheckTimer != null)
            _photoCheckTimer.cancel();

        _photoCheckTimer = new Timer();
        // A one-shot delay of 5 × 60 × 1000 = 300000 ms. Rescheduling stops once _running is false
        // when the task runs.
        _photoCheckTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The scan itself runs on a reactor runner, not on the timer's thread.
                enqueueReactorTask(new ReactorTask() {
                    @Override
                    public void apply(Reactor reactor) {
                        scanMediaTransferDirectory();
                        if (_running)
                            setupPhotoCheckTimer();
                    }
                });
            }
        }, 5 * 60 * 1000);

    }

    @Override
    public void HeraclesAuthenticationFailure(SocketIO client) {
        // Only updates the state text: the socket stays open and _running stays false.
        _state = "Failed Authentication";
    }

    public void scanMediaTransferDirectory() {
        Log.i(TAG, "scanMediaTransferDirectory: Scan media directory");
        // Scans only while authenticated and when the manager's state is "pending" or "await".
        // Otherwise the request is dropped.
        if (_running && _socket != null)
            if (_mediaTransferManager.getState().equals("pending") || _mediaTransferManager.getState().equals("await"))
                _mediaTransferManager.scanMediaTransferDirectory();

    }

    @Override
    public void handleAvailabilityResponse(final AvailabilityResponseMessage response) {
        Log.d(TAG, "handleAvailabilityResponse() called with: response = [" + response + "]");
        enqueueReactorTask(new ReactorTask() {
            @Override
            public void apply(Reactor reactor) {
                // Checked when the reactor task runs, so the response reaches the manager only if
                // it is still in "await" at that moment. Otherwise it is discarded.
                if (_running && _socket != null && _mediaTransferManager.getState().equals("await")) {
                    _mediaTransferManager.handleServerResponded(response);
                }
            }
        });


    }

    @Override
    public void handleMediaScanRequest() {
        Log.d(TAG, "handleMediaScanRequest() called");

        scanMediaTransferDirectory();
    }

    @Override
    public void handleVersionRequest(MessageDestination destination) {
        Log.d(TAG, "handleVersionRequest() called with: destination = [" + destination + "]");
        // Replies to the requesting destination with the version from the details, which is null
        // before start.
        sendMessage(destination, new VersionRequestResponseMessage(_applicationVersion).serialise());


    }

    @Override
    public void handlePendingPhotoCountRequest(MessageDestination destination) {
        Log.i(TAG, "handlePendingPhotoCountRequest: " + _mediaTransferManager.getPhotoQueueCount());
        sendMessage(destination, new PendingPhotoCountResponseMessage(_mediaTransferManager.getPhotoQueueCount()).serialise());
    }

    public String getPhotoQueueCount() {
        // A queue of 3 returns "3", and "Unknown" is returned when no manager exists.
        if (_mediaTransferManager == null)
            return "Unknown";
        return Integer.toString(_mediaTransferManager.getPhotoQueueCount());
    }

    private void enqueueReactorTask(ReactorTask task) {

        // With two runners subscribed the task is handed to both, and with none it is discarded.
        for (Iterator<IReactorThreadRunner> it = _threadRunners.iterator(); it.hasNext(); ) {
            IReactorThreadRunner runner = it.next();
            runner.handleReactorThreadRequest(task);
        }

    }

    public void subscribeToReactorThreadRequests(IReactorThreadRunner runner) {
        _threadRunners.add(runner);
    }

    public String get_applicationVersion() {
        return _applicationVersion;
    }
}
