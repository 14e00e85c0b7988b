/*
 * Receives server availability responses relayed from targeted messages.
 */
package com.quamevel.heracles;

import com.quamevel.heracles.targetedmessages.json.AvailabilityResponseMessage;

public interface IHeraclesAvailabilityResponseListener {
    void handleAvailabilityResponse(AvailabilityResponseMessage response);
}
