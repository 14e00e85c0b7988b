/*
 * Receives the selection key whenever the Reactor finds its channel ready.
 */
package com.garvozo.reactorcore;

import java.io.IOException;
import java.nio.channels.SelectionKey;

public interface IReactorCallback
{
	void onReactorCallback(SelectionKey key) throws IOException;
}
