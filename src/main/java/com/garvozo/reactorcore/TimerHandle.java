/*
 * Returned by Reactor.addTimer; cancel stops a timer that has not fired yet.
 */
package com.garvozo.reactorcore;

public interface TimerHandle
{
	public void cancel();
}
