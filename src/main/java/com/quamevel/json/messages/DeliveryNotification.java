/*
 * Carries a delivery notification: client and server ids, notes, references, expected and
 * unreadable item counts, expected weight, the receiver, arrival and signing times, charging
 * flags, authority to leave, per-item DeliveryActivityItem records, geo information and several
 * flags. Only ClientId and ServerId have accessors, and every other field is assigned directly.
 */
package com.quamevel.json.messages;

import java.util.Date;
import java.util.List;

public class DeliveryNotification extends JsonMessage {

	public DeliveryNotification() {
		super(JsonMessageType.DeliveryNotification);
	}
	public int get_clientId() {
		return ClientId;
	}
	public void set_clientId(int _clientId) {
		this.ClientId = _clientId;
	}
	public int get_serverId() {
		return ServerId;
	}
	public void set_serverId(int _serverId) {
		this.ServerId = _serverId;
	}
	public int ClientId;
	public int ServerId;
	public String Notes;
	public String AttachmentTag;
	public String AllocationCustomerReference;
	public String TrackingIdentifier;
	public String SubKind;
	public int ExpectedItems;
	public int UnreadableItems;
	public double ExpectedWeight;
	public String ReceiverName;
	public Date ArrivedAt;
	public Date SignedAt;
	public List<String> ChargingFlags;
	public boolean AuthorityToLeave;
	/**
	 * Each DeliveryActivityItem in the list carries its own ClientId and flags. The list stays
	 * null until assigned.
	 */
	public List<DeliveryActivityItem> Items;
	public Date CreatedAt;
	public boolean DriverCreated;
	public GeoInformationMessage GeoInformation;
	
	public boolean isOriginalLoadNotification;
	public boolean IgnoreExpectedItems;
	public boolean IsOriginalLoadNotification;
	
	public Date Time;
}
