/*
 * Describes newly created work for one client. It gives the waypoint id and name, the actual start
 * time, an earliest-to-latest start window, and whether the customer address serves as the start
 * waypoint. The constructor tags it with the WorkCreated message type through the superclass.
 * Every public field has an underscore-named accessor pair.
 */
package com.quamevel.json.messages;

import java.util.Date;

public class WorkCreated extends JsonMessage {
    public int ClientId;
    public int AtWaypointId;
    public Date ActualStartTime;
    public String WaypointName;
    public Date EarliestStartTime;
    public Date LatestStartTime;
    /**
     * A primitive boolean, so it reads false until set and can never be null.
     */
    public boolean CustomerAddressAsStartWaypoint;

    public WorkCreated() {
        super(JsonMessageType.WorkCreated);
    }

    public int get_clientId() {
        return ClientId;
    }

    public void set_clientId(int _clientId) {
        ClientId = _clientId;
    }

    public int get_atWaypointId() {
        return AtWaypointId;
    }

    public void set_atWaypointId(int _atWaypointId) {
        AtWaypointId = _atWaypointId;
    }

    public Date get_actualStartTime() {
        return ActualStartTime;
    }

    public void set_actualStartTime(Date _actualStartTime) {
        ActualStartTime = _actualStartTime;
    }

    public String get_waypointName() {
        return WaypointName;
    }

    public void set_waypointName(String _waypointName) {
        WaypointName = _waypointName;
    }

    public Date get_earliestStartTime() {
        return EarliestStartTime;
    }

    /**
     * Dates are stored as given, not copied, so changing the passed Date later also moves the
     * window held here.
     */
    public void set_earliestStartTime(Date _earliestStartTime) {
        EarliestStartTime = _earliestStartTime;
    }

    public Date get_latestStartTime() {
        return LatestStartTime;
    }

    public void set_latestStartTime(Date _latestStartTime) {
        LatestStartTime = _latestStartTime;
    }

    public boolean is_customerAddressAsStartWaypoint() {
        return CustomerAddressAsStartWaypoint;
    }

    public void set_customerAddressAsStartWaypoint(boolean customerAddressAsStartWaypoint) {
        CustomerAddressAsStartWaypoint = customerAddressAsStartWaypoint;
    }
}
