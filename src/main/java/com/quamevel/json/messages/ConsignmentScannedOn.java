/*
 * Carries what is recorded when a consignment is scanned on. This includes ids linking it to an
 * existing consignment and work, tracking and customer references, contact and address details, an
 * item count, weight and description, the item list, an ordinal, an IsCOD value and item tracking
 * ids. It also holds the five notification targets and a scan type, position and extra id.
 * Accessors pass straight through to public fields with no checks or conversions. The notification
 * targets here are plain strings without the sent flags that ConsignmentNotification keeps, so
 * this message only transports them.
 */
package com.quamevel.json.messages;

import java.util.List;

public class ConsignmentScannedOn extends JsonMessage {

	public ConsignmentScannedOn() {
		// Only the message type is set. Every string, the item list and ExtraId start null, and
		// the numbers start at 0.
		super(JsonMessageType.ConsignmentScannedOn);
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
	public String get_contact() {
		return Contact;
	}
	public void set_contact(String _contact) {
		this.Contact = _contact;
	}
	public String get_contactPhone() {
		return ContactPhone;
	}
	public void set_contactPhone(String _contactPhone) {
		this.ContactPhone = _contactPhone;
	}
	public String get_companyName() {
		return CompanyName;
	}
	public void set_companyName(String _companyName) {
		this.CompanyName = _companyName;
	}
	/**
	 * The address lines travel as one String. This class neither splits nor joins them.
	 */
	public String get_addressLines() {
		return AddressLines;
	}
	public void set_addressLines(String _addressLines) {
		this.AddressLines = _addressLines;
	}
	public String get_postCode() {
		return PostCode;
	}
	public void set_postCode(String _postCode) {
		this.PostCode = _postCode;
	}
	public String get_stateAbbreviation() {
		return StateAbbreviation;
	}
	public void set_stateAbbreviation(String _stateAbbreviation) {
		this.StateAbbreviation = _stateAbbreviation;
	}
	public String get_instructions() {
		return Instructions;
	}
	public void set_instructions(String _instructions) {
		this.Instructions = _instructions;
	}
	/**
	 * Items is a count held apart from ConsignmentItems. Nothing here keeps the two in step, so
	 * Items may differ from the list size.
	 */
	public int get_items() {
		return Items;
	}
	public void set_items(int _items) {
		this.Items = _items;
	}
	public double get_weight() {
		return Weight;
	}
	public void set_weight(double _weight) {
		this.Weight = _weight;
	}
	public String get_itemDescription() {
		return ItemDescription;
	}
	public void set_itemDescription(String _itemDescription) {
		this.ItemDescription = _itemDescription;
	}
	/**
	 * Returns the stored list reference, not a copy, so changes to it are seen by this message.
	 */
	public List<AvanceConsignmentItemMessage> get_consignmentItems() {
		return ConsignmentItems;
	}
	public void set_consignmentItems(List<AvanceConsignmentItemMessage> _consignmentItems) {
		this.ConsignmentItems = _consignmentItems;
	}
	public String get_suburb() {
		return Suburb;
	}
	public void set_suburb(String _suburb) {
		this.Suburb = _suburb;
	}
	public int get_ordinal() {
		return Ordinal;
	}
	public void set_ordinal(int _ordinal) {
		this.Ordinal = _ordinal;
	}
	/**
	 * IsCOD is a String, not a boolean. Whatever text was stored is returned unchanged and never
	 * interpreted here.
	 */
	public String get_IsCOD() {
		return IsCOD;
	}
	public void set_IsCOD(String _isCOD) {
		this.IsCOD = _isCOD;
	}
	/**
	 * ItemTrackingIdentifier is separate from the consignment-level TrackingIdentifier. Setting
	 * one leaves the other as it was.
	 */
	public String get_itemTrackingIdentifier() {
		return ItemTrackingIdentifier;
	}
	public void set_itemTrackingIdentifier(String _itemTrackingIdentifier) {
		this.ItemTrackingIdentifier = _itemTrackingIdentifier;
	}
	public String getItemId() {
		return ItemId;
	}
	public void setItemId(String _itemId) {
		this.ItemId = _itemId;
	}


	/**
	 * These five targets are the same kinds held by ConsignmentNotification. They are copied in or
	 * out by callers, never linked to it here.
	 */
	public String getDepartEmail() {
		return DepartEmail;
	}

	public void setDepartEmail(String _departEmail) {
		this.DepartEmail = _departEmail;
	}

	public String getDepartSMS() {
		return DepartSMS;
	}

	public void setDepartSMS(String _departSMS) {
		this.DepartSMS = _departSMS;
	}

	public String getProximityEmail() {
		return ProximityEmail;
	}

	public void setProximityEmail(String _proximityEmail) {
		this.ProximityEmail = _proximityEmail;
	}

	public String getProximitySMS() {
		return ProximitySMS;
	}

	public void setProximitySMS(String _proximitySMS) {
		this.ProximitySMS = _proximitySMS;
	}

	public String getPODEmail() {
		return PODEmail;
	}

	public void setPODEmail(String _pODEmail) {
		this.PODEmail = _pODEmail;
	}

	/**
	 * The int ids and counts default to 0 when never set. 0 therefore also means unassigned.
	 */
	public int ClientId;
	public int AdjacentToExistingConsignmentId;
	public int AdjacentToExistingWorkId;
	public int AdjacentToExistingClientWorkId;
	public String TrackingIdentifier;
	public String CustomerReference;
	public String Contact;
	public String ContactPhone;
	public String CompanyName;
	public String AddressLines;
	public String Suburb;
	public String PostCode;
	public String StateAbbreviation;
	public String Instructions;
	public int Items;
	public double Weight;
	public String ItemDescription;
	public List<AvanceConsignmentItemMessage> ConsignmentItems;
	public int Ordinal;
	public String IsCOD;
	public String ItemTrackingIdentifier;
	public String ItemId;
	public String ProximityEmail;
	public String ProximitySMS;
	public String DepartEmail;
	public String DepartSMS;
	public String PODEmail;
	
	
	/**
	 * The scan type is a raw int rather than an enum. Like Latitude, Longitude and ExtraId, it has
	 * no accessor and is used as a field.
	 */
	public int ScannedOnTypeEnum;
	/**
	 * Latitude and Longitude are primitive doubles. An unset position reads as 0.0, 0.0 rather
	 * than null.
	 */
	public double Latitude;
	public double Longitude;
	public String ExtraId;
	
}
