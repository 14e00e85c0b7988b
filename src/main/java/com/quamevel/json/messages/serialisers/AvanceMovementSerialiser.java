/*
 * Gson serializer that writes a movement message as a JSON object holding a single property,
 * "ServerId", taken from the message's public field; the type and context arguments are unused.
 */
package com.quamevel.json.messages.serialisers;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.quamevel.json.messages.AvanceMovementMessage;

import java.lang.reflect.Type;

public class AvanceMovementSerialiser implements JsonSerializer<AvanceMovementMessage>
{
    public final static String _logTag = "JSONSerializer";

    @Override
    public JsonElement serialize(AvanceMovementMessage movement, Type typeOfSrc, JsonSerializationContext context)
    {
        // Stripped down version of the movement: only the server id is written
        JsonObject move = new JsonObject();
        // A null ServerId becomes JSON null.
        move.addProperty("ServerId", movement.ServerId);
        return move;
    }
}
