/*
 * Holds the data of a consignment advice request: a client-side id, three start times and a
 * waypoint given by both name and id. Each get_/set_ pair reads or writes one public field
 * directly, with no checks. Because the fields stay public, a value written through either route
 * is the value read through either route.
 */
package com.quamevel.json.messages;

import java.util.Date;

public class ConsignmentAdviceRequest extends JsonMessage {

	public ConsignmentAdviceRequest() {
		// Only hands the type constant to JsonMessage. Every field therefore starts at its Java
		// default: the ints at 0 and the Dates and the name at null.
		super(JsonMessageType.ConsignmentAdviceRequest);
	}
	public int get_clientId() {
		return ClientId;
	}
	public void set_clientId(int _clientId) {
		this.ClientId = _clientId;
	}
	public Date get_actualStartTime() {
		return ActualStartTime;
	}
	public void set_actualStartTime(Date _actualStartTime) {
		this.ActualStartTime = _actualStartTime;
	}
	public Date get_earliestStartTime() {
		return EarliestStartTime;
	}
	public void set_earliestStartTime(Date _earliestStartTime) {
		this.EarliestStartTime = _earliestStartTime;
	}
	public Date get_latestStartTime() {
		return LatestStartTime;
	}
	public void set_latestStartTime(Date _latestStartTime) {
		this.LatestStartTime = _latestStartTime;
	}
	public String get_waypointName() {
		return WaypointName;
	}
	public void set_waypointName(String _waypointName) {
		this.WaypointName = _waypointName;
	}
	public int get_atWaypointId() {
		return AtWaypointId;
	}
	public void set_atWaypointId(int _atWaypointId) {
		this.AtWaypointId = _atWaypointId;
	}
	public int ClientId;
	public Date ActualStartTime;
	public Date EarliestStartTime;
	public Date LatestStartTime;
	public String WaypointName;
	public int AtWaypointId;
}
