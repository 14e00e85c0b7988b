/*
 * Callback interface that tells its implementer when a connection is established, lost or fails.
 */
package com.quamevel.tigris.tigrisprotocols;

import com.garvozo.reactorcore.CloseReason;

public interface TigrisProtocolHost
{
	void connectionEstablished(TigrisProtocol protocol);

	void connectionLost(TigrisProtocol protocol, CloseReason reason);

	void connectionFailed(Throwable t);
}
