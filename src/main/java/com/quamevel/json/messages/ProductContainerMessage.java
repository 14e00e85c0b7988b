/*
 * Describes one container on a truck, with its product, stock levels, delivery amounts and fill
 * state. Most members are plain accessors, but three methods derive values. setDeliveryAmount
 * works out ActualFillLevel from the post-pickup stock level. setFillPercentageAsInt turns the
 * stock level and capacity into a whole percentage, and getTankName builds a label from the two
 * ordinals. The derived values are computed only when those methods run, so the inputs they read
 * must be set first.
 */
package com.quamevel.json.messages;

public class ProductContainerMessage extends JsonMessage {
    public ProductContainerMessage() {
        super(JsonMessageType.ProductContainerMessage);
    }

    private int Id;
    private String Description;
    private int CurrentProductId;
    private String CurrentProductName;
    private String BatchNumber;
    private double CurrentStockLevel;
    private double DeliveryAmount;
    private double CurrentStockLevelPostPickUp;
    private int Ordinal;
    private double Capacity;
    private int ContainerAttachmentOrdinal;
    private int TruckId;
    private String TruckName;
    /**
     * Starts at 0 and changes only when setFillPercentageAsInt is called. Later changes to stock
     * or capacity do not update it.
     */
    private int FillPercentageAsInt = 0;
    private String State;
    private int ActualFillLevel = 0;
    private boolean Filled = false;
    private double ActualDeliveryAmount;

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public String getCurrentProductName() {
        return CurrentProductName;
    }

    public void setCurrentProductName(String currentProductName) {
        this.CurrentProductName = currentProductName;
    }

    public int getCurrentProductId() {
        return CurrentProductId;
    }

    public void setCurrentProductId(int currentProductId) {
        CurrentProductId = currentProductId;
    }

    /**
     * Returns the value stored by setCurrentStockLevel; no separate predicted value is kept.
     */
    public double getPredictedStockLevel() {
        return CurrentStockLevel;
    }

    public void setCurrentStockLevel(double currentStockLevel) {
        CurrentStockLevel = currentStockLevel;
    }

    public double getDeliveryAmount() {
        return DeliveryAmount;
    }

    public void setDeliveryAmount(double deliveryAmount) {
        DeliveryAmount = deliveryAmount;
        // Needs CurrentStockLevelPostPickUp to be set beforehand, because it reads the stored
        // value. For example, post-pickup 1000 and delivery 400.4 give 599.6, which rounds to 600.
        // Post-pickup 1000 and delivery 1000.3 give -0.3, which rounds to 0, so the level is
        // clamped at 0.
        if ((int)Math.round(getCurrentStockLevelPostPickUp()-deliveryAmount)<=0){
            setActualFillLevel(0);
        }
        else {
            setActualFillLevel((int) Math.round(getCurrentStockLevelPostPickUp()-deliveryAmount));
        }
    }

    public int getOrdinal() {
        return Ordinal;
    }

    public void setOrdinal(int ordinal) {
        Ordinal = ordinal;
    }

    public double getCapacity() {
        return Capacity;
    }

    public void setCapacity(double capacity) {
        this.Capacity = capacity;
    }

    public int getContainerAttachmentOrdinal() {
        return ContainerAttachmentOrdinal;
    }

    public void setContainerAttachmentOrdinal(int containerAttachmentOrdinal) {
        ContainerAttachmentOrdinal = containerAttachmentOrdinal;
    }

    public int getTruckId() {
        return TruckId;
    }

    public void setTruckId(int truckId) {
        TruckId = truckId;
    }

    public String getTruckName() {
        return TruckName;
    }

    public void setTruckName(String truckName) {
        TruckName = truckName;
    }

    public int getFillPercentageAsInt() {
        return FillPercentageAsInt;
    }

    public void setFillPercentageAsInt() {
        Double fillPercentage = new Double("0.0");
        try {
            // A capacity of 0 skips the division and leaves the percentage at 0.0, so no infinite
            // or NaN value reaches the cast.
            if (this.getCapacity() != 0) {
                // For example, stock 750 and capacity 1000 give 0.75 × 100 = 75.0, which is stored
                // as 75.
                fillPercentage = (this.getPredictedStockLevel()/this.getCapacity())* new Double("100");
            }
        }
        catch (Exception e){

        }
        this.FillPercentageAsInt = (int)Math.round(fillPercentage);
    }

    public void setActualFillLevel(int actualFillLevel){
        ActualFillLevel = actualFillLevel;
    }

    public int getActualFillLevel() {
        return ActualFillLevel;
    }

    public String getTankName( ) {
        // Shows Ordinal one-based: attachment ordinal 2 with ordinal 0 gives "T2.1".
        int tankNumber = (this.getOrdinal()+1);
        return "T" + this.getContainerAttachmentOrdinal() + "." + tankNumber;
    }

    public String getState(){
        return State;
    }
    public void setState(String state){
        State = state;
    }

    public boolean isFilled() {
        return Filled;
    }

    public void setFilled(boolean filled) {
        this.Filled = filled;
    }

    public double getActualDeliveryAmount() {
        return ActualDeliveryAmount;
    }

    public void setActualDeliveryAmount(double actualDeliveryAmount) {
        ActualDeliveryAmount = actualDeliveryAmount;
    }

    public double getCurrentStockLevelPostPickUp() {
        return CurrentStockLevelPostPickUp;
    }

    public void setCurrentStockLevelPostPickUp(double currentStockLevelPostPickUp) {
        CurrentStockLevelPostPickUp = currentStockLevelPostPickUp;
    }

    public String getBatchNumber() {
        return BatchNumber;
    }

    public void setBatchNumber(String batchNumber) {
        BatchNumber = batchNumber;
    }
}
