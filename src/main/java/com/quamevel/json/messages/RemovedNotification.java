/*
 * Reports a removal, tagged with the RemovedNotification message type. It carries a reason enum
 * value and tag, times, movement details, and cached customer and internal references.
 */
package com.quamevel.json.messages;

import java.util.Date;
import java.util.List;

public class RemovedNotification extends JsonMessage {

    public int ClientId;
    public int ServerId;
    public int RemovedReasonEnum;
    public String ReasonTag;
    public Date Time;
    public Date CreatedAt;
    public List<AvanceMovementMessage> Details;

    public String CachedCustomerReference;
    public String CachedInternalReference;

    public RemovedNotification() {
        super(JsonMessageType.RemovedNotification);
    }

    /**
     * Only ClientId and ServerId have accessors; the other fields are read and written directly.
     */
    public int get_clientId() {
        return ClientId;
    }

    public void set_clientId(int clientId) {
        this.ClientId = clientId;
    }

    public int get_serverId() {
        return ServerId;
    }

    public void set_serverId(int serverId) {
        this.ServerId = serverId;
    }
}
