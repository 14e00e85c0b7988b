/*
 * Dispatches reactor messages by casting each one to a ReactorTask and applying it with the
 * reactor given at construction; any other message type throws ClassCastException.
 */
package com.quamevel.envoy.services;

import com.garvozo.reactorcore.IReactorMessageHandler;
import com.garvozo.reactorcore.Reactor;
import com.garvozo.reactorcore.ReactorTask;

class ReactorTaskHandler implements IReactorMessageHandler {
    private final Reactor _reactor;

    public ReactorTaskHandler(Reactor reactor) {
        _reactor = reactor;
    }

    public void handleReactorMessage(Object message) {
        ReactorTask task = (ReactorTask)message;
        task.apply(_reactor);
    }
}
