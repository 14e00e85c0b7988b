/*
 * Reports a consignment item created on the client and ties it to an existing movement server id
 * and work id. It also carries the item's tracking identifier, available count, weight and
 * creation time. Accessors pass through to public fields, and CreatedAt has no accessor so it is
 * set directly.
 */
package com.quamevel.json.messages;

import java.util.Date;

public class ConsignmentItemCreated extends JsonMessage {

	public ConsignmentItemCreated() {
		// Only the message type is set. The ids and count start at 0, Weight at 0.0, and
		// TrackingIdentifier and CreatedAt at null.
		super(JsonMessageType.ConsignmentItemCreated);
	}
	public int get_clientId() {
		return ClientId;
	}
	public void set_clientId(int _clientId) {
		this.ClientId = _clientId;
	}
	public int get_belongsToExistingMovementServerId() {
		return BelongsToExistingMovementServerId;
	}
	public void set_belongsToExistingMovementServerId(int _belongsToExistingMovementServerId) {
		this.BelongsToExistingMovementServerId = _belongsToExistingMovementServerId;
	}
	public int get_belongsToExistingWorkId() {
		return BelongsToExistingWorkId;
	}
	public void set_belongsToExistingWorkId(int _belongsToExistingWorkId) {
		this.BelongsToExistingWorkId = _belongsToExistingWorkId;
	}
	public String get_trackingIdentifier() {
		return TrackingIdentifier;
	}
	public void set_trackingIdentifier(String _trackingIdentifier) {
		this.TrackingIdentifier = _trackingIdentifier;
	}
	public int get_numberOfItemsAvailable() {
		return NumberOfItemsAvailable;
	}
	public void set_numberOfItemsAvailable(int _numberOfItemsAvailable) {
		this.NumberOfItemsAvailable = _numberOfItemsAvailable;
	}
	public double get_weight() {
		return Weight;
	}
	public void set_weight(double _weight) {
		this.Weight = _weight;
	}
	public int ClientId;
	public int BelongsToExistingMovementServerId;
	public int BelongsToExistingWorkId;
	public String TrackingIdentifier;
	public int NumberOfItemsAvailable;
	public double Weight;
	public Date CreatedAt;
}
