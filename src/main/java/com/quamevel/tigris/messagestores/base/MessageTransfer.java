package com.quamevel.tigris.messagestores.base;

/**
 * Provides a callback from Tigris to the data store indicating whether the message has been sent
 */
public interface MessageTransfer {

  /**
   * Reports that sending failed, with the throwable that caused it.
   */
  public abstract void rollback(Throwable victim);

  public abstract void succeeded();

  public abstract int getMessageType();

  public abstract int getMessageSubtype();

  public abstract byte[] getMessageData();

  public abstract MessageKey getKey();

}
