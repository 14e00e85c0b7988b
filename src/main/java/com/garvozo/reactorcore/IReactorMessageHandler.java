/*
 * Receives each message queued through Reactor.enqueueReactorMessage, inside the reactor loop.
 */
package com.garvozo.reactorcore;

public interface IReactorMessageHandler
{
	public void handleReactorMessage(Object message);
}
