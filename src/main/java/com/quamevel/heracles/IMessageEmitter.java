/*
 * Sends payloads to the server identity, a named identity or a full destination, or emits raw
 * socket events.
 */
package com.quamevel.heracles;

import com.quamevel.heracles.messages.MessageDestination;

public interface IMessageEmitter {
    void sendMessageToAvance(String payload);
    void sendMessageTo(String identity, String payload);
    void sendMessage(MessageDestination destination, String payload);
    void emit(String event, Object... args);

}
