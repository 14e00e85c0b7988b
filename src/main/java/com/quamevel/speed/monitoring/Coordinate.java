/*
 * Holds a latitude and longitude pair, tagged with the Coordinate JSON message type.
 */
package com.quamevel.speed.monitoring;

import com.quamevel.json.messages.JsonMessage;
import com.quamevel.json.messages.JsonMessageType;

public class Coordinate extends JsonMessage {
    public double latitude;
    public double longitude;

    public Coordinate(){
        super(JsonMessageType.Coordinate);
    }
}
