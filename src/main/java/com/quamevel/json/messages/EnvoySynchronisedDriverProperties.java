/*
 * Driver properties for a synchronised row, as an id and plain strings.
 */
package com.quamevel.json.messages;

public class EnvoySynchronisedDriverProperties 
{
    public int Id;
    public String Code;
    public String Name;
    public String DriverPassword;
    public String DriverTerminalPassword;
    public String DepotCode;
}
