/*
 * Parses a message date by trying four patterns and keeping the first that consumes the whole
 * text. Each attempt builds a new strict formatter, so no formatter state is shared between calls
 * or threads.
 */
package com.quamevel.json.messages;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Reads the messages' dates: the format JsonMessage declares, with or without milliseconds, taken as UTC unless a
 * "Z" or an offset follows.
 */
public class DateDeserializer implements JsonDeserializer<Date> {
    private static final String[] FORMATS = {
            DateSerializer.FORMAT + "XXX", "yyyy-MM-dd'T'HH:mm:ssXXX", DateSerializer.FORMAT, "yyyy-MM-dd'T'HH:mm:ss"
    };

    @Override
    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        String text = json.getAsString();
        for (String pattern : FORMATS) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            // Strict parsing rejects out-of-range fields such as month 13 instead of rolling them
            // into the next year.
            format.setLenient(false);
            ParsePosition position = new ParsePosition(0);
            Date date = format.parse(text, position);
            // parse with a ParsePosition accepts a matching prefix, so the index check is what
            // rejects leftovers: text with milliseconds tried against the pattern without them
            // stops four characters short and falls through.
            if (date != null && position.getIndex() == text.length()) {
                return date;
            }
        }
        // Gson passes this exception on to whoever called fromJson.
        throw new JsonParseException("Unparseable date: " + text);
    }
}
