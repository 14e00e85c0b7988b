/*
 * Reports one allocation's progress along its journey as a JsonMessage with type number 65:
 * distances, a percentage, a recorded time, the current position and a duration.
 */
package com.quamevel.json.messages;

import java.util.Date;

public class JourneyUpdateMessage extends JsonMessage 
{
    public int AllocationId;
    /**
     * DistanceToDestination, DistanceFromSource, RecordedAt and PercentageBetweenDelivery have
     * setters but no getters; in this class their values come out only through serialise, where
     * Gson writes private fields by name.
     */
    private int DistanceToDestination;

    public void setDistanceToDestination(int distanceToDestination) {
        DistanceToDestination = distanceToDestination;
    }
    private int DistanceFromSource;

    public void setDistanceFromSource(int distanceFromSource) {
        DistanceFromSource = distanceFromSource;
    }
    
    private Date RecordedAt;

    public void setRecordedAt(Date recordedAt) {
        RecordedAt = recordedAt;
    }
    private double PercentageBetweenDelivery;
    
    public JourneyUpdateMessage()
    {
        super(JsonMessageType.JourneyUpdateMessage);
    }
    
    /**
     * The position is held in primitive doubles, so an unset coordinate is 0.0.
     */
    private double CurrentLongitude;
    public double getCurrentLongitude()
    {
        return this.CurrentLongitude;
    }
    public void setCurrentLongitude(double value)
    {
        this.CurrentLongitude = value;
    }

    private double CurrentLatitude;
    
    public double getCurrentLatitude()
    {
        return this.CurrentLatitude;
    }
    public void setCurrentLatitude(double value)
    {
        this.CurrentLatitude = value;
    }
    
    public void setPercentageBetweenDelivery(double percentage)
    {
        this.PercentageBetweenDelivery = percentage;
    }
    
    /**
     * Unlike the distances, DurationToDestination has both a setter and a getter.
     */
    private int DurationToDestination;
    public void setDurationToDestination(int value)
    {
        DurationToDestination = value;
    }
    public int getDurationToDestination()
    {
        return DurationToDestination;
    }
}
