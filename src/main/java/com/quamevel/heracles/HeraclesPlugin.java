/*
 * Routes socket events to message handlers by event name, and keeps the subscription names to
 * announce after authentication. Each handler is stored under the event it reports handling.
 * handleEvent looks up the event's name, calls that handler and ignores names it does not know.
 */
package com.quamevel.heracles;

import com.quamevel.heracles.message.handlers.HeraclesMessageHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class HeraclesPlugin {
    private Map<String, HeraclesMessageHandler> _handlers;
    private ArrayList<String> _subscriptions;

    public HeraclesPlugin(HeraclesMessageHandler... handlers) {
        _handlers = new HashMap<String, HeraclesMessageHandler>();
        _subscriptions = new ArrayList<>();
        addHandlers(handlers);
    }

    public void addHandlers(HeraclesMessageHandler... handlers) {
        for (HeraclesMessageHandler handler : handlers) {
            // A later handler for the same event name replaces the earlier one.
            _handlers.put(handler.getHandledEvent(), handler);
        }
    }

    public Boolean handlesEvent(SocketIoEvent event) {
        return handlesEvent(event.get_eventName());
    }

    public Boolean handlesEvent(String event) {
        return _handlers.containsKey(event);
    }

    public void handleEvent(SocketIoEvent event) {

        if (handlesEvent(event)) {
            _handlers.get(event.get_eventName()).handleEvent(event);
        }
    }

    public void addSubscription(String newSubscription) {
        // Duplicates are kept, and each one is emitted.
        _subscriptions.add(newSubscription);
    }

    public Iterable<String> getSubscriptions() {
        return _subscriptions;
    }
}
