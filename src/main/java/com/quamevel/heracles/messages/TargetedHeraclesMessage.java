/*
 * Envelope that routes a payload string from a source to a destination.
 */
package com.quamevel.heracles.messages;

public class TargetedHeraclesMessage extends HeraclesMessage {
    public MessageDestination Source;
    public MessageDestination Destination;
    public String Payload;
}
