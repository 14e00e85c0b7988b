/*
 * Carries one depot scan as a JsonMessage with type number 101; Gson writes each public field
 * under a JSON key spelled exactly like the field name.
 */
package com.quamevel.json.messages;

import java.util.Date;

public class DepotScanNotification extends JsonMessage 
{
    public int IsLabel;
    public String DepotTag;
    public String TrackingIdentifier;
    public String RawIdentifier;
    public String StatusTag;
    public Date Time;
    public int IsModifiedDepotScan;
    public int DepotScanKindEnum;
    public int Id;
    public DepotScanNotification()
    {
        super(JsonMessageType.DepotScanNotification);
    }
}
