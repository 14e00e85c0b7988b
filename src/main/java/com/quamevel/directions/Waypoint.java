/*
 * Mutable record for one stop on a route: coordinates, raw and display address parts, identifiers,
 * item counts, travel duration and timing. Routing reads getAddress, getPoint and
 * getWebReadyAddress to build request URLs. Both that code and get_displayAddressString treat an
 * address containing "Current" as a location given by its point rather than by text. Each instance
 * also acts as a Comparator that orders waypoints by ordinal, so any instance can be passed to a
 * sort.
 */
package com.quamevel.directions;

import android.net.Uri;

import com.google.android.gms.maps.model.LatLng;

import java.util.Comparator;
import java.util.Date;

public class Waypoint implements Comparator<Waypoint> {
    private int _clientId;
    /**
     * Sort key read by compare; lower values come first.
     */
    private int _ordinal;
    private int _serverId;
    private LatLng _point;
    private String _address;
    private String _description;

    //Used for display
    private String _displayAddressString;
    private String _localityName;
    private String _addressLines;

    private String _trackingIdenifier;
    private int _totalItems;
    private int _actualItems;
    private double _localityLatitude, _localityLongitude;
    private int _travelDuration;

    /**
     * @return the _ETD
     */
    public Date get_ETD() {
        return _ETD;
    }

    /**
     * @param _ETD the _ETD to set
     */
    public void set_ETD(Date _ETD) {
        this._ETD = _ETD;
    }

    /**
     * The Date is stored as given, so get_ETD returns this same object, and a caller that changes
     * it changes this waypoint.
     */
    private Date _ETD;

    public int get_destinationGroupId() {
        return _destinationGroupId;
    }

    public void set_destinationGroupId(int _destinationGroupId) {
        this._destinationGroupId = _destinationGroupId;
    }

    private int _destinationGroupId;

    public Waypoint() {
    }

    /**
     * Sets the server id and an ordinal of 0, leaving the client id at 0.
     */
    public Waypoint(Integer orderId, LatLng point, String address) {
        setServerId(orderId);
        setPoint(point);
        setAddress(address);
        setOrdinal(0);
    }

    /**
     * No address is set here, so getWebReadyAddress, get_displayAddressString and
     * Routing.constructURL need setAddress to be called first.
     */
    public Waypoint(Integer clientId, LatLng point, int ordinal) {
        setClientId(clientId);
        setPoint(point);
        setOrdinal(ordinal);
    }

    /**
     * Unboxing a null ordinal throws NullPointerException.
     */
    public Waypoint(LatLng p, Integer i) {
        setPoint(p);
        setOrdinal(i);

    }

    public int getServerId() {
        return _serverId;
    }

    public void setServerId(int id) {
        this._serverId = id;
    }

    public int getOrdinal() {
        return _ordinal;
    }

    public void setOrdinal(int value) {
        this._ordinal = value;
    }

    public LatLng getPoint() {
        return _point;
    }

    public void setPoint(LatLng point) {
        this._point = point;
    }

    public String getAddress() {
        return _address;
    }

    /**
     * Percent-encodes every character other than letters, digits and "_-!.~'()*", so "1 A&B/C"
     * becomes "1%20A%26B%2FC". Requires a
     * non-null address.
     */
    public String getWebReadyAddress() {
        String s = Uri.encode(_address);
        s = s.replaceAll("&", "%26");
        s = s.replaceAll("/", "%2F") ;

        return s;
    }

    public void setAddress(String address) {
        this._address = address;
    }

    public String getDescription() {
        return _description;
    }

    public void setDescription(String description) {
        this._description = description;
    }


    /**
     * Orders ascending by ordinal and ignores every other field. Equal ordinals compare as 0, so
     * waypoints made by the server-id constructor all tie.
     */
    @Override
    public int compare(Waypoint lhs, Waypoint rhs) {
        if (lhs.getOrdinal() < rhs.getOrdinal())
            return -1;
        else if (lhs.getOrdinal() == rhs.getOrdinal())
            return 0;
        else
            return 1;
    }



    public void setClientId(int clientId) {
        _clientId = clientId;
    }

    public int getClientId() {
        return _clientId;
    }

    /**
     * Built fresh on each call. A "Current" address is returned as is; otherwise the address lines
     * and locality are joined, so "12 Main St" and "Springfield" give "12 Main St, Springfield".
     * Unset parts print as "null", and a null address throws.
     */
    public String get_displayAddressString() {
        if(_address.contains("Current"))
            return _address;
        else
            return _addressLines + ", " + _localityName;
    }

    public void set_displayAddressString(String displayAddressString) {
        this._displayAddressString = displayAddressString;
    }

    public String get_localityName() {
        return _localityName;
    }

    public void set_localityName(String localityName) {
        this._localityName = localityName;
    }

    public String get_addressLines() {
        return _addressLines;
    }

    public void set_addressLines(String addressLines) {
        this._addressLines = addressLines;
    }
    public void setTotalItems ( int total ) {
        _totalItems = total;
    }

    public int get_totalItems() {
        return _totalItems;
    }

    public String get_trackingIdenifier() {
        return _trackingIdenifier;
    }

    public void set_trackingIdenifier(String _trackingIdenifier) {
        this._trackingIdenifier = _trackingIdenifier;
    }

    public void setLocalityLatitude ( double lat ) {
        this._localityLatitude = lat;
    }
    public void setLocalityLongitude ( double lon ) {
        this._localityLongitude= lon;
    }
    public double get_localityLatitude() {
        return _localityLatitude;
    }

    public double get_localityLongitude() {
        return _localityLongitude;
    }

    public int get_actualItems() {
        return _actualItems;
    }

    public void set_actualItems(int actualItems) {
        this._actualItems = actualItems;
    }

    public int get_travelDuration() {
        return _travelDuration;
    }

    public void set_travelDuration(int duration) {
        this._travelDuration = duration;
    }

}
