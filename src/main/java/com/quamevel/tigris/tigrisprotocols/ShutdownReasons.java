package com.quamevel.tigris.tigrisprotocols;

/**
 * Lists the currently defined shutdown reasons for the Tigris protocol.
 */
public enum ShutdownReasons
{
	/**
	 * The system doesn't know why the protocol is shut down.
	 * This is an error state, and should NEVER happen.
	 */
	Unknown,
	
	/**
	 * Unable to authenticate the connection.
	 */
	AuthenticationFailed,
	
	/**
	 * A physical disconnect happened.
	 */
	Disconnected,
	
	/**
	 * A fatal protocol error happened.
	 */
	ProtocolError,
	
	/**
	 * An 'acknowledge' command failed, either at the remote side, or during its
	 * issue process at the local side.
	 */
	AcknowledgeFailure,
	
	/**
	 * A 'send' command failed, either at the remote side, or during its issue
	 * process at the local side.
	 */
	SendFailure,
	
	/**
	 * The remote side did a 'quit'.
	 */
	RemoteQuit,
	
	/**
	 * The local side did a 'quit'.
	 */
	LocalQuit,
	
	/**
	 * The local message store threw an exception.
	 */
	StoreFailure
}
