/*
 * Severity levels a log message can carry, declared from Unknown to Fatal.
 */
package com.quamevel.tigris.logging;

public enum LoggableLevel {
  Unknown,
  Debug,
  Information,
  Warning,
  Error,
  Fatal,
}
