/*
 * Wraps a list of driver audit messages in one JsonMessage with type number 121.
 */
package com.quamevel.json.messages;

import java.util.List;

public class DriverTranscriptMessage extends JsonMessage 
{
    public List<DriverAuditMessage> DriverAuditMessages;
    
    public DriverTranscriptMessage()
    {
        super(JsonMessageType.DriverTranscriptMessage);
    }
}
