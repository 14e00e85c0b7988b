/*
 * Carries one chat message with driver, run and registration details as a JsonMessage with type
 * number 1. Gson works on the public fields, so the accessor names, which follow no single
 * pattern, matter only to Java callers.
 */
package com.quamevel.json.messages;

public class EnvoyChatMessage extends JsonMessage 
{
    public String Message;
    public String SourceChatTargetName;
    public String DriverCode;
    public String RunIdentifier;
    public String Registration;
    /**
     * NetworkId belongs to this class and is separate from the NetworkKey that JsonMessage
     * provides; both go into the JSON, and NetworkId has no accessor.
     */
    public String NetworkId;
    /**
     * Held as a String, not a boolean, so the JSON carries it as text.
     */
    public String IsIncidentRelated;
    
    public EnvoyChatMessage()
    {
        super(JsonMessageType.EnvoyChatMessage);
    }
    
    public String get_message() 
    {
        return Message;
    }

    public void set_message(String message) 
    {
        Message = message;
    }      
    
    public String get_sourceChatTargetName() 
    {
        return SourceChatTargetName;
    }

    public void set_sourceChatTargetName(String sourceChatTargetName) 
    {
        SourceChatTargetName = sourceChatTargetName;
    }

    public String getRunIdentifier() 
    {
        return RunIdentifier;
    }

    public void setRunIdentifier(String runIdentifier) 
    {
        RunIdentifier = runIdentifier;
    }

    public String getDriverCode() 
    {
        return DriverCode;
    }

    public void setDriverCode(String driverCode) 
    {
        DriverCode = driverCode;
    }

    /**
     * Writes Registration, which getRegistration reads back.
     */
    public void setRego(String registration) 
    {
        Registration = registration;
    }

    public String getRegistration() 
    {
        return Registration;
    }
    public String getIsIncidentRelated()
   {
       return this.IsIncidentRelated;
   }
   public void setIsIncidentRelated(String value)
   {
       this.IsIncidentRelated = value;
   }       
    
}
