/*
 * Unchecked PinchException subtype with no message or extra state.
 */
package com.garvozo.pinch;

public class PinchEndOfStreamException extends PinchException {

	public static final long serialVersionUID = 1L;

}
