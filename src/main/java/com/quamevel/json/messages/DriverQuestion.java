/*
 * Carries one question for a driver as a JsonMessage with type number 118; Options and Answer are
 * string lists, and nothing here checks Answer against Options or AllowMultiSelection.
 */
package com.quamevel.json.messages;

import java.util.List;

public class DriverQuestion extends JsonMessage 
{
    public int Ordinal;
    public String Text;
    public String DefaultText;
    public String Guid;
    public int QuestionType;
    public List<String> Options;
    public boolean AllowMultiSelection;
    public List<String> Answer;
    
    public DriverQuestion()
    {
        super(JsonMessageType.DriverQuestion);
    }
}
