/*
 * Log message that also carries raw bytes, shown in printable form after the message text by
 * toString.
 */
package com.quamevel.tigris.logging;

import com.quamevel.utilities.ByteUtilities;

/**
 * Represents a log message carrying binary data
 *
 */
public class LoggableData extends LoggableMessage {
  byte[] _data;
  
  public byte[] getBinaryData() {
    return _data;
  }
  
  public String getPrintableData() {
    return ByteUtilities.byteArrayToPrintableString(_data);
  }
  
  public String toString() {
    return String.format("%s (%s)", getMessage(), getPrintableData());
  }
  
  @SuppressWarnings("cast")
  public LoggableData(byte[] data, Object source, String format, Object ... parameters) {
    // The cast keeps parameters as the varargs array instead of nesting it as one argument.
    super(source, format, (Object[])parameters);
    _data = data;
  }
}
