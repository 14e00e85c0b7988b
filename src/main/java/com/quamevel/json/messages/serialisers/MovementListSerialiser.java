/*
 * Gson serializer that turns a list of movement messages into a JSON array, with one element per
 * message in list order. Each element is produced by the message's own serialise method rather
 * than through the context.
 */
package com.quamevel.json.messages.serialisers;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.quamevel.json.messages.AvanceMovementMessage;

import java.lang.reflect.Type;
import java.util.List;

public class MovementListSerialiser implements JsonSerializer<List<AvanceMovementMessage>>
{
    public final static String _logTag = "JSONSerializer";

    @Override
    public JsonElement serialize(List<AvanceMovementMessage> movList, Type typeOfSrc, JsonSerializationContext context)
    {
        JsonArray list = new JsonArray();

        // An empty list yields an empty array.
        for (AvanceMovementMessage movement : movList)
        {
            list.add(movement.serialise());
        }

        return list;
    }
}
