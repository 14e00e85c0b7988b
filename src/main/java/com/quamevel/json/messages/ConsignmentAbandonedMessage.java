/*
 * Reports an abandoned consignment as a JsonMessage with client and server ids, an int reason code
 * and a detail tag string, all handled by plain accessors.
 */
package com.quamevel.json.messages;

public class ConsignmentAbandonedMessage extends JsonMessage {
    public int ClientId;
    public int ServerId;
    /**
     * The reason is kept as a raw int with no mapping or check here, so any value is accepted; it
     * defaults to 0.
     */
    private int AbandonmentReasonEnum;
    private String AbandonmentReasonDetailTag;

    public ConsignmentAbandonedMessage() {
        super(JsonMessageType.ConsignmentAbandonedMessage);
    }
    public int get_clientId() {
        return ClientId;
    }

    public void set_clientId(int value) {
        ClientId = value;
    }

    public int get_serverId() {
        return ServerId;
    }

    public void set_serverId(int value) {
        ServerId = value;
    }

    public int get_abandonmentReasonEnum() {
        return AbandonmentReasonEnum;
    }

    public void set_abandonmentReasonEnum(int value) {
        AbandonmentReasonEnum = value;
    }

    public String get_abandonmentReasonDetailTag() {
        return AbandonmentReasonDetailTag;
    }

    public void set_abandonmentReasonDetailTag(String value) {
        AbandonmentReasonDetailTag = value;
    }
}
