package com.quamevel.tigris.messagestores.base;

/**
 * Provides a structure containing plaintext credentials for a message store
 *
 */
public class MessageStorePlaintextCredentials {
  /**
   * Host number these credentials belong to.
   */
  int _hostNumber;
  
  /**
   * Host number for these credentials
   */
  public int getHostNumber() {
    return _hostNumber;
  }
  
  /**
   * Kept as plain text in a String.
   */
  String _password;
  
  /**
   * Host password for these credentials
   */
  public String getPassword() {
    return _password;
  }
  
  public MessageStorePlaintextCredentials(int hostNumber, String password) {
    _hostNumber = hostNumber;
    _password = password;
  }
}
