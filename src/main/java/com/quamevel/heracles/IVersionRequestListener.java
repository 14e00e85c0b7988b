/*
 * Asked for the application version, with the destination to reply to.
 */
package com.quamevel.heracles;

import com.quamevel.heracles.messages.MessageDestination;

public interface IVersionRequestListener {
    void handleVersionRequest(MessageDestination destination);
}
