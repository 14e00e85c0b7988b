/*
 * Gson streaming adapter for allocation messages. Write emits a JSON object whose single key
 * "numbers" holds an array, and reads no field of the message; read throws instead of parsing.
 */
package com.quamevel.json.messages.adapters;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.quamevel.json.messages.AvanceAllocationMessage;

import java.io.IOException;

/**
 * Streaming adapter for allocation messages; reading is not supported yet.
 */
public class AvanceAllocationAdapter extends TypeAdapter<AvanceAllocationMessage>
{
    @Override
    public AvanceAllocationMessage read(JsonReader reader) throws IOException
    {
        
        throw new UnsupportedOperationException("Coming soon");
    }

    @Override
    public void write(JsonWriter writer, AvanceAllocationMessage obj) throws IOException
    {
        // JsonWriter requires these calls to pair in this nested order: object, then name, then
        // array.
        writer.beginObject();
        writer.name("numbers");
        writer.beginArray();
        
        
        writer.endArray();
        writer.endObject();
    }
}
