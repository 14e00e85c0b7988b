package com.quamevel.heracles.targetedmessages.json;

/**
 * Gives information on the state of a pending file transfer.
 */
public class AvailabilityResponseMessage extends TaggedMessage {
    /**
     * Boxed, so a missing key stays null rather than becoming 0.
     */
    public Integer NextExpectedChunk;

    public AvailabilityResponseMessage() {
        super("availability-response");
    }
}
