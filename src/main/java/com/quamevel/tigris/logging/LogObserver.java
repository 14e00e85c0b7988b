package com.quamevel.tigris.logging;

/**
 * Implementations may throw; Logging.broadcast discards anything they throw.
 */
public interface LogObserver {
  /**
   * Broadcasts a log message to the observer
   * @param message message to broadcast
   */
  void LogMessage(Loggable message);
}
