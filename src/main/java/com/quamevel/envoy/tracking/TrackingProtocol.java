/*
 * Connects the reactor's datagram connection to the transmitter. Connection events report bind
 * success or loss, each received datagram is decoded as an acknowledgement and handed on, and
 * transmit encodes the current queue into one datagram.
 */
package com.quamevel.envoy.tracking;

import com.garvozo.reactorcore.CloseReason;
import com.garvozo.reactorcore.Protocol;
import com.quamevel.utilities.DateTime;

import java.nio.ByteBuffer;

class TrackingProtocol extends Protocol {

    private final TrackingTransmitter _transmitter;

    private final TrackingDetails _settings;

    public TrackingProtocol(TrackingTransmitter transmitter, TrackingDetails settings) {
        _transmitter = transmitter;
        _settings = settings;
    }

    @Override
    protected void connectionMade() {
        _transmitter.handleBindSucceeded(this);
    }

    @Override
    protected void connectionLost(CloseReason reason) {
        _transmitter.handleBindLost(this);
    }

    @Override
    protected void dataReceived(ByteBuffer buffer) {
        // A fresh decoder is used for each datagram and checked against the configured terminal
        // identifier; invalid or foreign datagrams are ignored.
        TrackingDecoder decoder = new TrackingDecoder(_settings.getTerminalIdentifier());

        decoder.decode(buffer);

        if (!decoder.isValid())
            return;

        if (decoder.isAcknowledgement()) {
            DateTime firstTime = decoder.getFirstTime();
            DateTime lastTime = decoder.getLastTime();
            _transmitter.processAcknowledgeRecordsFrame(firstTime, lastTime);
        }
    }

    void transmit(TrackingQueue queue) {
        TrackingEncoder encoder = new TrackingEncoder(_settings.getTerminalIdentifier(),
                (int)_settings.getTimeBetweenTransmissions().getTotalSeconds());
        // Sizing the buffer to the payload limit makes the encoder stop adding records once the
        // datagram is full; records leave the queue only when acknowledged.
        ByteBuffer buffer = ByteBuffer.allocate(_settings.getMaximumUdpPayload());

        encoder.encode(queue.createIterator(), buffer);

        getConnection().send(buffer);
    }

    public void close() {
        getConnection().loseConnection();
    }
}
