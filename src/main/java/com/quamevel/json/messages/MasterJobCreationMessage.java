/*
 * Holds the inputs for creating a master job: client, customer, start time, an adjustment in
 * minutes, related allocation ids as one string, and a Rego. The constructor tags it with the
 * MasterJobCreationMessage type through the superclass. Each value is set and read through its
 * accessor pair, and ClientId is also public.
 */
package com.quamevel.json.messages;

import java.util.Date;

public class MasterJobCreationMessage extends JsonMessage {
    public int ClientId;
    /**
     * Kept as a whole number of minutes. Like the other int fields, it reads 0 until it is set.
     */
    private int AdjustmentTimeInMinutes;
    private int CustomerId;
    private Date StartTime;
    private String RelatedAllocationIds;
    private String Rego;

    public MasterJobCreationMessage() {
        super(JsonMessageType.MasterJobCreationMessage);
    }

    public int get_clientId() {
        return ClientId;
    }

    public void set_clientId(int _clientId) {
        ClientId = _clientId;
    }

    public int get_adjustmentTimeInMinutes() {
        return AdjustmentTimeInMinutes;
    }

    public void set_adjustmentTimeInMinutes(int _adjustmentTimeInMinutes) {
        AdjustmentTimeInMinutes = _adjustmentTimeInMinutes;
    }

    public int getCustomerId() {
        return CustomerId;
    }

    public void setCustomerId(int customerId) {
        CustomerId = customerId;
    }

    public Date getStartTime() {
        return StartTime;
    }

    public void setStartTime(Date startTime) {
        this.StartTime = startTime;
    }

    public String getRego() {
        return Rego;
    }

    public void setRego(String rego) {
        Rego = rego;
    }

    public String getRelatedAllocationIds() {
        return RelatedAllocationIds;
    }

    public void setRelatedAllocationIds(String relatedAllocationIds) {
        RelatedAllocationIds = relatedAllocationIds;
    }
}
