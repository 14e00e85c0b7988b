/*
 * Dispatches a JSON message carried inside an XML envelope node to the handler registered for its
 * message type. The JSON is read from the node's required "message" value and parsed once as a
 * base JsonMessage to learn its type. The raw JSON string, not the parsed object, is then passed
 * on.
 */
package com.quamevel.envoy.avance;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.quamevel.envoy.formats.EnvoyEnvelope;
import com.quamevel.envoy.json.handlers.IEnvoyMessageHandler;
import com.quamevel.envoy.storage.EnvoyEnvelopedMessageHandler;
import com.quamevel.json.messages.JsonMessage;
import com.quamevel.json.messages.JsonMessageType;

import java.util.HashMap;

import org.w3c.dom.Node;

public class AvanceJsonMessageHandler implements EnvoyEnvelopedMessageHandler {
    private final String _logTag = "Json Message Handler";
    private final HashMap<JsonMessageType, IEnvoyMessageHandler> _handlers = new HashMap<JsonMessageType, IEnvoyMessageHandler>();

    @Override
    public void handleMessage(Node innerNode, EnvoyEnvelope envoyEnvelope, SQLiteDatabase db) {
        Log.d(_logTag, "Node : " + innerNode.getTextContent());
        // getRequiredString is named as required, so a node without "message" is not expected to
        // reach the dispatch below.
        String json = new XmlCursor(innerNode).getRequiredString("message");
        JsonMessage baseMessage = JsonMessage.from(json, JsonMessage.class);
        JsonMessageType jsonMessageType = baseMessage.getMessageType();

        // A message type with no registered handler is dropped without logging or error.
        if (_handlers.containsKey(jsonMessageType)) {
            IEnvoyMessageHandler envoyMessageHandler = _handlers.get(jsonMessageType);
            envoyMessageHandler.handleMessage(json, envoyEnvelope, db);
        }
    }

    /**
     * Keys the handler by the type it reports. Adding a second handler for the same type replaces
     * the first.
     */
    public void add(IEnvoyMessageHandler handler) {
        _handlers.put(handler.getMessageType(), handler);
    }
}
