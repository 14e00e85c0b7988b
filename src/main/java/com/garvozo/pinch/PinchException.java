/*
 * Unchecked base for the Pinch exceptions, so callers need not declare them.
 */
package com.garvozo.pinch;

public class PinchException extends RuntimeException {
	public static final long serialVersionUID = 1L;
}
