package com.quamevel.tigris.exceptions;

/**
 * Represents an assertion failure; something that should never happen and must be checked against.
 */
public class InternalException extends RuntimeException {
  /**
   * Fixed serial version; changing it makes previously serialized instances unreadable.
   */
  private static final long serialVersionUID = 1L;

  /**
   * Exception overloads provided to expose the same functionality as a normal exception.
   */
  public InternalException() {}

  /**
   * Unchecked, so any method may throw it without declaring it.
   */
  public InternalException(String message) {
    super(message);
  }

  public InternalException(String message, Exception cause) {
    super(message, cause);
  }
}
