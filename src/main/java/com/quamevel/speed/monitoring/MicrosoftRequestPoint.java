/*
 * One input position for a snap request. The two-argument constructor takes latitude first, then
 * longitude, even though the fields are declared in the opposite order.
 */
package com.quamevel.speed.monitoring;

import com.quamevel.json.messages.JsonMessage;
import com.quamevel.json.messages.JsonMessageType;

public class MicrosoftRequestPoint extends JsonMessage {
    public double longitude;
    public double latitude;

    public MicrosoftRequestPoint() {
        super(JsonMessageType.MicrosoftRequestPoint);
    }

    public MicrosoftRequestPoint(double lat, double lon) {
        super(JsonMessageType.MicrosoftRequestPoint);

        longitude = lon;
        latitude = lat;
    }
}
