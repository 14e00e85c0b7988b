/*
 * Outgoing side of a connection, used by a Protocol to send and close.
 */
package com.garvozo.reactorcore;

import java.nio.ByteBuffer;

public interface IConnection
{
	public void loseConnection();
	public void send(ByteBuffer data);
}
