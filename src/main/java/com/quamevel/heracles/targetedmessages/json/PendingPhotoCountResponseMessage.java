/*
 * Reply tagged "pending-photo-count-response" that carries a count; the constructor sets both the
 * tag and the count.
 */
package com.quamevel.heracles.targetedmessages.json;

public class PendingPhotoCountResponseMessage extends TaggedMessage {
    public int PendingPhotoCount;

    public PendingPhotoCountResponseMessage(int pendingPhotoCount) {
        super("pending-photo-count-response");
        this.PendingPhotoCount = pendingPhotoCount;
    }
}
