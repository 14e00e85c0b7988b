package com.quamevel.tigris.logging;

import java.util.ArrayList;

public class Logging {
  
  /**
   * Shared by all callers; accessed while holding its own lock.
   */
  static ArrayList<LogObserver> _observers;
  
  static {
    _observers = new ArrayList<LogObserver>();
  }
  
  /**
   * Attaches the specified log message observer
   * @param observer Observer to be attached
   */
  public static void attachObserver(LogObserver observer) {
    // The same observer can be added twice and is then notified twice.
    synchronized(_observers) { _observers.add(observer); }
  }
  
  /**
   * Removes the specified log message observer
   * @param observer Observer to be removed
   */
  public static void removeObserver(LogObserver observer) {
    // Removes only one occurrence of the observer.
    synchronized(_observers) { _observers.remove(observer); }
  }
  
  /**
   * Broadcasts a message to any attached observers
   * @param message Message to broadcast
   */
  public static void broadcast(Loggable message) {
    // Observers are notified in attachment order.
    final ArrayList<LogObserver> snapshot;
    synchronized(_observers) { snapshot = new ArrayList<LogObserver>(_observers); }
    for(final LogObserver observer : snapshot) {
      // A throwing observer is skipped so later observers still run and the caller never sees the
      // failure.
      try {
        observer.LogMessage(message);
      } catch(Throwable exception) {
      }
    }
  }
  
  /**
   * Broadcasts an unhandled exception to any attached observers
   * @param exception Exception to broadcast
   * @param source Origination of this message
   * @param format Format string
   * @param parameters Format parameters
   */
  public static void unhandledException(Exception exception, Object source, String format, Object ... parameters) {
    final LoggableException message = new LoggableException(exception, source, format, parameters);
    // Always logged at Error, whatever level the record's constructor set.
    message.setLevel(LoggableLevel.Error);
    broadcast(message);
  }
  
  /**
   * Sends a simple message
   * @param messageLevel Severity level of this message
   * @param source Source of this message
   * @param format Format string
   * @param parameters Parameters used in the format string
   */
  @SuppressWarnings("cast")
  public static void message(LoggableLevel messageLevel, Object source, String format, Object ... parameters) {
    final LoggableMessage message = new LoggableMessage(source, format, (Object [])parameters);
    // The level is set before broadcast, so observers see the final level.
    message.setLevel(messageLevel);
    broadcast(message);
  }
  
  /**
   * Sends a debug message
   * @param source Source of this message
   * @param format format string
   * @param parameters Parameters used in the format string
   */
  public static void debug(Object source, String format, Object ... parameters) {
    // The cast forwards the caller's array unchanged instead of nesting it as one argument.
    message(LoggableLevel.Debug, source, format, parameters);
  }
  
  /**
   * Sends an information message
   * @param source Source of this message
   * @param format Format string
   * @param parameters Parameters used in the format string
   */
  public static void information(Object source, String format, Object ... parameters) {
    message(LoggableLevel.Information, source, format, parameters);
  }
  
  /**
   * Sends a warning message
   * @param source Source of this message
   * @param format Format string
   * @param parameters Parameters used in the format string
   */
  public static void warning(Object source, String format, Object ... parameters) {
    message(LoggableLevel.Warning, source, format, parameters);
  }
  
  /**
   * Sends an error message
   * @param source Source of this message
   * @param format Format string
   * @param parameters Parameters used in the format string
   */
  public static void error(Object source, String format, Object ... parameters) {
    message(LoggableLevel.Error, source, format, parameters);
  }
  
  /**
   * Sends a fatal message
   * @param source Source of this message
   * @param format Format string
   * @param parameters Parameters used in the format string
   */
  public static void Fatal(Object source, String format, Object ... parameters) {
    message(LoggableLevel.Fatal, source, format, parameters);
  }
}
