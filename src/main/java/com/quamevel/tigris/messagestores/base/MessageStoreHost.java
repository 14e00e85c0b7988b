/*
 * Host side of a message store: it exposes a reactor and receives the result of each next-message
 * or next-receipt fetch, whether it succeeded or failed.
 */
package com.quamevel.tigris.messagestores.base;

import com.garvozo.reactorcore.Reactor;

public interface MessageStoreHost {

  Reactor getReactor();

  void handleCompletedGetNextMessageTransfer(MessageTransfer messageTransfer);

  void handleFailedGetNextMessageTransfer(Throwable victim);

  void handleCompletedGetNextReceiptTransfer(ReceiptTransfer receiptTransfer);

  void handleFailedGetNextReceiptTransfer(Throwable victim);

}
