/*
 * Base class for protocol handlers, with hooks that do nothing until overridden.
 */
package com.garvozo.reactorcore;

import java.nio.ByteBuffer;

public abstract class Protocol
{
	IConnection _connection = null;
	
	protected IConnection getConnection()
	{
		return _connection;
	}
	
	protected void makeConnection(IConnection connection)
	{
		// The connection is stored before connectionMade runs, so that hook can already use
		// getConnection.
		_connection = connection;
		connectionMade();
	}
	
	protected void connectionMade()
	{
		
	}
	
	protected void connectionLost(CloseReason reason)
	{
		
	}
	
	protected void dataReceived(ByteBuffer data)
	{
		
	}
}
