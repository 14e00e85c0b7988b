/*
 * Records one speeding event: where it happened, the speed limit, the recorded speed and when it
 * occurred.
 */
package com.quamevel.json.messages;

import java.util.Date;

public class SpeedLimitViolation extends JsonMessage {

    public AvanceWaypointTransferMessage SpeedEventLocation;
    public double SpeedLimit;
    public double RecordedSpeed;
    public Date OccurredAt;

    public SpeedLimitViolation() {
        super(JsonMessageType.SpeedLimitViolation);
    }
}
