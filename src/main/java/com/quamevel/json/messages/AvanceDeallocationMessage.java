/*
 * Carries a single server id as a JSON message tagged AvanceDeallocationMessage; the id stays 0
 * until set.
 */
package com.quamevel.json.messages;

public class AvanceDeallocationMessage extends JsonMessage {
    public int ServerId;

    public int get_serverId() {
        return ServerId;
    }

    public void set_serverId(int _serverId) {
        this.ServerId = _serverId;
    }

    public AvanceDeallocationMessage() {
        super(JsonMessageType.AvanceDeallocationMessage);
    }
}
