/*
 * Immutable fix holding a time cut down to whole seconds plus a latitude and longitude in degrees,
 * which the encoder turns into fixed-point angles.
 */
package com.quamevel.envoy.tracking;

import com.quamevel.utilities.DateTime;

public class TrackingPosition {

    private final DateTime _time;

    private final double _latitude;

    private final double _longitude;

    /**
     * Example: ticks 1234567 become 1234000.
     */
    public TrackingPosition(DateTime time, double latitude, double longitude) {
        // Truncate to whole seconds.
        _time = new DateTime(time.getTicks() - (time.getTicks() % 1000));
        _latitude = latitude;
        _longitude = longitude;
    }

    public DateTime getTime() {
        return _time;
    }

    public double getLatitude() {
        return _latitude;
    }

    public double getLongitude() {
        return _longitude;
    }

}
