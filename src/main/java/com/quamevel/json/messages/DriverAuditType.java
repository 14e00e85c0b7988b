/*
 * Maps the two audit types to 0 and 1; setValue changes the number on the shared constant for
 * every user.
 */
package com.quamevel.json.messages;

public enum DriverAuditType 
{   Fatigue(0),
    Speed(1);

    private DriverAuditType(int value)
    {
        setValue(value);
    }
    
    private int value;

    public int getValue() 
    {
        return value;
    }

    public void setValue(int value) 
    {
        this.value = value;
    }
}
