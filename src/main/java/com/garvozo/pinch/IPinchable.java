/*
 * Types that encode themselves to, and decode themselves from, these streams.
 */
package com.garvozo.pinch;

import java.io.IOException;

public interface IPinchable {
	int getProtocolVersion();
	void encode(IPinchEncoder encoder) throws IOException;
	void decode(IPinchDecoder decoder) throws IOException;
}
