package com.quamevel.tigris.exceptions;

/**
 * Checked exception signalling a Tigris error that the caller is expected to handle.
 */
public class TigrisException extends Exception {
  /**
   * Fixed serial version; changing it makes previously serialized instances unreadable.
   */
  private static final long serialVersionUID = 1L;

  /**
   * Exception overloads provided to expose the same functionality as a normal exception.
   */
  public TigrisException() {}

  /**
   * Checked, so every method that lets it escape must declare it.
   */
  public TigrisException(String message) {
    super(message);
  }

  public TigrisException(String message, Exception cause) {
    super(message, cause);
  }
}
