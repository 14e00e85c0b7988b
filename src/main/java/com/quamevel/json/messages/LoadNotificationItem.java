/*
 * One item of a load notification, with tracking and raw identifiers and a creation time, as a
 * JsonMessage with type number 103, so each item writes its own type number.
 */
package com.quamevel.json.messages;

import java.util.Date;

public class LoadNotificationItem extends JsonMessage
{
    public int ClientId;
    public String TrackingIdentifier;
    public String RawIdentifier;
    public Date CreatedAt;
    
    public int get_clientId() 
    {
        return ClientId;
    }

    public void set_clientId(int clientId) 
    {
        ClientId = clientId;
    }
        
    public LoadNotificationItem()
    {
        super(JsonMessageType.LoadNotificationItem);
    }
}
