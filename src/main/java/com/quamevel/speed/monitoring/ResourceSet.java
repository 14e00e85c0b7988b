/*
 * One resource set within a snap reply. fetchResources returns the list itself, or null when it is
 * null or empty, and the response's flattening skips such sets.
 */
package com.quamevel.speed.monitoring;

import com.quamevel.json.messages.JsonMessage;
import com.quamevel.json.messages.JsonMessageType;

import java.util.List;

public class ResourceSet extends JsonMessage {
    public int estimatedTotal;
    public List<Resource> resources;

    public ResourceSet(){
        super(JsonMessageType.ResourceSet);
    }

    public List<Resource> fetchResources(){
        if (resources == null || resources.size() == 0){
            return null;
        }

        return this.resources;
    }
}
