/*
 * Maps three audit subtypes to 0, 1 and 2; setValue changes the number on the shared constant for
 * every user.
 */
package com.quamevel.json.messages;

public enum DriverAuditSubType 
{
    Ignored(0),
    Acknowledged(1),
    Warning(2);
    
    private DriverAuditSubType(int value)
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
