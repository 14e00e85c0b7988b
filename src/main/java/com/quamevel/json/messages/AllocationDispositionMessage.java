/*
 * JSON message tagged AllocationDispositionMessage that pairs a disposition string with the time
 * it applies. Both fields are public and also have get_/set_ accessors.
 */
package com.quamevel.json.messages;

import java.util.Date;

public class AllocationDispositionMessage extends JsonMessage {
    public AllocationDispositionMessage()
    {
        super(JsonMessageType.AllocationDispositionMessage);
    }

    // get set
    public Date MessageAt;

    public Date get_messageAt() {
        return MessageAt;
    }

    public void set_messageAt(Date _messageAt) {
        this.MessageAt = _messageAt;
    }

    public String get_disposition() {
        return Disposition;
    }

    public void set_disposition(String _disposition) {
        this.Disposition = _disposition;
    }

    public String Disposition;
}
