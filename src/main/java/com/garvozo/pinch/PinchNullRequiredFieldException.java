/*
 * Thrown by the encoder when a required string, byte array, enumeration or structure is null.
 */
package com.garvozo.pinch;

public class PinchNullRequiredFieldException extends PinchException {

	public static final long serialVersionUID = 1L;

}
