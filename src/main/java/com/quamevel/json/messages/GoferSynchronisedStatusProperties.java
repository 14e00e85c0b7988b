/*
 * Holds one status definition: its name, kind, kind number and PhotoRequired as an int.
 */
package com.quamevel.json.messages;

public class GoferSynchronisedStatusProperties 
{
    public int Id;
    public String Status;
    public String StatusKind;
    public int StatusKindEnum;
    public int PhotoRequired;
}
