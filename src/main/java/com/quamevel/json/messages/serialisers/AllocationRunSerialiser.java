/*
 * Gson serializer that reduces an allocation run message to a JSON object carrying only its id
 * under the key "Id"; the type and context arguments are not consulted.
 */
package com.quamevel.json.messages.serialisers;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.quamevel.json.messages.AllocationRunMessage;

import java.lang.reflect.Type;

public class AllocationRunSerialiser implements JsonSerializer<AllocationRunMessage>
{
    public final static String _logTag = "JSONSerializer";

    @Override
    public JsonElement serialize(AllocationRunMessage allocationRun, Type typeOfSrc, JsonSerializationContext context)
    {
        JsonObject run = new JsonObject();

        // Gson's addProperty stores a null id as JSON null.
        run.addProperty("Id", allocationRun.getId());

        return run;
    }
}
