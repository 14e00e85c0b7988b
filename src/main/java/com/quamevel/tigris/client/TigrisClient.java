/*
 * Keeps one tigris server connection alive through a state machine driven by start, stop,
 * setDetails and the TigrisProtocolHost callbacks. Each connect runs through the reactor with a
 * TigrisProtocolFactory that holds this client as its host. A start or stop that arrives
 * mid-connect is stored as a request state and carried out when the connect succeeds or fails.
 * Failures and losses arm a ReconnectionCallback timer with backoff. Each state change is logged
 * and reported to the observer passed to the constructor.
 */
package com.quamevel.tigris.client;

import android.util.Log;

import com.garvozo.reactorcore.CloseReason;
import com.garvozo.reactorcore.Reactor;
import com.garvozo.reactorcore.TimerCallback;
import com.garvozo.reactorcore.TimerHandle;
import com.quamevel.tigris.tigrisprotocols.TigrisProtocol;
import com.quamevel.tigris.tigrisprotocols.TigrisProtocolFactory;
import com.quamevel.tigris.tigrisprotocols.TigrisProtocolHost;

public class TigrisClient implements TigrisProtocolHost
{
    /**
     * Fixed wait before reconnecting after a live connection drops; it does not grow.
     */
    private static final long _connectionLostTimeoutMilliseconds = 10000;
    private static final long _reconnectionInitialTimeoutMilliseconds = 5000;
    private static final long _reconnectionMaximumTimeoutMilliseconds = 120000;
    private static final String _logTag = "TigrisClient";

    private Reactor _reactor;
    /**
     * Current failure backoff: 5000 ms at first, doubled each time a retry fires, capped at 120000
     * ms and reset on each successful connect.
     */
    private long _reconnectionTimeout = _reconnectionInitialTimeoutMilliseconds;
    private TigrisClientDetails _details = null;
    private TigrisClientState _state;
    /**
     * Retry timer handle, armed only in Retrying; start and stop cancel it there, and it clears
     * itself when it fires.
     */
    private TimerHandle _timer;
    /**
     * Live connection, non-null only in Running; connectionLost uses it to ignore losses from
     * connections already closed here.
     */
    private TigrisProtocol _protocol;
    /**
     * May be null, in which case state changes are only logged.
     */
    private TigrisStateObserver _observer;

    public TigrisClient(Reactor reactor, TigrisStateObserver observer)
    {
        _reactor = reactor;
        _observer = observer;

        _state = TigrisClientState.Stopped;
    }

    /**
     * Reads _details, which each caller has checked or which must still be set in the caller's
     * state. The outcome arrives through connectionEstablished or connectionFailed.
     */
    private void attemptConnection()
    {
        Log.i(_logTag, "Connecting to tigris server." + _details.getServerAddress());

        _reactor.connectStream(
                new TigrisProtocolFactory(this, _reactor, _details.getMessageStoreFactory()),
                _details.getServerAddress(),
                _details.getServerPort());
    }

    private void disconnect()
    {
        // Nulling the field before closing makes any connectionLost for this protocol fail the
        // identity check, so closing on purpose does not trigger a reconnect.
        TigrisProtocol protocol = _protocol;
        _protocol = null;

        if (protocol != null) protocol.closeProtocol();
    }

    void setState(TigrisClientState state)
    {
        Log.i(_logTag, String.format("Client state changed from \"%s\" to \"%s\".", _state, state));
        _state = state;
        if (_observer != null) {
            _observer.onTigrisClientStateChanged(state);
        }
    }

    /**
     * In Stopped the details are only stored for a later start. Otherwise start applies them:
     * Running reconnects, Retrying connects without waiting, and an in-flight connect is flagged
     * for restart. Null details stop the client.
     */
    public void setDetails(TigrisClientDetails details)
    {
        _details = details;

        if (_details == null)
        {
            stop();
        }
        else
        {
            switch (_state)
            {
                case Stopped:
                    break;

                case PendingActivation:
                case Connecting:
                case ConnectingWithRestartRequest:
                case ConnectingWithShutdownRequest:
                case Retrying:
                case Running:
                    start();
                    break;
            }
        }
    }

    /**
     * The in-flight connect is never cancelled; start only records a restart request for the
     * outcome callback. With no details, Stopped parks in PendingActivation until setDetails
     * supplies them.
     */
    public void start()
    {
        switch (_state)
        {
            case Stopped:

                if (_details != null)
                {
                    setState(TigrisClientState.Connecting);
                    attemptConnection();
                }
                else
                {
                    setState(TigrisClientState.PendingActivation);
                }
                break;

            case PendingActivation:
                if (_details != null)
                {
                    setState(TigrisClientState.Connecting);
                    attemptConnection();
                }
                break;

            case Connecting:
                setState(TigrisClientState.ConnectingWithRestartRequest);
                break;

            case ConnectingWithRestartRequest:
                setState(TigrisClientState.ConnectingWithRestartRequest);
                break;

            case ConnectingWithShutdownRequest:
                // The latest call wins: a start after a stop turns the pending shutdown into a
                // restart.
                setState(TigrisClientState.ConnectingWithRestartRequest);
                break;

            case Retrying:
                // Skips the rest of the wait without resetting _reconnectionTimeout.
                _timer.cancel();

                setState(TigrisClientState.Connecting);
                attemptConnection();
                break;

            case Running:
                // Closes the current connection before opening the next, so at most one is held.
                disconnect();

                setState(TigrisClientState.Connecting);
                attemptConnection();
                break;
        }
    }
    
