/*
 * Gson serializer that flattens an allocation message into one JSON object of primitive
 * properties, one per message value, with nothing nested and neither the type nor the context
 * used. The key strings are fixed here, so the output names are set by these lines rather than by
 * the message's member names.
 */
package com.quamevel.json.messages.serialisers;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.quamevel.json.messages.AvanceAllocationMessage;

import java.lang.reflect.Type;

public class AvanceAllocationMessageSerialser implements JsonSerializer<AvanceAllocationMessage>
{
    public final static String _logTag = "JSONSerializer";

    @Override
    public JsonElement serialize(AvanceAllocationMessage message, Type typeOfSrc, JsonSerializationContext context)
    {
        // JsonObject keeps insertion order, so properties appear in the output in the order they
        // are added below.
        JsonObject alloc = new JsonObject();

        // addProperty takes only strings, numbers, booleans or characters. A null value is stored
        // as JSON null rather than dropped, so every key below appears in each output.
        alloc.addProperty("RemoteId", message.get_remoteId());
        alloc.addProperty("CreatorId", message.get_creatorId());
        alloc.addProperty("RemoteJobId", message.get_remoteJobId());
        alloc.addProperty("CustomerId", message.get_customerId());
        alloc.addProperty("AllocationStateEnum", message.get_allocationStateEnum());
        alloc.addProperty("PriorityLevelEnum", message.getPriorityLevelEnum());
        // Some values from here on are read straight off public fields instead of through getters,
        // so making those fields private would stop these lines compiling.
        alloc.addProperty("MovementsOrdered", message.MovementsOrdered);
        alloc.addProperty("RunDurationInSeconds", message.RunDurationInSeconds);
        alloc.addProperty("CanSendPoolRequests", message.CanSendPoolRequests);
        alloc.addProperty("AllocationPreviousId", message.getAllocationPreviousId());
        alloc.addProperty("AllowableRunDurationInMinutes", message.AllowableRunDurationInMinutes);
        alloc.addProperty("RequireAssetDrop", message.getRequireAssetDrop());
        alloc.addProperty("IsTurnAround", message.isTurnAround());
        alloc.addProperty("RemoteJobNumber", message.get_remoteJobNumber());
        alloc.addProperty("JobOrderNumber", message.JobOrderNumber);
        alloc.addProperty("CachedCustomerDescription", message.get_cachedCustomerDescription());
        alloc.addProperty("CachedReference", message.get_cachedReference());
        alloc.addProperty("CachedCustomerReference", message.get_cachedCustomerReference());
        alloc.addProperty("CachedServiceDescription", message.get_cachedServiceDescription());
        alloc.addProperty("CustomerCode", message.CustomerCode);
        alloc.addProperty("TruckType", message.TruckType);
        alloc.addProperty("MaterialQty", message.MaterialQty);
        alloc.addProperty("MaterialUnits", message.MaterialUnits);
        alloc.addProperty("MaterialDescription", message.MaterialDescription);
        alloc.addProperty("AllocationType", message.AllocationType);
        alloc.addProperty("ResponseMessage", message.ResponseMessage);
        alloc.addProperty("SAIDeliveryTicketEntered", message.SAIDeliveryTicketEntered);
        alloc.addProperty("SAITicket", message.SAITicket);
        alloc.addProperty("DeliveryTimeInt", message.get_deliveryTimeInt());
        alloc.addProperty("HasGoogleETDs", message.HasGoogleETDs);
        alloc.addProperty("CurrentSelectedRun", message.CurrentSelectedRun);
        alloc.addProperty("TotalExportLoadedWeight", message.TotalExportLoadedWeight);
        alloc.addProperty("DeliveryWaitTimeWarningSent", message.DeliveryWaitTimeWarningSent);
        alloc.addProperty("PickupWaitTimeWarningSent", message.PickupWaitTimeWarningSent);

        // Gson writes this returned tree in place of the message wherever this serializer is
        // registered for the message type.
        return alloc;
    }
}
