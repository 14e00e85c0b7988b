/*
 * Connects the socket's authentication and targeted-message handling to the event dispatch, and
 * passes each resulting callback on to subscribers. The constructor builds an authentication
 * result handler and a targeted message handler. It registers itself as their listener, then
 * registers both of them, plus an authentication token handler, as the plugin's event handlers.
 * When a handler reports a result or a request, the matching override here walks its own
 * subscriber list and forwards the same arguments. Subscribers are called in the order they
 * subscribed, and a listener added twice is called twice.
 */
package com.quamevel.heracles;

import android.content.Context;

import com.quamevel.heracles.message.handlers.AuthenticationResultMessageHandler;
import com.quamevel.heracles.message.handlers.AuthenticationTokenMessageHandler;
import com.quamevel.heracles.message.handlers.TargetedMessageHandler;
import com.quamevel.heracles.messages.MessageDestination;
import com.quamevel.heracles.targetedmessages.json.AvailabilityResponseMessage;

import io.socket.SocketIO;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DefaultPlugin extends HeraclesPlugin
        implements
        IHeraclesAuthenticationResultListener,
        IMediaScanRequestListener,
        IHeraclesAvailabilityResponseListener,
        IVersionRequestListener,
        IPendingPhotoCountRequestListener {

    /**
     * Created in setupAuthenticationResultHandler before addHandlers runs, so the field is already
     * set when it is registered.
     */
    private AuthenticationResultMessageHandler _resultHandler;

    private List<IHeraclesAuthenticationResultListener> _authenticationListeners;

    private Context _context;

    private List<IHeraclesAvailabilityResponseListener> _availabilityResponseListeners;
    private List<IMediaScanRequestListener> _mediaScanRequestListeners;
    private List<IVersionRequestListener> _versionRequestListeners;
    private List<IPendingPhotoCountRequestListener> _pendingPhotoCountRequestListeners;
    private TargetedMessageHandler _targetedMessageHandler;

    /**
     * The implicit super() call runs the varargs base constructor with no handlers, which creates
     * the handler map before addHandlers is used here. The two setup calls must come first because
     * they fill _resultHandler and _targetedMessageHandler, which would otherwise be passed as
     * null. messagePath and instanceIdentifier go only to the token handler.
     */
    public DefaultPlugin(Context context, String messagePath, String instanceIdentifier) {
        _context = context;
        setupAuthenticationResultHandler();
        setupTargetedMessageHandler();
        addHandlers(
                new AuthenticationTokenMessageHandler(messagePath, instanceIdentifier),
                _resultHandler,
                _targetedMessageHandler);

    }

    /**
     * Creates the four subscriber lists before wiring this plugin into the targeted handler, so
     * they exist before any subscribe call can reach them.
     */
    private void setupTargetedMessageHandler() {
        _availabilityResponseListeners = new ArrayList<>();
        _mediaScanRequestListeners = new ArrayList<>();
        _versionRequestListeners = new ArrayList<>();
        _pendingPhotoCountRequestListeners = new ArrayList<>();
        _targetedMessageHandler = new TargetedMessageHandler(_context);
        _targetedMessageHandler.addMediaScanRequestListener(this);
        _targetedMessageHandler.addAvailabilityReponseListener(this);
        _targetedMessageHandler.addVersionRequestListener(this);
        _targetedMessageHandler.addPendingPhotoCountRequestListener(this);

    }

    private void setupAuthenticationResultHandler() {
        _authenticationListeners = new ArrayList<>();
        _resultHandler = new AuthenticationResultMessageHandler();
        _resultHandler.addAuthenticationResultListener(this);
    }

    /**
     * Adds without checking for duplicates or null, and a null listener would throw
     * NullPointerException at the next dispatch.
     */
    public void subscribeToAuthenticationResults(IHeraclesAuthenticationResultListener listener) {
        _authenticationListeners.add(listener);
    }

    @Override
    public void HeraclesAuthenticationSuccess(SocketIO client) {
        // Forwards the socket unchanged to each subscriber in order. Subscribing from inside a
        // callback during this loop would make the ArrayList iterator throw
        // ConcurrentModificationException.
        for (Iterator<IHeraclesAuthenticationResultListener> it = _authenticationListeners.iterator(); it.hasNext(); ) {
            IHeraclesAuthenticationResultListener listener = it.next();
            listener.HeraclesAuthenticationSuccess(client);
        }
    }

    @Override
    public void HeraclesAuthenticationFailure(SocketIO client) {
        // Same relay as success, and the plugin itself keeps no authentication state.
        for (Iterator<IHeraclesAuthenticationResultListener> it = _authenticationListeners.iterator(); it.hasNext(); ) {
            IHeraclesAuthenticationResultListener listener = it.next();
            listener.HeraclesAuthenticationFailure(client);
        }

    }

    public void subscribeToMediaScanRequests(IMediaScanRequestListener listener) {
        _mediaScanRequestListeners.add(listener);
    }

    public void subscribeToVersionRequests(IVersionRequestListener listener) {
        _versionRequestListeners.add(listener);
    }

    public void subscribeToPendingPhotoRequests(IPendingPhotoCountRequestListener listener) {
        _pendingPhotoCountRequestListeners.add(listener);
    }

    @Override
    public void handleMediaScanRequest() {
        // There are no arguments to pass on, so each subscriber is only told that a scan was
        // requested.
        for (Iterator<IMediaScanRequestListener> it = _mediaScanRequestListeners.iterator(); it.hasNext(); ) {
            IMediaScanRequestListener listener = it.next();
            listener.handleMediaScanRequest();
        }
    }

    public void subscribeToAvailabilityResponses(IHeraclesAvailabilityResponseListener listener) {
        _availabilityResponseListeners.add(listener);
    }


    @Override
    public void handleAvailabilityResponse(AvailabilityResponseMessage heraclesMessage) {
        // The same message object goes to every subscriber, so if it is mutable, a change made by
        // one is seen by those after it.
        for (Iterator<IHeraclesAvailabilityResponseListener> it = _availabilityResponseListeners.iterator(); it.hasNext(); ) {
            IHeraclesAvailabilityResponseListener listener = it.next();
            listener.handleAvailabilityResponse(heraclesMessage);
        }
    }

    @Override
    public void handleVersionRequest(MessageDestination destination) {

        // The destination identifies who asked, so each subscriber can address its reply there, as
        // HeraclesClient does.
        for (Iterator<IVersionRequestListener> it = _versionRequestListeners.iterator(); it.hasNext(); ) {
            IVersionRequestListener listener = it.next();
            listener.handleVersionRequest(destination);
        }

    }

    @Override
    public void handlePendingPhotoCountRequest(MessageDestination destination) {
        for (Iterator<IPendingPhotoCountRequestListener> it = _pendingPhotoCountRequestListeners.iterator(); it.hasNext(); ) {
            IPendingPhotoCountRequestListener listener = it.next();
            listener.handlePendingPhotoCountRequest(destination);
        }
    }
}
