/*
 * Wraps a list of BreakRule entries in a JsonMessage with type number 124; Gson still reads and
 * writes the private Rules field by reflection.
 */
package com.quamevel.json.messages;

import java.util.List;

public class DriverBreakRules extends JsonMessage
{
    private List<BreakRule> Rules;
    
    public DriverBreakRules()
    {
        super(JsonMessageType.DriverBreakRules);
    }

    public List<BreakRule> getRules() {
        return Rules;
    }

    public void setRules(List<BreakRule> rules) {
        Rules = rules;
    }
}
