/*
 * Describes one advised consignment item: its tracking identifier and where that identifier came
 * from, the packaging type id and descriptions, item counts, weight, dimensions, volume and an
 * availability time. Accessors pass straight through to public fields. No value is derived from
 * another, so Volume is stored on its own and is not recomputed when Length, Width or Height
 * change. The only computed output is the printable weight string. AvailableAt has no accessor and
 * is reached only as a field.
 */
package com.quamevel.json.messages;

import java.util.Date;

public class ConsignmentItemAdviceMessage extends JsonMessage {

	public ConsignmentItemAdviceMessage() {
		super(JsonMessageType.ConsignmentItemAdviceMessage);
	}
	public String get_trackingIdentifier() {
		return TrackingIdentifier;
	}
	public void set_trackingIdentifier(String _trackingIdentifier) {
		this.TrackingIdentifier = _trackingIdentifier;
	}
	public int get_packagingTypeId() {
		return PackagingTypeId;
	}
	public void set_packagingTypeId(int _packagingTypeId) {
		this.PackagingTypeId = _packagingTypeId;
	}
	public String get_packagingDescription() {
		return PackagingDescription;
	}
	public void set_packagingDescription(String _packagingDescription) {
		this.PackagingDescription = _packagingDescription;
	}
	public String get_packagingTypeDescription() {
		return PackagingTypeDescription;
	}
	public void set_packagingTypeDescription(String _packagingTypeDescription) {
		this.PackagingTypeDescription = _packagingTypeDescription;
	}
	public String get_trackingIdentifierSource() {
		return TrackingIdentifierSource;
	}
	public void set_trackingIdentifierSource(String _trackingIdentifierSource) {
		this.TrackingIdentifierSource = _trackingIdentifierSource;
	}
	public int get_numberOfItems() {
		return NumberOfItems;
	}
	public void set_numberOfItems(int _numberOfItems) {
		this.NumberOfItems = _numberOfItems;
	}
	public double get_weight() {
		return Weight;
	}
	
	/**
	 * Concatenates the double with a suffix, so Java's default double formatting applies with no
	 * rounding or locale. A weight of 12.5 gives "12.5 Kg", and 12 gives "12.0 Kg".
	 */
	public String getPrintableWeightString()
	{
		return Weight + " Kg";
	}
	
	public void set_weight(double _weight) {
		this.Weight = _weight;
	}
	public double get_length() {
		return Length;
	}
	public void set_length(double _length) {
		this.Length = _length;
	}
	public double get_width() {
		return Width;
	}
	public void set_width(double _width) {
		this.Width = _width;
	}
	public double get_height() {
		return Height;
	}
	public void set_height(double _height) {
		this.Height = _height;
	}
	public double get_volume() {
		return Volume;
	}
	public void set_volume(double _volume) {
		this.Volume = _volume;
	}
	public int get_numberOfItemsAvailable() {
		return NumberOfItemsAvailable;
	}
	public void set_numberOfItemsAvailable(int _numberOfItemsAvailable) {
		this.NumberOfItemsAvailable = _numberOfItemsAvailable;
	}
	public String TrackingIdentifier;
	public int PackagingTypeId;
	public String PackagingDescription;
	public String PackagingTypeDescription;
	public String TrackingIdentifierSource;
	public int NumberOfItems;
	public double Weight;
	public double Length;
	public double Width;
	public double Height;
	public double Volume;
	public int NumberOfItemsAvailable;
	public Date AvailableAt;
}
