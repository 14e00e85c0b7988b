/*
 * Wraps a single description string, tagged with the Status message type. The field is also
 * public.
 */
package com.quamevel.json.messages;

public class Status extends JsonMessage {
    public Status() {
        super(JsonMessageType.Status);
    }

    public String get_description() {
        return Description;
    }

    public void set_description(String _description) {
        Description = _description;
    }

    public String Description;
}
