/*
 * Writes each Date with milliseconds and no zone suffix, fixed to UTC and the US locale so the
 * text does not depend on the device's settings. DateDeserializer reads this form back through its
 * third pattern.
 */
package com.quamevel.json.messages;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Writes the messages' dates in the format JsonMessage declares, in UTC.
 */
public class DateSerializer implements JsonSerializer<Date> {
    /**
     * DateDeserializer builds two of its patterns from this constant, so changing it changes what
     * both sides accept.
     */
    static final String FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS";

    @Override
    public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
        SimpleDateFormat format = new SimpleDateFormat(FORMAT, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return new JsonPrimitive(format.format(src));
    }
}
