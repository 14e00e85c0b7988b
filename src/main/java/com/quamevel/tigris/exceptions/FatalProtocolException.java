package com.quamevel.tigris.exceptions;

/**
 * Represents an internal error, programmer error, system resource starvation, or other such issue that prevents the proper operation of the protocol.
 */
public class FatalProtocolException extends RuntimeException {
  /**
   * Fixed serial version; changing it makes previously serialized instances unreadable.
   */
  private static final long serialVersionUID = 1L;

  /**
   * Exception overloads provided to expose the same functionality as a normal exception.
   */
  public FatalProtocolException() {}

  /**
   * Unchecked, so it can leave any method without a throws clause.
   */
  public FatalProtocolException(String message) {
    super(message);
  }

  public FatalProtocolException(String message, Exception cause) {
    super(message, cause);
  }
}
