/*
 * JSON message tagged AllocationCreation that describes a new allocation for a customer, together
 * with the work and consignment items created under it. The fields are public, and the accessors
 * only read or write them.
 */
package com.quamevel.json.messages;

import java.util.List;

public class AllocationCreationMessage extends JsonMessage {
    public int get_clientAllocationId() {
        return ClientAllocationId;
    }

    public void set_clientAllocationId(int _clientAllocationId) {
        this.ClientAllocationId = _clientAllocationId;
    }

    public int get_customerId() {
        return CustomerId;
    }

    public void set_customerId(int _customerId) {
        this.CustomerId = _customerId;
    }

    public String get_customerCode() {
        return CustomerCode;
    }

    public void set_customerCode(String _customerCode) {
        this.CustomerCode = _customerCode;
    }

    public List<WorkCreated> get_workCreatedMessages() {
        return WorkCreatedMessages;
    }

    public void set_workCreatedMessages(List<WorkCreated> _workCreatedMessages) {
        this.WorkCreatedMessages = _workCreatedMessages;
    }

    public List<ConsignmentCreated> get_consignmentCreatedMessages() {
        return ConsignmentCreatedMessages;
    }

    public void set_consignmentCreatedMessages(List<ConsignmentCreated> _consignmentCreatedMessages) {
        this.ConsignmentCreatedMessages = _consignmentCreatedMessages;
    }

    public int ClientAllocationId;
    public int CustomerId;
    public String CustomerCode;
    /**
     * AllocationTypeEnum has no accessor pair, so code reaches it only through the field. It is a
     * plain int code, not an enum type.
     */
    public int AllocationTypeEnum;
    public List<WorkCreated> WorkCreatedMessages;
    public List<ConsignmentCreated> ConsignmentCreatedMessages;

    /**
     * The constructor only fixes the message type. Fields start at Java defaults: 0 for the ints
     * and null for the string and the lists.
     */
    public AllocationCreationMessage() {
        super(JsonMessageType.AllocationCreation);
    }
}
