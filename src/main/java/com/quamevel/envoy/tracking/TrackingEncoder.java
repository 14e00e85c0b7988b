/*
 * Builds one outgoing fixes frame from queued positions. The frame holds a terminal identifier
 * field, then a fixes field header, a two-byte record count patched in at the end and a one-byte
 * time divisor. After these comes one record per position until the next would overflow the
 * buffer. Each record is a flag byte, an optional four-byte time, and longitude and latitude
 * deltas whose width is chosen per value.
 */
package com.quamevel.envoy.tracking;

import com.quamevel.utilities.DateTime;

import java.nio.Buffer;
import java.nio.ByteBuffer;

class TrackingEncoder {
    private final DateTime _epoch;
    private final int _terminalIdentifier;
    private final int _recordTimeDivisor;

    public TrackingEncoder(int terminalIdentifier, int recordTimeDivisor) {
        _terminalIdentifier = terminalIdentifier;
        _recordTimeDivisor = recordTimeDivisor;
        _epoch = DateTime.fromUtc(2000, 1, 1);
    }

    int encode(TrackingQueueIterator iterator, ByteBuffer buffer) {
        ((Buffer)buffer).clear();

        if (_terminalIdentifier <= 0xFFFF) {
            buffer.put((byte)TrackingDefines.MAKE_FIELD_HEADER_BYTE(
                    TrackingDefines.FRAME_FIELD_2_OCTET_TERMINAL_IDENTIFIER));
            buffer.putShort((short)_terminalIdentifier);
        }
        else {
            buffer.put((byte)TrackingDefines.MAKE_FIELD_HEADER_BYTE(
                    TrackingDefines.FRAME_FIELD_4_OCTET_TERMINAL_IDENTIFIER));
            buffer.putInt(_terminalIdentifier);
        }

        buffer.put((byte)TrackingDefines.MAKE_FIELD_HEADER_BYTE(
                TrackingDefines.FRAME_FIELD_FIXES));
        // Placeholder for the record count, filled in once all records are written.
        int recordCountPosition = buffer.position();
        buffer.putShort((short)0);
        buffer.put((byte)_recordTimeDivisor);

        // Previous values start at zero, so the first record always carries its time and, away
        // from zero, full four-byte angles.
        long lastTime = 0;
        int lastLong = 0;
        int lastLat = 0;
        int recordCount = 0;
        while (iterator.moveNext()) {
            TrackingPosition position = iterator.get();
            long time = encodeTime(position.getTime());
            int longval = encodeAngle(position.getLongitude());
            int latval = encodeAngle(position.getLatitude());
            // The time is only sent when it does not follow the previous record by the expected interval.
            boolean includesTime = (time - lastTime) != _recordTimeDivisor;
            short longitudeAdiff = identityAngleDelta(longval, lastLong);
            short latitudeAdiff = identityAngleDelta(latval, lastLat);
            int recordLength = 1 +
                    (includesTime ? 4 : 0) +
                    getPackedAngleDeltaLength(longitudeAdiff) +
                    getPackedAngleDeltaLength(latitudeAdiff);
            // The returned count covers only the records written; the queue itself is not changed
            // here.
            if (buffer.position() + recordLength > buffer.capacity())
                break;
            // Bit 0 marks the time, bit 1 is always set, and the longitude and latitude levels
            // fill bits 4-5 and 6-7.
            short flags =
                    (short)((includesTime ? TrackingDefines.REC_FLAGS_INCLUDES_TIME : 0) |
                            (longitudeAdiff << TrackingDefines.REC_FLAGS_LONGITUDE_SHIFT) |
                            (latitudeAdiff << TrackingDefines.REC_FLAGS_LATITUDE_SHIFT) |
                            TrackingDefines.REC_FLAGS_IGNITION);
            buffer.put((byte)flags);
            if (includesTime)
                buffer.putInt((int)time);
            writeAngleDelta(longval, lastLong, buffer);
            writeAngleDelta(latval, lastLat, buffer);
            recordCount++;
            lastTime = time;
            lastLong = longval;
            lastLat = latval;
        }

        ((Buffer)buffer).flip();

        ((Buffer)buffer).position(recordCountPosition);
        buffer.putShort((short)recordCount);
        ((Buffer)buffer).position(0);

        return recordCount;
    }

    private long encodeTime(DateTime time) {
        return time.subtract(_epoch).getTotalSeconds();
    }

    /**
     * Must pick the same width as identityAngleDelta for the same values, or the flag levels would
     * not match the bytes written; the four-byte case writes the absolute angle, not the
     * difference.
     */
    private void writeAngleDelta(int angle, int previous, ByteBuffer buffer) {
        int diff = angle - previous;
        if (diff == 0)
            return;
        else if (-128 <= diff && diff <= 127)
            buffer.put((byte)diff);
        else if (-32768 <= diff && diff <= 32767)
            buffer.putShort((short)diff);
        else
            buffer.putInt(angle);
    }

    // Degrees to units of 1/65536 arc minute.
    private int encodeAngle(double angle) {
        // Example: 51.5 degrees becomes 51.5 * 60 * 65536 = 202506240; fractions are truncated
        // toward zero.
        return (int)(angle * 60 * 65536);
    }

    private int getPackedAngleDeltaLength(short level) {
        switch (level) {
            case 0:
                return 0;
            case 1:
                return 1;
            case 2:
                return 2;
            default:
                return 4;
        }
    }

    /**
     * Level 0 means unchanged, 1 fits a byte, 2 fits a short and 3 needs four bytes; a move of
     * 0.0001 degree is about 393 units, so level 2.
     */
    private short identityAngleDelta(int angle, int last) {
        int diff = angle - last;
        if (diff == 0)
            return 0;
        else if (-128 <= diff && diff <= 127)
            return 1;
        else if (-32768 <= diff && diff <= 32767)
            return 2;
        else
            return 3;
    }

}
