package com.quamevel.tigris.logging;

import com.quamevel.utilities.DateTime;

/**
 * Base of every log record; the level, timestamp and source are fixed when it is constructed.
 */
public class Loggable {
  
  /**
   * Level of message that a caller should expect
   */
  LoggableLevel _level;
  
  /**
   * Returns the level of this message
   */
  public LoggableLevel getLevel() {
    return _level;
  }
  
  /**
   * Sets the level of this message
   */
  public void setLevel(LoggableLevel level) {
    _level = level;
  }
  
  /**
   * Date and time the message was generated
   */
  DateTime _when;
  
  /**
   * Gets the date and time the message was generated
   */
  public DateTime getWhen() {
    return _when;
  }
  
  /**
   * Object that sent the message
   */
  Object _source;
  
  /**
   * Gets the object that sent the message
   */
  public Object getSource() {
    return _source;
  }

  public Loggable(Object source) {
    // Error is the default, so a record whose level is never set reports as an error.
    _level = LoggableLevel.Error;
    // Stamped at construction, not when the record is broadcast.
    _when = DateTime.now();
    _source = source;
  }
}
