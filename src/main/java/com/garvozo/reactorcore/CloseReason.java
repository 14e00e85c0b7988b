/*
 * Causes that a connection reports to Protocol.connectionLost when it closes.
 */
package com.garvozo.reactorcore;

public enum CloseReason
{
	LocalClose,
	RemoteClose,
    ProtocolException,
    SocketError
}
