/*
 * Accepts a ReactorTask request; implementations decide how to carry it out.
 */
package com.garvozo.reactorcore;

public interface IReactorThreadRunner
{
	void handleReactorThreadRequest(ReactorTask task);
}
