/*
 * Holds one fatigue event as JSON, tagged as the FatigueEventJsonMessage type.
 * DriverFatigueManager uses AuditId to link dialogs to audit rows and uses the two strings to
 * build the warning text.
 */
package com.quamevel.fatigue.monitoring;

import com.quamevel.json.messages.JsonMessage;
import com.quamevel.json.messages.JsonMessageType;

public class FatigueEventJsonMessage extends JsonMessage {

    public int AuditId;
    public int CurrentSpeed;
    public double AndroidCurrentSpeed;
    public int SpeedLimit;
    public long RemainingTimeInWorkPeriodMillis;
    public String BreakTimeInMinutesString;

    public String EventHorizonTimeString;

    public FatigueEventJsonMessage() {
        super(JsonMessageType.FatigueEventJsonMessage);
    }
}
