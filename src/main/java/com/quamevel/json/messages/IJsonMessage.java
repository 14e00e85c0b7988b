/*
 * Declares the numeric message type that every JsonMessage reports.
 */
package com.quamevel.json.messages;

public interface IJsonMessage 
{  
    public int getMessageTypeEnum();    
}
