/*
 * Connectors report progress here and ask it for each connection's Protocol.
 */
package com.garvozo.reactorcore;

public abstract interface IProtocolFactory
{
	void startedConnecting();
	void connectionFailed(Exception ex);
	
	Protocol buildProtocol();
}
