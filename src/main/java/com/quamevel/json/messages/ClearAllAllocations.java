/*
 * Message carrying a TargetId string and a SentAt date. Both fields are public, start null and are
 * only read and written by the accessors.
 */
package com.quamevel.json.messages;

import java.util.Date;

public class ClearAllAllocations extends JsonMessage {

    public String TargetId;
    public Date SentAt;

    public ClearAllAllocations() {
        super(JsonMessageType.ClearAllAllocations);
    }

    public String getTargetId() {
        return TargetId;
    }

    public void setTargetId(String targetId) {
        this.TargetId = targetId;
    }

    public Date getSentAt() {
        return SentAt;
    }

    public void setSentAt(Date sentAt) {
        this.SentAt = sentAt;
    }
}
