package com.quamevel.tigris.messagestores.base;

import com.quamevel.tigris.messagestores.database.DatabaseMessageTransfer;
import com.quamevel.tigris.messagestores.database.DatabaseReceiptTransfer;

/**
 * Provides an interface that allows an arbitrary source of messages to be adapted for use within a Tigris server instance. The factory
 * `MessageStoreFactory` for each message store type provides instances that connect to a particular data store. Once a data store is open, a Tigris
 * instance sends and receives messages and receipts through it regardless of message store type.
 */
public interface MessageStore {

  /**
   * The host receives the results of getNextMessageTransfer and getNextReceiptTransfer.
   */
  public abstract void open(MessageStoreHost host);

  public abstract void close();

  /**
   * Returns nothing; the outcome arrives through the host's handleCompleted or handleFailed
   * GetNextReceiptTransfer callback.
   */
  public abstract void getNextReceiptTransfer();

  /**
   * Returns nothing; the outcome arrives through the host's handleCompleted or handleFailed
   * GetNextMessageTransfer callback.
   */
  public abstract void getNextMessageTransfer();

  public abstract void messageTransferStart(DatabaseMessageTransfer databaseMessageTransfer);

  /**
   * Reverts a transfer begun with messageTransferStart.
   */
  public abstract void messageTransferRollback(DatabaseMessageTransfer databaseMessageTransfer);

  public abstract void messageTransferSucceeded(DatabaseMessageTransfer databaseMessageTransfer);

  public abstract void receiptTransferStarted(DatabaseReceiptTransfer databaseReceiptTransfer);

  public abstract void receiptTransferSucceeded(DatabaseReceiptTransfer databaseReceiptTransfer);

  /**
   * Reverts a transfer begun with receiptTransferStarted.
   */
  public abstract void receiptTransferRollback(DatabaseReceiptTransfer databaseReceiptTransfer);

  public abstract void storeMessage(MessageTransfer messageTransfer);

  public abstract void storeReceipt(ReceiptTransfer receiptTransfer);
}
