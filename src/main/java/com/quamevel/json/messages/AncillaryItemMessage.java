/*
 * JSON message tagged AncillaryItemMessage that describes one product line: product, vendor,
 * requested, filled and delivered amounts, specific gravity, notes and a tracking identifier. The
 * fields are private and reached through plain getters and setters, which do no checks or
 * conversion.
 */
package com.quamevel.json.messages;

public class AncillaryItemMessage extends JsonMessage {
    public AncillaryItemMessage() {
        super(JsonMessageType.AncillaryItemMessage);
    }

    //getters setters

    private int Id;
    private int ProductId;
    private String ProductName;
    /**
     * The amounts are doubles, so fractional quantities are kept. No code here relates the
     * requested, filled and delivered amounts or applies the specific gravity.
     */
    private double AmountRequested;
    private double SpecificGravity;
    private double AmountFilled;
    private double AmountDelivered;
    private String Notes;
    /**
     * The string fields stay null until set, while the numeric fields default to 0.
     */
    private String TrackingIdentifier;
    private int VendorId;
    private String VendorName;

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public int getProductId() {
        return ProductId;
    }

    public void setProductId(int productId) {
        ProductId = productId;
    }

    public double getAmountRequested() {
        return AmountRequested;
    }

    public void setAmountRequested(double amountRequested) {
        AmountRequested = amountRequested;
    }

    public String getProductName() {
        return ProductName;
    }

    public void setProductName(String productName) {
        ProductName = productName;
    }

    public double getSpecificGravity() {
        return SpecificGravity;
    }

    public void setSpecificGravity(double specificGravity) {
        SpecificGravity = specificGravity;
    }

    public double getAmountFilled() {
        return AmountFilled;
    }

    public void setAmountFilled(double amountFilled) {
        AmountFilled = amountFilled;
    }

    public double getAmountDelivered() {
        return AmountDelivered;
    }

    public void setAmountDelivered(double amountDelivered) {
        AmountDelivered = amountDelivered;
    }

    public String getNotes() {
        return Notes;
    }

    public void setNotes(String notes) {
        Notes = notes;
    }

    public String getTrackingIdentifier() {
        return TrackingIdentifier;
    }

    public void setTrackingIdentifier(String trackingIdentifier) {
        TrackingIdentifier = trackingIdentifier;
    }

    public int getVendorId() {
        return VendorId;
    }

    public void setVendorId(int vendorId) {
        VendorId = vendorId;
    }

    public String getVendorName() {
        return VendorName;
    }

    public void setVendorName(String vendorName) {
        VendorName = vendorName;
    }
}
