/*
 * Names one notification event for a consignment: its tracking identifier, a queue name, a type
 * string, a client id and a distance threshold in metres. Accessors pass straight through to the
 * public fields. The distance getter and setter read and write the field
 * DistanceOfThresholdMetres, whose name differs from theirs. Nothing is checked, so a zero or
 * negative threshold is stored as given.
 */
package com.quamevel.json.messages;

public class ConsignmentNotificationEvent 
extends 
JsonMessage {

	public ConsignmentNotificationEvent() {
		super(JsonMessageType.ConsignmentNotificationEvent);
		
	}

	public String getTrackingIdentifier() {
		return TrackingIdentifier;
	}

	public void setTrackingIdentifier(String _trackingIdentifier) {
		this.TrackingIdentifier = _trackingIdentifier;
	}

	public String getQueue() {
		return Queue;
	}

	public void setQueue(String _queue) {
		this.Queue = _queue;
	}

	public String getType() {
		return Type;
	}

	public void setType(String _type) {
		this.Type = _type;
	}

	public int getClientId() {
		return ClientId;
	}

	public void setClientId(int _clientId) {
		this.ClientId = _clientId;
	}

	public int getDistanceThresholdMetres() {
		return DistanceOfThresholdMetres;
	}

	public void setDistanceThresholdMetres(int _distanceThresholdMetres) {
		this.DistanceOfThresholdMetres = _distanceThresholdMetres;
	}
	
	public String TrackingIdentifier;
	public String Queue;
	public String Type;
	public int ClientId;
	public int DistanceOfThresholdMetres;

}
