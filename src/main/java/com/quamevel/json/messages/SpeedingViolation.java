/*
 * Groups single SpeedLimitViolation entries together with a speed-limit threshold and an
 * occurrence-count threshold.
 */
package com.quamevel.json.messages;

import java.util.List;

public class SpeedingViolation extends JsonMessage {

    public List<SpeedLimitViolation> SpeedLimitViolations;
    public double SpeedLimitThreshold;
    public int OccuranceThreshold;

    public SpeedingViolation() {
        super(JsonMessageType.SpeedingViolation);
    }
}
