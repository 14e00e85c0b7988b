/*
 * A unit of work that is given the Reactor it should act on.
 */
package com.garvozo.reactorcore;

public interface ReactorTask
{
	void apply(Reactor reactor);
}
