/*
 * Pairs a LoggableMessage, built from a source, a format and its arguments, with an exception.
 * toString puts the formatted message first and the exception's full stack trace text after it,
 * separated by CRLF.
 */
package com.quamevel.tigris.logging;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Represents a log message carrying an exception
 *
 */
public class LoggableException extends LoggableMessage {
  Exception _exception;

  public Exception getException() {
    return _exception;
  }

  public String toString() {
    return String.format("%s\r\n%s", getMessage(), getExceptionString(_exception));
  }

  /**
   * Formats the exception and its stack trace as text
   */
  public static String getExceptionString(Exception exception) {
    final StringWriter writer = new StringWriter();
    // The exception must not be null; printStackTrace also writes any chain of causes into the
    // text.
    exception.printStackTrace(new PrintWriter(writer));
    return writer.toString();
  }

  @SuppressWarnings("cast")
  public LoggableException(Exception exception, Object source, String format, Object ... parameters) {
    // The arguments are handed on as the varargs array itself, so the superclass sees each
    // argument separately.
    super(source, format, (Object[])parameters);
    _exception = exception;
  }
}
