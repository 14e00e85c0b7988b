/*
 * Parses one received datagram as a run of one-byte field headers, each followed by its payload,
 * and checks whether it acknowledges fixes for the expected terminal. decode walks the fields
 * once. Only when it finds a terminal identifier, exactly one acknowledgement field and a matching
 * identifier does it mark the decoder valid and expose the acknowledged first and last times. Each
 * instance holds the result of a single decode call.
 */
package com.quamevel.envoy.tracking;

import com.quamevel.utilities.DateTime;
import com.quamevel.utilities.TimeSpan;

import java.nio.ByteBuffer;

class TrackingDecoder {

    private final int _expectedTerminalIdentifier;

    private final DateTime _epoch;

    private boolean _isValid;

    private boolean _isAcknowledgement;

    private DateTime _acknowledgementFirstTime;

    private DateTime _acknowledgementLastTime;

    TrackingDecoder(int expectedTerminalIdentifier) {
        _expectedTerminalIdentifier = expectedTerminalIdentifier;
        _epoch = DateTime.fromUtc(2000, 1, 1);
        _isValid = false;
        _isAcknowledgement = false;
    }

    void decode(ByteBuffer buffer) {
        if (!decodeAcknowledgement(buffer))
            return;
        _isValid = true;
    }

    private boolean decodeAcknowledgement(ByteBuffer buffer) {
        Integer terminalIdentifier = null;
        DateTime firstTime = null, lastTime = null;

        // A field of any other type consumes only its header byte, and a later identifier field
        // overwrites an earlier one.
        while (buffer.position() < buffer.limit()) {
            // Upper nibble is the frame version, lower nibble the field type.
            int header = buffer.get() & 0xFF;
            int field = header & 0xF;
            // Example: header 0x14 gives version 1 and field 4; any byte whose upper nibble
            // differs rejects the whole datagram.
            if (header >> 4 != TrackingDefines.FRAME_VERSION)
                return false;
            if (field == TrackingDefines.FRAME_FIELD_2_OCTET_TERMINAL_IDENTIFIER) {
                if (buffer.remaining() < 2)
                    return false;
                terminalIdentifier = (int) buffer.getShort() & 0xFFFF;
            }
            else if (field == TrackingDefines.FRAME_FIELD_4_OCTET_TERMINAL_IDENTIFIER) {
                if (buffer.remaining() < 4)
                    return false;
                terminalIdentifier = buffer.getInt();
            }
            else if (field == TrackingDefines.FRAME_FIELD_FIXES_ACKNOWLEDGEMENT) {
                // A second acknowledgement field in the same datagram rejects it.
                if (firstTime != null)
                    return false;
                if (buffer.remaining() < 8)
                    return false;
                // Times are unsigned 32-bit second counts after 1 January 2000 UTC, so 3600
                // decodes to 01:00 that day; the long mask keeps values at or above 2^31 positive.
                long firstTimeMilliseconds = (buffer.getInt() & 0xFFFFFFFFL) * 1000L;
                long lastTimeMilliseconds = (buffer.getInt() & 0xFFFFFFFFL) * 1000L;
                firstTime = _epoch.add(new TimeSpan(firstTimeMilliseconds));
                lastTime = _epoch.add(new TimeSpan(lastTimeMilliseconds));
            }
        }

        if (terminalIdentifier == null) {
            return false;
        }

        if (firstTime == null) {
            return false;
        }

        // Compares after unboxing, so an acknowledgement addressed to another terminal is dropped.
        if (terminalIdentifier != _expectedTerminalIdentifier)
            return false;

        _isAcknowledgement = true;
        _acknowledgementFirstTime = firstTime;
        _acknowledgementLastTime = lastTime;
        return true;
    }

    public boolean isValid() {
        return _isValid;
    }

    public boolean isAcknowledgement() {
        return _isAcknowledgement;
    }

    public DateTime getFirstTime() {
        if (!_isAcknowledgement)
            throw new IllegalStateException();

        return _acknowledgementFirstTime;
    }

    public DateTime getLastTime() {
        if (!_isAcknowledgement)
            throw new IllegalStateException();

        return _acknowledgementLastTime;
    }

}
