/*
 * Drives sending from a one-second reactor timer. Each poll starts a datagram bind when none is
 * bound or pending. Once bound, it sends the queue when its records span more than the
 * transmission interval, or when nothing was enqueued for twice that interval. After each send a
 * backoff delay blocks resending; an acknowledgement resets the backoff, removes the covered
 * records and lifts the block. start must come before stop, and start cannot run twice without a
 * stop in between.
 */
package com.quamevel.envoy.tracking;

import android.util.Log;

import com.garvozo.reactorcore.Reactor;
import com.garvozo.reactorcore.TimerCallback;
import com.garvozo.reactorcore.TimerHandle;
import com.quamevel.utilities.DateTime;
import com.quamevel.utilities.TimeSpan;

class TrackingTransmitter {

    private static final String _logTag = "TrackingTransmitter";

    private final TrackingDetails _details;

    private final BackoffStrategy _backoff;

    private DateTime _inhibitRetransmitUntil;

    private boolean _bindingInProgress;

    private TrackingProtocol _boundProtocol;

    private TrackingQueue _queue;

    private Reactor _reactor;

    private TimerCallback _pollTimerCallback;

    private TimerHandle _pollTimer;

    public TrackingTransmitter(TrackingDetails details) {
        _details = details;
        _bindingInProgress = false;
        _boundProtocol = null;
        _reactor = null;
        _backoff = new BackoffStrategy();
        // Time zero lets the first eligible poll send straight away.
        _inhibitRetransmitUntil = new DateTime(0);
    }

    void handleBindSucceeded(TrackingProtocol protocol) {
        _bindingInProgress = false;
        _boundProtocol = protocol;
    }

    /**
     * The argument is not consulted, so the null passed after a failed connect has the same effect
     * as a lost binding.
     */
    void handleBindLost(TrackingProtocol protocol) {
        _bindingInProgress = false;
        _boundProtocol = null;
    }

    public void start(Reactor reactor, TrackingQueue queue) {
        if (_reactor != null)
            throw new IllegalStateException();

        _reactor = reactor;
        _queue = queue;

        // Polls once now and then re-arms itself every second.
        _pollTimerCallback = new TimerCallback() {
            @Override
            public void handleTimerCallback(long time, Object argument) {
                _pollTimer = null;
                poll();
                _pollTimer = _reactor.addTimer(new TimeSpan(0, 0, 1), _pollTimerCallback, null);
            }
        };

        // Calling the callback directly performs the first poll at once and arms the timer.
        _pollTimerCallback.handleTimerCallback(0, null);
    }

    public void stop() {
        if (_reactor == null)
            throw new IllegalStateException();

        if (_pollTimerCallback != null) {
            _pollTimer.cancel();
            _pollTimer = null;
        }

        if (_boundProtocol != null) {
            _boundProtocol.close();
        }

        // Clearing the reactor allows start to be called again.
        _reactor = null;
    }

    private void startBinding() {
        _bindingInProgress = true;
        _reactor.connectDatagram(new TrackingProtocolFactory(this, _details), _details.getServerAddress(),
                _details.getServerPort());
    }

    private void poll() {
        if (_boundProtocol == null) {
            if (!_bindingInProgress)
                startBinding();
        }
        else {
            boolean transmitDuringTime = _queue.getElapsedSpanOfRecords().greaterThan(_details.getTimeBetweenTransmissions());
            // Example: with a 60-second interval, a queue spanning 61 seconds is sent, as is one
            // whose last enqueue was over 120 seconds ago.
            boolean transmitDuringIdle = _queue.getSpanSinceLastEnqueue() != null && _queue.getSpanSinceLastEnqueue().greaterThan(_details.getTimeBetweenTransmissions().multiply(2));
            DateTime nowTime = DateTime.now();

            if ((transmitDuringTime || transmitDuringIdle) && nowTime.greaterThanEqualTo(_inhibitRetransmitUntil)) {
                _boundProtocol.transmit(_queue);
                // Assume failure until an acknowledgement arrives.
                _inhibitRetransmitUntil = nowTime.add(_backoff.transmissionFailed());
            }
        }
    }

    public void processAcknowledgeRecordsFrame(DateTime first, DateTime last) {
        _backoff.transmissionSucceeded();

        Log.d(_logTag, String.format("Received acknowledgement for %s to %s.", first.toString(), last.toString()));

        // The backoff is reset even when the records do not match; only a successful removal lets
        // the next poll send at once.
        if (_queue.remove(first, last)) {
            _inhibitRetransmitUntil = DateTime.now();
        }
    }

}
