package com.quamevel.tigris.exceptions;

/**
 * Represents a violation of the protocol by the remote party, such as a malformed line or an unexpected command.
 */
public class ProtocolException extends RuntimeException {
  private static final long serialVersionUID = 1L;

  public ProtocolException() {}

  public ProtocolException(String message) {
    super(message);
  }
}
