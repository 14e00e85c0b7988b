/*
 * Records one driver audit event as a JsonMessage with type number 115: ids, type numbers with
 * their descriptions, timestamps and optional speeding or break-warning details.
 */
package com.quamevel.json.messages;

import com.quamevel.utilities.DateTime;

import java.util.Date;

public class DriverAuditMessage extends JsonMessage 
{
    public int Id;
    public boolean Active;
    public String Data;
    public int Type;
    public String TypeDescription;
    public int SubType;
    public String SubTypeDescription;
    public String DriverCode;
    public String DriverName;
    public int DriverId;
    public boolean DriverAcknowledged;
    /**
     * DriverAcknowledgedAt, OccurredAtDateTime and NotificationGivenAt use the project's DateTime
     * type, so the Date adapters in JsonMessage, which match Date exactly, do not handle them;
     * AuditEventTime does go through them.
     */
    public DateTime DriverAcknowledgedAt;
    public boolean DriverIgnoredWarnings;
    public SpeedingViolation SpeedingViolation;
    public DriverBreakWarning BreakWarning;
    public DateTime OccurredAtDateTime;
    public DateTime NotificationGivenAt;
    public int SessionId;
    public boolean AuditMessageSent;
    public Date AuditEventTime;
    
    public DriverAuditMessage()
    {
        super(JsonMessageType.DriverAuditMessage);
    }
}
