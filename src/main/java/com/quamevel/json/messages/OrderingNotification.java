/*
 * Pairs a time with a list of ordering items, tagged with the OrderingNotification message type.
 */
package com.quamevel.json.messages;

import java.util.Date;
import java.util.List;

public class OrderingNotification extends JsonMessage {

    public Date Time;
    public List<OrderingNotificationItem> Items;

    public OrderingNotification() {
        super(JsonMessageType.OrderingNotification);
    }
}
