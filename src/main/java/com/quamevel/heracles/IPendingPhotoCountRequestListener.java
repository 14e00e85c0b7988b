/*
 * Asked for the pending photo count, with the destination to reply to.
 */
package com.quamevel.heracles;

import com.quamevel.heracles.messages.MessageDestination;

public interface IPendingPhotoCountRequestListener {
    void handlePendingPhotoCountRequest(MessageDestination destination);
}
