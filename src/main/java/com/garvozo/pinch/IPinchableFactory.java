/*
 * Creates instances to decode into; PinchDecoder passes a null context.
 */
package com.garvozo.pinch;

public interface IPinchableFactory {
	Object create(IPinchDecodingContext context);
}
