/*
 * Carries the code and name a session is allocated to, and its allowed wait in minutes.
 */
package com.quamevel.json.messages;

public class SessionActualisationMessage extends JsonMessage {

    public String AllocatedToTargetCode;
    public String AllocatedToTargetName;
    public int AllowedWaitTimeInMinutes;

    public SessionActualisationMessage() {
        super(JsonMessageType.SessionActualisationMessage);
    }
}
