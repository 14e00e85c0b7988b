/*
 * Plain holder for one speed-limit observation: the limit, the recorded speed, the heading, the
 * snapped coordinates, and the place and road identifiers. Unlike the message classes here, it
 * does not extend JsonMessage and has no constructor arguments, so every field starts at 0 or null
 * until its setter runs.
 */
package com.quamevel.speed.monitoring;

public class SpeedLimitDTO {

    private double _speedLimit;
    private double _recordedSpeed;
    private double _heading;

    private double _snappedPointLatitude;
    private double _snappedPointLongitude;
    private String _placeId;
    private String _name;
    private String _roadName;

    public double get_speedLimit() {
        return _speedLimit;
    }

    /**
     * Takes a long although the field is a double, so only whole-number limits can be stored
     * through this setter.
     */
    public void set_speedLimit(long _speedLimit) {
        this._speedLimit = _speedLimit;
    }

    public double getRecordedSpeed() {
        return _recordedSpeed;
    }

    public void setRecordedSpeed(double recordedSpeed) {
        this._recordedSpeed = recordedSpeed;
    }

    public void set_snappedPointLatitude(double _snappedPointLatitude) {
        this._snappedPointLatitude = _snappedPointLatitude;
    }

    public double get_snappedPointLatitude() {
        return _snappedPointLatitude;
    }

    public void set_snappedPointLongitude(double _snappedPointLongitude) {
        this._snappedPointLongitude = _snappedPointLongitude;
    }

    public double get_snappedPointLongitude() {
        return _snappedPointLongitude;
    }

    public String get_placeId() {
        return _placeId;
    }

    public void set_placeId(String _placeId) {
        this._placeId = _placeId;
    }

    /**
     * Writes the field _name; the road name is kept separately in _roadName.
     */
    public void setLocationName(String name) { this._name = name; }

    public String getLocationName() { return _name; }

    public double get_heading() {
        return _heading;
    }

    public void set_heading(double _heading) {
        this._heading = _heading;
    }

    public String get_roadName() {
        return _roadName;
    }

    public void set_roadName(String _roadName) {
        this._roadName = _roadName;
    }
}
