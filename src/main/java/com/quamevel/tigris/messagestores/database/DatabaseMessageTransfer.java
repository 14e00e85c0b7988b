/*
 * Carries one outgoing message row (key, type codes, payload and row id) and reports its lifecycle
 * back to the store that polled it. Construction calls messageTransferStart, and succeeded and
 * rollback forward to the matching store callbacks.
 */
package com.quamevel.tigris.messagestores.database;

import com.quamevel.tigris.messagestores.base.MessageKey;
import com.quamevel.tigris.messagestores.base.MessageStore;
import com.quamevel.tigris.messagestores.base.MessageTransfer;

public class DatabaseMessageTransfer implements MessageTransfer {
    DatabaseMessageTransfer(MessageStore store, int id, MessageKey key, int type, int subType, byte[] data) {
        _key = key;
        _messageType = type;
        _messageSubtype = subType;
        _messageData = data;
        _rowId = id;

        _store = store;
        // The store is notified from inside the constructor, so every field above must already be
        // set; EnvoyDatabaseMessageStore reads the key and row id at this point.
        store.messageTransferStart(this);
    }

    int getRowId() { return _rowId; }

    public void succeeded() { _store.messageTransferSucceeded(this); }

    /**
     * The Throwable is not passed on; the store only learns that the transfer rolled back.
     */
    public void rollback(Throwable t) { _store.messageTransferRollback(this); }

    public MessageKey getKey() { return _key; }

    public int getMessageType() { return _messageType; }

    public int getMessageSubtype() { return _messageSubtype; }

    public byte[] getMessageData() { return _messageData; }

    MessageKey _key;

    int _messageType;

    int _messageSubtype;

    byte[] _messageData;

    int _rowId;

    MessageStore _store;
}
