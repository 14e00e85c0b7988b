/*
 * Records one delivery activity item: a client id, creation time, tracking and raw identifiers,
 * and scanned and skipped flags. The flags are boxed Booleans, so they stay null until set.
 */
package com.quamevel.json.messages;

import java.util.Date;

public class DeliveryActivityItem extends JsonMessage {

	public DeliveryActivityItem() {
		super(JsonMessageType.DeliveryActivityItem);
	}
	public int get_clientId() {
		return ClientId;
	}
	public void set_clientId(int _clientId) {
		this.ClientId = _clientId;
	}
	public int ClientId;
	public Date CreatedAt;
	public String TrackingIdentifier;
	public String RawIdentifier;
	public Boolean Scanned;
	public Boolean Skipped;
}
