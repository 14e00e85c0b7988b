/*
 * Base for these message classes. Each subclass's no-argument constructor passes its
 * JsonMessageType, which sets a transient type and the numeric MessageTypeEnum that goes into the
 * JSON. serialise writes an instance with a Gson held by each object, and from parses JSON into a
 * given class with a new Gson built the same way. When parsing, Gson runs the subclass's
 * no-argument constructor, so the transient type comes from the class, while MessageTypeEnum may
 * be overwritten by the number in the JSON.
 */
package com.quamevel.json.messages;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Date;

public class JsonMessage implements IJsonMessage
{
    /**
     * Transient, so Gson skips it in both directions; the initializer runs only when a constructor
     * runs.
     */
    private transient Gson gson = new GsonBuilder()
                                        .registerTypeAdapter(Date.class, new DateDeserializer())
                                        .registerTypeAdapter(Date.class, new DateSerializer())
                                        .setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS")
                                        .create();
    public String serialise()
    {
        return gson.toJson(this);
    }
    
    /**
     * Written to JSON under the key MessageTypeEnum; 0 maps to JsonMessageType.Unknown.
     */
    private int MessageTypeEnum = 0;
    private transient JsonMessageType _messageType;
   
    public JsonMessage(JsonMessageType type)
    {
        _messageType = type;
        MessageTypeEnum = type.getValue();
    }
    
    /**
     * Fallback for instances created without a constructor call; the stored number is the type's
     * value.
     */
    public JsonMessageType getMessageType()
    {
        if (_messageType == null)
        {
            // The loop has no break, so the last match wins; the current numbers are unique, and
            // an unknown number such as 70 leaves the result null.
            for (JsonMessageType type : JsonMessageType.values())
            {
                if (type.getValue() == MessageTypeEnum)
                    _messageType = type;
            }
        }
    
        return _messageType;
    }
    
    /**
     * Reads the constructor's type when one was set, so a value parsed from JSON does not change
     * it; otherwise the stored number is returned.
     */
    @Override
    public int getMessageTypeEnum()
    {
        return _messageType != null ? _messageType.getValue() : MessageTypeEnum;
    }

    private String NetworkKey;
    public String getNetworkKey()
    {
        return NetworkKey;
    }
    public void setNetworkKey(String value)
    {
        NetworkKey = value;
    }
    
   public static <T> T from(String json, Class<T> classOfT)
   {       
       Gson g = new GsonBuilder()
                    .registerTypeAdapter(Date.class, new DateDeserializer())
                    .registerTypeAdapter(Date.class, new DateSerializer())
                    .setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS")
                    .create();
       T msg = g.fromJson(json, classOfT);
       return msg;
   }
}
