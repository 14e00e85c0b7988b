/*
 * Describes a request for pool consignments. It names the pool job, terminal, customer, allocation
 * and locality the request concerns, when it was made, and the server id of the last consignment
 * already received. The constructor tags it with the PoolConsignmentsRequestMessage type through
 * the superclass. All seven fields are private, so the accessors are the only way to reach them.
 */
package com.quamevel.json.messages;

import java.util.Date;

public class PoolConsignmentRequestMessage extends JsonMessage {

    private int PoolJobServerId;
    private String TerminalNumber;
    /**
     * Reads 0 until set, the same as every other unset int field in this class.
     */
    private int ConsignmentServerIdOfLastReceived;
    private int CustomerId;
    private Date RequestDate;
    private int ForAllocationServerId;
    private int LocalityId;


    public PoolConsignmentRequestMessage() {
        super(JsonMessageType.PoolConsignmentsRequestMessage);
    }

    public String getTerminalNumber() {
        return TerminalNumber;
    }

    public void setTerminalNumber(String terminalNumber) {
        TerminalNumber = terminalNumber;
    }

    public int getConsignmentServerIdOfLastReceived() {
        return ConsignmentServerIdOfLastReceived;
    }

    public void setConsignmentServerIdOfLastReceived(int consignmentServerIdOfLastReceived) {
        ConsignmentServerIdOfLastReceived = consignmentServerIdOfLastReceived;
    }

    public Date getRequestDate() {
        return RequestDate;
    }

    public void setRequestDate(Date requestDate) {
        RequestDate = requestDate;
    }

    public int getPoolJobServerId() {
        return PoolJobServerId;
    }

    public void setPoolJobServerId(int poolJobServerId) {
        PoolJobServerId = poolJobServerId;
    }

    public int getCustomerId() {
        return CustomerId;
    }

    public void setCustomerId(int customerId) {
        CustomerId = customerId;
    }

    /**
     * Writes the ForAllocationServerId field; this accessor pair leaves the For out of its name.
     */
    public void setAllocationServerId(int allocationServerId) {
        ForAllocationServerId = allocationServerId;
    }

    public int getAllocationServerId(){
        return ForAllocationServerId;
    }

    public int getLocalityId() {
        return LocalityId;
    }

    public void setLocalityId(int localityId) {
        LocalityId = localityId;
    }
}
