/*
 * Carries one run event as an int enum value, together with run, vendor, description and run name.
 */
package com.quamevel.json.messages;

public class RunEventMessage extends JsonMessage {

    public int RunId;
    public int RunEventEnum;
    public int VendorId;
    public String Description;
    public String RunName;

    public RunEventMessage() {
        super(JsonMessageType.RunEventMessage);
    }
}