    /**
     * A stop mid-connect becomes ConnectingWithShutdownRequest; the outcome callback then closes
     * whatever connected and ends in Stopped.
     */
    public void stop()
    {
        switch (_state)
        {
            case Stopped:
                break;

            case PendingActivation:
                setState(TigrisClientState.Stopped);
                break;

            case Connecting:
                setState(TigrisClientState.ConnectingWithShutdownRequest);
                break;

            case ConnectingWithRestartRequest:
                setState(TigrisClientState.ConnectingWithShutdownRequest);
                break;

            case ConnectingWithShutdownRequest:
                setState(TigrisClientState.ConnectingWithShutdownRequest);
                break;

            case Retrying:
                _timer.cancel();

                setState(TigrisClientState.Stopped);
                break;

            case Running:
                setState(TigrisClientState.Stopped);

                disconnect();
                break;

        }
    }

    @Override
    public void connectionEstablished(TigrisProtocol protocol)
    {
        // Success resets the backoff. _protocol is assigned first so that disconnect in the
        // request branches closes this new connection.
        _reconnectionTimeout = _reconnectionInitialTimeoutMilliseconds;

        _protocol = protocol;

        switch (_state)
        {
            case Stopped:
            case PendingActivation:
            case Retrying:
            case Running:
                // Only attemptConnection produces this callback, and it always leaves a connecting
                // state.
                throw new IllegalStateException();

            case Connecting:
                setState(TigrisClientState.Running);
                break;

            case ConnectingWithRestartRequest:
                // Closes the new connection and connects again, using the details as they are now.
                disconnect();

                if (_details != null)
                {
                    setState(TigrisClientState.Connecting);
                    attemptConnection();
                }
                else
                {
                    setState(TigrisClientState.PendingActivation);
                }
                break;

            case ConnectingWithShutdownRequest:
                disconnect();

                setState(TigrisClientState.Stopped);
                break;

        }
    }

    @Override
    public void connectionFailed(Throwable e)
    {
        Log.e(_logTag, "The connection to the tigris server failed.");

        switch (_state)
        {
            case Stopped:
            case PendingActivation:
            case Retrying:
            case Running:
                throw new IllegalStateException();

            case Connecting:
                // Example: the first failure waits 5000 ms; each retry doubles the value first,
                // giving 10000, 20000, 40000 and 80000 ms, then 120000 ms after 160000 is capped.
                _timer = _reactor.addTimer(_reconnectionTimeout, new ReconnectionCallback(), null);

                setState(TigrisClientState.Retrying);
                break;

            case ConnectingWithRestartRequest:
                disconnect();

                if (_details != null)
                {
                    setState(TigrisClientState.Connecting);
                    attemptConnection();
                }
                else
                {
                    setState(TigrisClientState.PendingActivation);
                }
                break;

            case ConnectingWithShutdownRequest:
                disconnect();

                setState(TigrisClientState.Stopped);
                break;
        }
    }

    @Override
    public void connectionLost(TigrisProtocol protocol, CloseReason reason)
    {
        // Ignore notifications for a connection that is no longer the current one.
        if (_protocol != protocol) return;

        Log.e(_logTag, "The connection to the tigris server was lost, reconnecting.");

        _protocol = null;

        // A matching loss can only happen in Running, the one state with a non-null _protocol.
        switch (_state)
        {
            case Stopped:
            case PendingActivation:
            case Connecting:
            case ConnectingWithRestartRequest:
            case ConnectingWithShutdownRequest:
            case Retrying:
                throw new IllegalStateException();

            case Running:
                // The timer is armed before the state change, so observers already see a live
                // timer in Retrying. The wait is a fixed 10000 ms, and the backoff, reset to 5000
                // ms on connect, becomes 10000 ms when it fires.
                _timer = _reactor.addTimer(_connectionLostTimeoutMilliseconds, new ReconnectionCallback(), null);
                setState(TigrisClientState.Retrying);
                break;
        }
    }

    /**
     * Fires once per retry and drops the spent handle. The state check relies on start and stop
     * cancelling the timer when they leave Retrying.
     */
    private class ReconnectionCallback implements TimerCallback
    {
        @Override
        public void handleTimerCallback(long time, Object data)
        {
            _timer = null;

            if (_state != TigrisClientState.Retrying)
                throw new IllegalStateException();

            // For example, 80000 becomes 160000, which the cap lowers to 120000.
            _reconnectionTimeout *= 2;
            if (_reconnectionTimeout > _reconnectionMaximumTimeoutMilliseconds)
            {
                _reconnectionTimeout = _reconnectionMaximumTimeoutMilliseconds;
            }

            setState(TigrisClientState.Connecting);
            attemptConnection();
        }
    }
}
