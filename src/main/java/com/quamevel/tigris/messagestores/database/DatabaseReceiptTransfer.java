/*
 * Carries one inbox row's receipt (key, receipt code and row id) and reports its lifecycle to the
 * store. Construction calls receiptTransferStarted, and succeeded and rollback forward to the
 * matching store callbacks.
 */
package com.quamevel.tigris.messagestores.database;

import com.quamevel.tigris.messagestores.base.MessageKey;
import com.quamevel.tigris.messagestores.base.MessageStore;
import com.quamevel.tigris.messagestores.base.ReceiptTransfer;

public class DatabaseReceiptTransfer implements ReceiptTransfer {
    DatabaseReceiptTransfer(MessageStore store, int id, MessageKey key, int code) {
        _key = key;
        _receiptCode = code;
        _rowId = id;

        _store = store;
        // Fields are assigned first because the store reads the key and row id during this call.
        store.receiptTransferStarted(this);
    }

    public int getRowId() { return _rowId; }

    public void succeeded() {
        _store.receiptTransferSucceeded(this);
    }

    public void rollback(Throwable t) {
        _store.receiptTransferRollback(this);
    }

    public MessageKey getKey() { return _key; }

    public int getReceiptCode() { return _receiptCode; }

    MessageKey _key;

    int _receiptCode;

    int _rowId;

    MessageStore _store;

}
