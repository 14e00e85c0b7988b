/*
 * A response resource holding snapped points. fetchSnappedPoints returns null for both a null and
 * an empty list, so callers test only for null.
 */
package com.quamevel.speed.monitoring;

import com.quamevel.json.messages.JsonMessage;
import com.quamevel.json.messages.JsonMessageType;

import java.util.Collection;
import java.util.List;

public class Resource extends JsonMessage {
    public List<SnappedPoint> snappedPoints;

    public Resource(){
        super(JsonMessageType.Resource);
    }

    public Collection<? extends SnappedPoint> fetchSnappedPoints() {
        if (snappedPoints == null || snappedPoints.size() == 0){
            return null;
        }
        return this.snappedPoints;
    }
}
