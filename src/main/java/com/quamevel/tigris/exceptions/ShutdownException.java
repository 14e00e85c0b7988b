package com.quamevel.tigris.exceptions;

/**
 * Represents the orderly end of a protocol exchange because the local side or the remote party is shutting down.
 */
public class ShutdownException extends RuntimeException {
  private static final long serialVersionUID = 1L;

  public ShutdownException(String message) {
    super(message);
  }
}
