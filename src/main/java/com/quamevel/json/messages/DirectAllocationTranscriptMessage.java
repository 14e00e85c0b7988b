/*
 * Gathers everything reported for one direct allocation into a single JsonMessage with type number
 * 100: client and server ids, several lists of notification records and one run information
 * object. Gson reads and writes the public fields directly, so the accessor pairs matter only to
 * Java callers and do not change the JSON. A list missing from incoming JSON stays null, and null
 * fields are left out when writing.
 */
package com.quamevel.json.messages;

import java.util.List;

public class DirectAllocationTranscriptMessage extends JsonMessage 
{
    /**
     * The client and server ids travel side by side; nothing here checks or links them.
     */
    public int ClientAllocationId;
    public int ServerAllocationId;

    public int get_clientAllocationId() {
        return ClientAllocationId;
    }

    public void set_clientAllocationId(int clientAllocationId) {
        ClientAllocationId = clientAllocationId;
    }

    public int get_serverAllocationId() {
        return ServerAllocationId;
    }

    public void set_serverAllocationId(int serverAllocationId) {
        ServerAllocationId = serverAllocationId;
    }

    public List<TransferCreated> TransfersCreated;

    public List<TransferCreated> get_transfersCreated() {
        return TransfersCreated;
    }

    public void set_transfersCreated(List<TransferCreated> transfersCreated) {
        TransfersCreated = transfersCreated;
    }

    public List<ConsignmentAbandonedMessage> ConsignmentAbandonedMessages;

    public List<ConsignmentAbandonedMessage> get_consignmentAbandonedMessages() {
        return ConsignmentAbandonedMessages;
    }

    public void set_consignmentAbandonedMessages(List<ConsignmentAbandonedMessage> consignmentAbandonedMessages) {
        ConsignmentAbandonedMessages = consignmentAbandonedMessages;
    }

    public List<ConsignmentNotificationEvent> ConsignmentNotificationEvents;
    public List<ConsignmentNotificationEvent> getConsignmentNotificationEvents()
    {
        return this.ConsignmentNotificationEvents;
    }

    public void setConsignmentNotificationEvents(List<ConsignmentNotificationEvent> value)
    {
        ConsignmentNotificationEvents = value;
    }
    
    public List<DeliveryNotification> DeliveryNotifications;
    
    public List<LoadNotification> LoadNotifications;
    
    public List<DepotScanNotification> DepotScans;
    
    public List<OrderingNotification> OrderingNotifications;

    public List<AllocationTransferMessage> AllocationTransferMessages;
    public List<RemovedNotification> RemovedNotifications;

    /**
     * The field has the same name as its type; in expressions Java resolves RunInformation to this
     * field, and in declarations to the type.
     */
    public RunInformation RunInformation;
    
    public DirectAllocationTranscriptMessage()
    {
        super(JsonMessageType.DirectAllocationTranscriptMessage);
    }
}
