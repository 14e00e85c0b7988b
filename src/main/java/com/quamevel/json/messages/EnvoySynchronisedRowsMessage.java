/*
 * Carries a text message and a list of synchronised rows as a JsonMessage with type number 2; Rows
 * stays null when the incoming JSON has no Rows key.
 */
package com.quamevel.json.messages;

import java.util.List;

public class EnvoySynchronisedRowsMessage extends JsonMessage 
{
    public String Message;
    public List<EnvoySynchronisedRow> Rows;

    public EnvoySynchronisedRowsMessage()
    {
        super(JsonMessageType.EnvoySynchronisedRowsMessage);
    }
    
    public String get_message() 
    {
        return Message;
    }

    public void set_message(String message) 
    {
        Message = message;
    }
}
