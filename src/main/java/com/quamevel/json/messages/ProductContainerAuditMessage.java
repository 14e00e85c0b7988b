/*
 * Records one audit entry for a product container. It names the container, product, job, driver,
 * transfer and ancillary item involved, plus an int audit item type and a quantity change. It also
 * carries a location and free-text notes, audit properties, a run id and a product name. The
 * constructor tags it with the ProductContainerAuditMessage type through the superclass. Every
 * field is private and is reached only through a plain get and set pair, with no checks or derived
 * values.
 */
package com.quamevel.json.messages;

public class ProductContainerAuditMessage extends JsonMessage {
    public ProductContainerAuditMessage() {
        super(JsonMessageType.ProductContainerAuditMessage);
    }

    /**
     * The id fields are primitive ints, so one that was never set reads 0 and cannot be told apart
     * from an explicit 0.
     */
    private int ClientId;
    private int ProductContainerId;
    private int ProductId;
    private int JobId;
    private int DriverId;
    private int TransferId;
    private int AncillaryItemId;
    private int AuditItemType;
    /**
     * The coordinates and the quantity are doubles that default to 0.0 when unset, which cannot be
     * told apart from a real 0.0 value.
     */
    private double LocalityLongitude;
    private double LocalityLatitude;
    private double QuantityChanged;
    /**
     * The String fields stay null until set, and their getters return null rather than an empty
     * string.
     */
    private String Notes;
    private String AuditProperties;
    private String RunId;
    private String ProductName;

    public int getClientId() {
        return ClientId;
    }

    public void setClientId(int clientId) {
        this.ClientId = clientId;
    }

    public int getProductContainerId() {
        return ProductContainerId;
    }

    public void setProductContainerId(int productContainerId) {
        this.ProductContainerId = productContainerId;
    }

    public int getProductId() {
        return ProductId;
    }

    public void setProductId(int productId) {
        this.ProductId = productId;
    }

    public int getJobId() {
        return JobId;
    }

    public void setJobId(int jobId) {
        this.JobId = jobId;
    }

    public int getDriverId() {
        return DriverId;
    }

    public void setDriverId(int driverId) {
        this.DriverId = driverId;
    }

    public int getTransferId() {
        return TransferId;
    }

    public void setTransferId(int transferId) {
        this.TransferId = transferId;
    }

    public int getAncillaryItemId() {
        return AncillaryItemId;
    }

    public void setAncillaryItemId(int ancillaryItemId) {
        this.AncillaryItemId = ancillaryItemId;
    }

    public int getAuditItemType() {
        return AuditItemType;
    }

    public void setAuditItemType(int auditItemType) {
        this.AuditItemType = auditItemType;
    }

    public double getLocalityLongitude() {
        return LocalityLongitude;
    }

    /**
     * The parameter is named longitude but, like the others, is stored as given into
     * LocalityLongitude.
     */
    public void setLocalityLongitude(double longitude) {
        this.LocalityLongitude = longitude;
    }

    public double getLocalityLatitude() {
        return LocalityLatitude;
    }

    public void setLocalityLatitude(double localityLatitude) {
        this.LocalityLatitude = localityLatitude;
    }

    public double getQuantityChanged() {
        return QuantityChanged;
    }

    public void setQuantityChanged(double quantityChanged) {
        this.QuantityChanged = quantityChanged;
    }

    public String getNotes() {
        return Notes;
    }

    public void setNotes(String notes) {
        this.Notes = notes;
    }

    public String getAuditProperties() {
        return AuditProperties;
    }

    public void setAuditProperties(String auditProperties) {
        AuditProperties = auditProperties;
    }

    public String getRunId() {
        return RunId;
    }

    public void setRunId(String runId) {
        RunId = runId;
    }

    public String getProductName() {
        return ProductName;
    }

    public void setProductName(String productName) {
        ProductName = productName;
    }
}
