/*
 * Formats the log text once when built; getMessage and toString return that stored text unchanged.
 */
package com.quamevel.tigris.logging;

/**
 * Represents a log message
 *
 */
class LoggableMessage extends Loggable {
  String _message;
  
  public String getMessage() {
    return _message;
  }
  
  public String toString() {
    return _message;
  }
  
  @SuppressWarnings("cast")
  public LoggableMessage(Object source, String format, Object ... parameters) {
    super(source);
    try {
      _message = String.format(format, (Object [])parameters);
    } catch(final Throwable exception) {
      _message = String.format("This message could not be displayed because an error occurred formatting the message string: %s", exception.toString());
    }
  }
}
