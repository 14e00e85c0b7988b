/*
 * Called when a timer fires, with its scheduled time and state.
 */
package com.garvozo.reactorcore;

public interface TimerCallback
{
	void handleTimerCallback(long fireAt, Object state);
}
