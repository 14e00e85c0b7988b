/*
 * Processes one incoming command registered through TokenProtocol.addHandler.
 */
package com.quamevel.tigris.tokenprotocols;

public interface TokenProtocolHandler
{
	void handleRequest(TokenProtocolRequest request);
}
