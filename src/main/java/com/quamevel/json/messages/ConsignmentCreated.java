/*
 * Carries the data for a newly created consignment: ids that place it next to an existing
 * consignment or work, tracking and customer references, its item list, source and destination
 * waypoints, item counts, weight, flags and an attached ConsignmentNotification. Every accessor is
 * a plain pass-through to a public field below, so setting a field directly and calling its setter
 * have the same effect. Nothing is validated or derived here. The constructor fixes only the
 * message type, leaving ints at 0, booleans false and references null until they are assigned.
 */
package com.quamevel.json.messages;

import java.util.List;

public class ConsignmentCreated extends JsonMessage {

	public ConsignmentCreated() {
		// Nothing beyond the message type is initialised. ConsignmentItems, DestinationWaypoint
		// and ConsignmentNotification stay null until assigned, so readers must allow for null.
		super(JsonMessageType.ConsignmentCreated);
	}
	public int get_clientId() {
		return ClientId;
	}
	public void set_clientId(int _clientId) {
		this.ClientId = _clientId;
	}
	public int get_adjacentToExistingConsignmentId() {
		return AdjacentToExistingConsignmentId;
	}
	public void set_adjacentToExistingConsignmentId(int _adjacentToExistingConsignmentId) {
		this.AdjacentToExistingConsignmentId = _adjacentToExistingConsignmentId;
	}
	public int get_adjacentToExistingWorkId() {
		return AdjacentToExistingWorkId;
	}
	public void set_adjacentToExistingWorkId(int _adjacentToExistingWorkId) {
		this.AdjacentToExistingWorkId = _adjacentToExistingWorkId;
	}
	public int get_adjacentToExistingClientWorkId() {
		return AdjacentToExistingClientWorkId;
	}
	public void set_adjacentToExistingClientWorkId(
			int _adjacentToExistingClientWorkId) {
		this.AdjacentToExistingClientWorkId = _adjacentToExistingClientWorkId;
	}
	public String get_trackingIdentifier() {
		return TrackingIdentifier;
	}
	public void set_trackingIdentifier(String _trackingIdentifier) {
		this.TrackingIdentifier = _trackingIdentifier;
	}
	public String get_customerReference() {
		return CustomerReference;
	}
	public void set_customerReference(String _customerReference) {
		this.CustomerReference = _customerReference;
	}
	/**
	 * Returns the stored list reference itself. Adding to or removing from the returned list
	 * changes the list this message holds.
	 */
	public List<AvanceConsignmentItemMessage> get_consignmentItems() {
		return ConsignmentItems;
	}
	/**
	 * Stores the given reference as is. Passing null leaves the message with no item list.
	 */
	public void set_consignmentItems(List<AvanceConsignmentItemMessage> _consignmentItems) {
		this.ConsignmentItems = _consignmentItems;
	}
	public int get_ordinal() {
		return Ordinal;
	}
	public void set_ordinal(int _ordinal) {
		this.Ordinal = _ordinal;
	}
	public int get_sourceWaypointId() {
		return SourceWaypointId;
	}
	public void set_sourceWaypointId(int _sourceWaypointId) {
		this.SourceWaypointId = _sourceWaypointId;
	}
	public int get_numberOfItemsPickedUp() {
		return NumberOfItemsPickedUp;
	}
	public void set_numberOfItemsPickedUp(int _numberOfItemsPickedUp) {
		this.NumberOfItemsPickedUp = _numberOfItemsPickedUp;
	}
	public int get_destinationWaypointId() {
		return DestinationWaypointId;
	}
	public void set_destinationWaypointId(int _destinationWaypointId) {
		this.DestinationWaypointId = _destinationWaypointId;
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
	public boolean get_useCustomerAddressAsDestination() {
		return UseCustomerAddressAsDestination;
	}
	public void set_useCustomerAddressAsDestination(boolean _useCustomerAddressAsDestination) {
		this.UseCustomerAddressAsDestination = _useCustomerAddressAsDestination;
	}
	/**
	 * The destination is kept twice, as the id in DestinationWaypointId and as this nested
	 * message. Setting one does not update the other.
	 */
	public AvanceWaypointTransferMessage getDestinationWaypoint() {
		return DestinationWaypoint;
	}
	public void setDestinationWaypoint(AvanceWaypointTransferMessage _destinationWaypoint) {
		this.DestinationWaypoint = _destinationWaypoint;
	}
	public boolean isScannedOn() {
		return ScannedOn;	
	}
	public void setScannedOn(boolean _scannedOn) {
		this.ScannedOn = _scannedOn;
	}
	/**
	 * Returns the nested notification by reference. Changes made to its sent flags through that
	 * reference are seen by anyone holding this message.
	 */
	public ConsignmentNotification getConsignmentNotification() {
		return ConsignmentNotification;
	}
	public void setConsignmentNotification(ConsignmentNotification _consignmentNotification) {
		this.ConsignmentNotification = _consignmentNotification;
	}
	
	
	/**
	 * The getter keeps the Is prefix but the setter drops it as setSubsequent. Both address the
	 * IsSubsequent field.
	 */
	public boolean isSubsequent()
	{
		return IsSubsequent;
	}
	
	public void setSubsequent(boolean _isSubsequent){
		this.IsSubsequent = _isSubsequent;
	}
	
	/**
	 * The int ids default to 0 when never set. This class alone cannot tell 0 apart from an
	 * unassigned id.
	 */
	public int ClientId;
	public int AdjacentToExistingConsignmentId;
	public int AdjacentToExistingWorkId;
	public int AdjacentToExistingClientWorkId;
	public String TrackingIdentifier;
	public String CustomerReference;
	public List<AvanceConsignmentItemMessage> ConsignmentItems;
	public int Ordinal;
	public int SourceWaypointId;
	public int NumberOfItemsPickedUp;
	public int DestinationWaypointId;
	public int NumberOfItemsAvailable;
	/**
	 * Weight is a primitive double, so an unset weight reads as 0.0 rather than null.
	 */
	public double Weight;
	public boolean UseCustomerAddressAsDestination;
	public boolean UseCustomerAddressAsSource;
	public AvanceWaypointTransferMessage DestinationWaypoint;
	public boolean ScannedOn;
	public ConsignmentNotification ConsignmentNotification;
	public boolean IsSubsequent;
	
}
