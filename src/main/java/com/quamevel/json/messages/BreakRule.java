/*
 * Pairs a WorkPeriod with a RequiredBreakPeriod as a JsonMessage. Both are ints that default to 0,
 * and neither is checked nor tied to a unit here.
 */
package com.quamevel.json.messages;

public class BreakRule extends JsonMessage{

    private int WorkPeriod;

    private int RequiredBreakPeriod;

    public BreakRule(){
        super(JsonMessageType.BreakRule);
    }

    public int getWorkPeriod() {
        return WorkPeriod;
    }

    public void setWorkPeriod(int workPeriod) {
        WorkPeriod = workPeriod;
    }

    public int getRequiredBreakPeriod() {
        return RequiredBreakPeriod;
    }

    public void setRequiredBreakPeriod(int requiredBreakPeriod) {
        RequiredBreakPeriod = requiredBreakPeriod;
    }
}
