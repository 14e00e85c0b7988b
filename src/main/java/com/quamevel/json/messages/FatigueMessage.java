/*
 * Reports a driver fatigue event as a JsonMessage with type number 120: driver, description, event
 * locations, and whether a break warning was given or ignored.
 */
package com.quamevel.json.messages;

import java.util.List;

public class FatigueMessage extends JsonMessage 
{
    public String TargetName;
    public String DriverCode;
    public String DriverName;
    public String FatigueDescription;
    public List<AvanceWaypointTransferMessage> FatigueEventLocations;
    public boolean BreakWarningGivenToDriver;
    public boolean BreakWarningIgnored;
    
    public FatigueMessage()
    {
        super(JsonMessageType.FatigueMessage);
    }
}
