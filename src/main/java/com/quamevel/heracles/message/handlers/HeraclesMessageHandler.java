package com.quamevel.heracles.message.handlers;

import com.quamevel.heracles.SocketIoEvent;

/**
 * Subclasses fix their Socket.IO event name at construction; there is no way to change it later.
 */
public abstract class HeraclesMessageHandler {
    private String _handledEvent;

    public HeraclesMessageHandler(String handledEvent) {
        this._handledEvent = handledEvent;
    }

    /**
     * The name of the event that this class handles.
     * @return The name of the event that this class handles.
     */
    public String getHandledEvent() {
        return _handledEvent;
    }

    /**
     * Handle the incoming event.
     * @param socketIoEvent The native arguments for the incoming event.
     */
    public abstract void handleEvent(SocketIoEvent socketIoEvent);
}
