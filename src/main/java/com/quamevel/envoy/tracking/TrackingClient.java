/*
 * Holds one position queue for the whole life of the client. While running with details set, it
 * also holds one TrackingTransmitter, started on the reactor with that queue. setDetails restarts
 * a running client so that a new transmitter uses the new details; with null details, start still
 * runs but nothing is transmitted.
 */
package com.quamevel.envoy.tracking;

import android.util.Log;

import com.garvozo.reactorcore.Reactor;

public class TrackingClient
{
    private static final String _logTag = "TrackingClient";

    private final Reactor _reactor;
    private final TrackingQueue _queue;
    private TrackingDetails _details;

    private TrackingTransmitter _transmitter;
    private boolean _running;

    public TrackingClient(Reactor reactor)
    {
        _reactor = reactor;
        _details = null;
        _transmitter = null;
        _queue = new TrackingQueue();
        _running = false;
    }

    /**
     * Positions are queued even when the client is stopped or has no details, and the same queue
     * is handed to each new transmitter.
     */
    public void enqueuePosition(TrackingPosition position)
    {
        _queue.enqueue(position);
    }

    public void setDetails(TrackingDetails details)
    {
        _details = details;

        if (_running)
        {
            stop();
            start();
        }
    }

    public void start()
    {
        if (_running)
            return;

        // Set before the details check, so a client started without details still counts as
        // running, and a later setDetails restarts it with a transmitter.
        _running = true;

        if (_details != null)
        {
            _transmitter = new TrackingTransmitter(_details);
            _transmitter.start(_reactor, _queue);
            Log.i(_logTag, String.format("Tracking started with server \"%s\", port %d.", _details.getServerAddress(), _details.getServerPort()));
        }
        else
            Log.i(_logTag, "Tracking not started, tracking has been disabled.");
    }

    public void stop()
    {
        if (!_running)
            return;

        _running = false;

        if (_transmitter != null)
        {
            _transmitter.stop();
            _transmitter = null;

            Log.i(_logTag, "Tracking stopped.");
        }
    }
}
