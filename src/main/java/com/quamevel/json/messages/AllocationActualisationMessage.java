/*
 * JSON message tagged AllocationActualisationMessage that holds a server id, a version tag and a
 * list of AvanceMovementMessage entries. Each public field also has a get_/set_ pair that reads or
 * writes it directly, with no checks.
 */
package com.quamevel.json.messages;

import java.util.List;

public class AllocationActualisationMessage extends JsonMessage
{
    public AllocationActualisationMessage() {
        super(JsonMessageType.AllocationActualisationMessage);
    }

    public int ServerId;
    public String VersionKindTag;
    public List<AvanceMovementMessage> MovementMessages;

    public int get_serverId() {
        return ServerId;
    }

    public void set_serverId(int value) {
        ServerId = value;
    }

    public String get_versionKindTag() {
        return VersionKindTag;
    }

    public void set_versionKindTag(String value) {
        VersionKindTag = value;
    }

    public List<AvanceMovementMessage> get_movementMessages() {
        return MovementMessages;
    }

    public void set_movementMessages(List<AvanceMovementMessage> value) {
        MovementMessages = value;
    }
}
