/*
 * Describes one break warning given to a driver as a JsonMessage with type number 125: its
 * timestamps, and the work and required break periods as whole minutes.
 */
package com.quamevel.json.messages;

import java.util.Date;

public class DriverBreakWarning extends JsonMessage 
{
    public String DriverName;
    public Date OccurredAtDateTime;
    public Date DriverWarnedAt;
    public Date NotificationGivenAt;
    public Date DriverAcknowledgedAt;
    public boolean DriverIgnoredWarnings;
    public Date BreakCommencementHorizon;
    public int WorkPeriodInMinutes;
    public int RequiredBreakPeriodInMinutes;
    public Date LoggedOnAt;
    
    public DriverBreakWarning()
    {
        super(JsonMessageType.DriverBreakWarning);
    }
}
