/*
 * Kinds of protocol line; Unknown means not yet set or parsed.
 */
package com.quamevel.tigris.tokenprotocols;

public enum LineTypes
{
	Unknown,
	Command,
	Response,
	FatalProtocolError,
}
