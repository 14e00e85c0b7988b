package com.quamevel.tigris.logging;

/**
 * Represents a logging message that formats an exception on the thread it was created on to simplify sending the exception across thread boundaries.
 *
 */
public class LoggableFlattenedException extends LoggableMessage {
  /**
   * Preformatted exception message
   */
  String _exceptionMessage;
  
  /**
   * Preformatted exception stack trace
   */
  String _exceptionStackTrace;
  
  /**
   * Flattens the given exception message into preformatted strings
   */
  LoggableFlattenedException(LoggableException exception) {
    // The "%s" format keeps any percent signs in the exception message from being read as format
    // specifiers.
    super(null, "%s", exception.getMessage());
    // Both strings are built here, on the creating thread, so the exception object need not cross
    // threads.
    _exceptionMessage = exception.getException().toString();
    _exceptionStackTrace = LoggableException.getExceptionString(exception.getException());
  }
  
  public String toString() {
    return String.format("%s\r\n%s", _exceptionMessage, _exceptionStackTrace);
  }
}
