package com.quamevel.tigris.messagestores.base;

/**
 * Provides a callback from Tigris to the data store indicating whether the receipt has been sent
 */
public interface ReceiptTransfer {

  /**
   * Reports that sending failed, with the throwable that caused it.
   */
  public abstract void rollback(Throwable victim);

  public abstract void succeeded();

  public abstract int getReceiptCode();

  public abstract MessageKey getKey();

}
