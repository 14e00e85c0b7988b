package com.quamevel.heracles.targetedmessages.json;

/**
 * Allows a client to request data about an incoming file.
 */
public class AvailabilityRequestMessage extends TaggedMessage {
    public String FileName;

    /**
     * The tag is fixed here; Gson serialises it as MessageTag.
     */
    public AvailabilityRequestMessage() {
        super("availability-request");
    }
}
