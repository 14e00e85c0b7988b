/*
 * Carries one key/value string pair as a JSON message tagged with the AvanceAnnotation type,
 * exposed both as public fields and through accessors.
 */
package com.quamevel.json.messages;

public class AvanceAnnotation extends JsonMessage {

    public String Key;
    public String Value;



    public String get_key() {
        return Key;
    }

    public void set_key(String _key) {
        this.Key = _key;
    }

    public String get_value() {
        return Value;
    }

    public void set_value(String _value) {
        this.Value = _value;
    }

    public AvanceAnnotation() {
        super(JsonMessageType.AvanceAnnotation);
    }
}
