/*
 * JSON message tagged AllocationTransferMessage that records a job's transfer: the job number, the
 * run name, when the transfer happened and the AllocationDepot involved. The fields are private
 * and reached through getters and setters.
 */
package com.quamevel.json.messages;

import java.util.Date;

public class AllocationTransferMessage extends JsonMessage {

    private String JobNumber;
    private String RunName;
    private Date TimeOfTransfer;
    /**
     * The depot is itself a JsonMessage, nested here as a full object.
     */
    private AllocationDepot AllocationDepot;


    public AllocationTransferMessage() {
        super(JsonMessageType.AllocationTransferMessage);
    }

    public String getJobNumber() {
        return JobNumber;
    }

    public void setJobNumber(String jobNumber) {
        JobNumber = jobNumber;
    }

    public String getRunName() {
        return RunName;
    }

    public void setRunName(String runName) {
        RunName = runName;
    }

    public Date getTimeOfTransfer() {
        return TimeOfTransfer;
    }

    public void setTimeOfTransfer(Date timeOfTransfer) {
        TimeOfTransfer = timeOfTransfer;
    }

    public AllocationDepot getAllocationDepot() {
        return AllocationDepot;
    }

    public void setAllocationDepot(AllocationDepot allocationDepot) {
        AllocationDepot = allocationDepot;
    }




}
