/*
 * Holds one ordinal and tracking identifier pair, itself tagged with the OrderingNotificationItem
 * message type.
 */
package com.quamevel.json.messages;

public class OrderingNotificationItem extends JsonMessage {

    public int Ordinal;
    public String TrackingIdentifier;

    public OrderingNotificationItem() {
        super(JsonMessageType.OrderingNotificationItem);
    }
}
