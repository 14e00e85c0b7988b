/*
 * Carries one load notification as a JsonMessage with type number 104: its items, times, expected
 * weight and item counts.
 */
package com.quamevel.json.messages;

import java.util.Date;
import java.util.List;

public class LoadNotification extends JsonMessage 
{
    public int ClientId;
    public int ServerId;
    public List<LoadNotificationItem> Items;
    public Date Time;
    public Date CreatedAt;
    /**
     * Gson matches keys case-sensitively, so isOriginalLoadNotification and
     * IsOriginalLoadNotification are two separate keys and values; setting one leaves the other
     * false.
     */
    public boolean isOriginalLoadNotification;
    public double ExpectedWeight;
    /**
     * ExpectedItems is not compared with Items here, whatever IgnoreExpectedItems holds.
     */
    public int ExpectedItems;
    public boolean IgnoreExpectedItems;
    public int UnreadableItems;
    public String TrackingIdentifier;
    public String AllocationCustomerReference;
    public String SubKind;
    public boolean IsOriginalLoadNotification;
    public boolean DriverCreated;

    public int get_clientId() 
    {
        return ClientId;
    }

    public void set_clientId(int clientId) 
    {
        ClientId = clientId;
    }

    public int get_serverId() 
    {
        return ServerId;
    }

    public void set_serverId(int serverId) 
    {
        ServerId = serverId;
    }
    
    public LoadNotification()
    {
        super(JsonMessageType.LoadNotification);
    }
}
