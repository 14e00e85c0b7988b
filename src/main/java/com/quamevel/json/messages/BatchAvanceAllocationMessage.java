/*
 * Wraps a list of AvanceAllocationMessage objects in one JsonMessage; AllocationMessages is null
 * until assigned.
 */
package com.quamevel.json.messages;

import java.util.List;

public class BatchAvanceAllocationMessage extends JsonMessage {
    public List<AvanceAllocationMessage> AllocationMessages;

    public BatchAvanceAllocationMessage() {
        super(JsonMessageType.BatchAvanceAllocationMessage);
    }
}
