/*
 * One road-snapped position from the reply. currentSpeed is filled afterwards by
 * FetchSpeedLimitTask from the captured speed at index, or set to 0 when that lookup fails.
 */
package com.quamevel.speed.monitoring;

import com.quamevel.json.messages.JsonMessage;
import com.quamevel.json.messages.JsonMessageType;

public class SnappedPoint extends JsonMessage
{
    public Coordinate coordinate;
    public String speedUnit;
    public String name;
    public int speedLimit;
    public int truckSpeedLimit;
    public int index;
    public double currentSpeed;

    public SnappedPoint(){
        super(JsonMessageType.SnappedPoint);
    }
}
