/*
 * Describes one job event as a JsonMessage with type number 42: driver, run, locality, start and
 * depot arrival times, and route durations.
 */
package com.quamevel.json.messages;

import java.util.Date;

public class JobEventMessage extends JsonMessage
{
    public String DriverName;
    public String ExceptionNote;
    public String CurrentRun;

    /**
     * TypeEnum is this message's own number and is separate from the MessageTypeEnum that the base
     * class writes.
     */
    public int TypeEnum;
    
    public int ClientId;

    public int get_clientId() 
    {
        return ClientId;
    }

    public void set_clientId(int clientId) 
    {
        ClientId = clientId;
    }
    
    /**
     * This field is private with underscore-style accessors, yet Gson still writes it under the
     * key LocalityLongitude; LocalityLatitude and StartingJobTime work the same way.
     */
    private double LocalityLongitude;

    public double get_localityLongitude() 
    {
        return LocalityLongitude;
    }

    public void set_localityLongitude(double localityLongitude) 
    {
        LocalityLongitude = localityLongitude;
    }
    
    private double LocalityLatitude;

    public double get_localityLatitude() 
    {
        return LocalityLatitude;
    }

    public void set_localityLatitude(double localityLatitude) 
    {
        LocalityLatitude = localityLatitude;
    }
    
    public Date DepotArrivalTime;
    
    private Date StartingJobTime;

    public Date get_startingJobTime() 
    {
        return StartingJobTime;
    }

    public void set_startingJobTime(Date startingJobTime) 
    {
        StartingJobTime = startingJobTime;
    }
    
    public JobEventMessage()
    {
        super(JsonMessageType.JobEventMessage);
    }
    
    public boolean NotificationRequired;
    /**
     * Both route durations are whole minutes; nothing here compares them.
     */
    public int RouteDurationInMinutes;
    public boolean RequiresTask;
    public int AllowableRouteDurationInMinutes;
}
