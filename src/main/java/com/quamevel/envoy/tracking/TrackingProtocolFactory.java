package com.quamevel.envoy.tracking;

import com.garvozo.reactorcore.IProtocolFactory;
import com.garvozo.reactorcore.Protocol;

/**
 * Builds a new protocol for each datagram connection, all sharing one transmitter and one settings
 * object.
 */
class TrackingProtocolFactory implements IProtocolFactory {

    private final TrackingTransmitter _transmitter;

    private final TrackingDetails _settings;

    public TrackingProtocolFactory(TrackingTransmitter transmitter, TrackingDetails settings) {
        _transmitter = transmitter;
        _settings = settings;
    }

    @Override
    public Protocol buildProtocol() {
        return new TrackingProtocol(_transmitter, _settings);
    }

    /**
     * A failure ends the binding, so while nothing is bound the transmitter's poll starts another
     * bind.
     */
    @Override
    public void connectionFailed(Exception reason) {
        _transmitter.handleBindLost(null);

    }

    @Override
    public void startedConnecting() {

    }
}
