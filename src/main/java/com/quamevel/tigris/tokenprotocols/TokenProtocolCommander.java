/*
 * Receives the outcome of a command sent with TokenProtocol.issueCommand.
 */
package com.quamevel.tigris.tokenprotocols;

public interface TokenProtocolCommander
{
	void handleResponse(Line response);

	void handleFailure(String failureType, String message);
}
