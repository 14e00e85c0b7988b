/*
 * Base class for payloads whose MessageTag tells receivers which type to decode; the empty
 * constructor serves JSON decoding.
 */
package com.quamevel.heracles.targetedmessages.json;

import com.quamevel.heracles.messages.HeraclesMessage;

public class TaggedMessage extends HeraclesMessage {
    public String MessageTag;

    public TaggedMessage() {}

    public TaggedMessage(String messageTag) {
        this.MessageTag = messageTag;
    }
}
