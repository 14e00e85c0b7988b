package com.quamevel.tigris.exceptions;

/**
 * Unchecked; carries only a message and an optional cause, with no tag.
 */
public class MessageProcessorFilterException extends RuntimeException {
  private static final long serialVersionUID = 1L;

  /**
   * Exception overloads provided to expose the same functionality as a normal exception.
   */
  public MessageProcessorFilterException() {}

  public MessageProcessorFilterException(String message) {
    super(message);
  }

  public MessageProcessorFilterException(String message, Exception cause) {
    super(message, cause);
  }
}
