/*
 * Request body that FetchSpeedLimitTask serializes with Gson. That task overwrites the speed-limit
 * flags, speed unit and travel mode, so the points list is the part the caller supplies.
 */
package com.quamevel.speed.monitoring;

import com.quamevel.json.messages.JsonMessage;
import com.quamevel.json.messages.JsonMessageType;

import java.util.List;

public class MicrosoftSnappedPointRequest extends JsonMessage {
    public List<MicrosoftRequestPoint> points;
    public boolean includeSpeedLimit;
    public boolean includeTruckSpeedLimit;
    public String speedUnit;
    public String travelMode;

    public MicrosoftSnappedPointRequest(){
        super(JsonMessageType.MicrosoftSnappedPointRequest);
    }
}
