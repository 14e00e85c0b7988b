/*
 * Carries an allowed wait time in minutes, the moment it was exceeded, and customer, CTO, driver,
 * waypoint, description and CommaSeperatedAWBs details.
 */
package com.quamevel.json.messages;

import java.util.Date;

public class WaitTimeNotification extends JsonMessage {

    public int AllowedWaitTimeInMinutes;
    public int CustomerId;
    public String CTO;
    public String DriverName;
    public String DriverCode;
    public Date WaitTimeExceededAt;
    public int CTOWaypointServerId;
    public String Description;
    public String CustomerName;
    public String CommaSeperatedAWBs;

    public WaitTimeNotification() {
        super(JsonMessageType.ConsignmentNotification);
    }
}
