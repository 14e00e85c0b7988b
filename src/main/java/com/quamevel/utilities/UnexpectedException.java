/*
 * Unchecked wrapper that carries any Throwable as its cause under a fixed message.
 */
package com.quamevel.utilities;

public class UnexpectedException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public UnexpectedException(Throwable ex) {
		super("An unexpected exception was thrown.", ex);
	}
}
