/*
 * Stores incoming messages in an inbox table and feeds outgoing messages from an outbox table to a
 * host, with every database access bracketed by EnvoyDatabase.lock and release. Outbound messages
 * and inbound receipts are delivered by polling: a request schedules an immediate reactor timer,
 * and an empty query re-arms a five-second timer until a row appears, which is then handed to the
 * host. Rows already being worked on are kept out of later polls by two DatabaseIdSearchLock
 * instances, filled by the transfer start callbacks and emptied on success, rollback or
 * acknowledgement. A receipt that arrives while its outbound message is still being sent is parked
 * and replayed once that send succeeds or rolls back.
 */
package com.quamevel.tigris.messagestores.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;

import com.garvozo.reactorcore.TimerCallback;
import com.garvozo.reactorcore.TimerHandle;
import com.quamevel.envoywymap.storage.EnvoyDatabase;
import com.quamevel.envoywymap.storage.EnvoyMessageProcessor;
import com.quamevel.tigris.exceptions.ProtocolException;
import com.quamevel.tigris.messagestores.base.MessageKey;
import com.quamevel.tigris.messagestores.base.MessageStore;
import com.quamevel.tigris.messagestores.base.MessageStoreHost;
import com.quamevel.tigris.messagestores.base.MessageTransfer;
import com.quamevel.tigris.messagestores.base.ReceiptTransfer;

import java.util.HashMap;

public class EnvoyWymapDatabaseMessageStore implements MessageStore {
    final static String _logTag = "EnvoyWymapDatabaseMessageStore";

    /**
     * Base64 without line wrapping gives a single-line text value that decodeKeyIdentifier turns
     * back into the same bytes; the inbox lookups and outbox updates match on this encoded form.
     */
    public static String encodeKeyIdentifier(byte[] identifier) {
        return Base64.encodeToString(identifier, Base64.NO_WRAP);
    }

    public static byte[] decodeKeyIdentifier(String identifier) {
        return Base64.decode(identifier, Base64.NO_WRAP);
    }

    MessageStoreHost _host;
    final long _pollingIntervalInMilliseconds = 5000;
    /**
     * Outbound transfers handed to the host that have not yet succeeded or rolled back, keyed by
     * message key; storeReceipt checks this map to decide whether to park an acknowledge.
     */
    HashMap<MessageKey, DatabaseMessageTransfer> _messageSendsInProgress = new HashMap<MessageKey, DatabaseMessageTransfer>();
    /**
     * Holds at most one parked receipt per key; a second receipt for the same key is rolled back
     * with a ProtocolException.
     */
    HashMap<MessageKey, DatabaseReceiptTransfer> _pausedAcknowledgeStores = new HashMap<MessageKey, DatabaseReceiptTransfer>();
    /**
     * Non-null while a poll is scheduled; getNextMessageTransfer and getNextReceiptTransfer throw
     * if theirs is already set, so each kind has at most one outstanding request.
     */
    TimerHandle _nextMessageTimer = null;
    TimerHandle _nextReceiptTimer = null;
    DatabaseIdSearchLock _messageLock = new DatabaseIdSearchLock();
    DatabaseIdSearchLock _receiptLock = new DatabaseIdSearchLock();
    /**
     * Substituted for a zero Source or Destination in an outbox row when its transfer is built.
     */
    int _defaultHostNumber, _defaultDestination;

    public EnvoyWymapDatabaseMessageStore(int defaultHostNumber, int defaultDestinationNumber) {
        _defaultHostNumber = defaultHostNumber;
        _defaultDestination = defaultDestinationNumber;
    }

    @Override
    public void open(MessageStoreHost host) {
        _host = host;
    }

    @Override
    public void close() {
        // Cancels only pending polls; transfers already handed out and parked receipts stay in
        // their maps.
        if (_nextMessageTimer != null) {
            _nextMessageTimer.cancel();
            _nextMessageTimer = null;
        }

        if (_nextReceiptTimer != null) {
            _nextReceiptTimer.cancel();
            _nextReceiptTimer = null;
        }
    }

    /**
     * Source and destination are ints written into the SQL text, while the identifier goes through
     * a bound argument; true when any row matches all three.
     */
    boolean getInboxMessageExists(SQLiteDatabase craydis, MessageKey key) {
        Cursor cursor = craydis.query(getInboxName(), new String[]{"Id"},
                "Source = " + Integer.toString(key.getSource()) +
                        " AND Destination = " + Integer.toString(key.getDestination()) +
                        " AND UniqueIdentifier = ?", new String[]{encodeKeyIdentifier(key.getIdentifier())}, null, null, null);
        try {
            return cursor.getCount() > 0;
        } finally {
            cursor.close();
        }
    }

    @Override
    public void storeMessage(final MessageTransfer transfer) {
        SQLiteDatabase craydis = EnvoyDatabase.lock();
        try {
            // A message delivered twice is reported as succeeded without a second insert, and the
            // early return also skips the processor notification below.
            if (getInboxMessageExists(craydis, transfer.getKey())) {
                // No reason to do anything more, we already have this message.
                transfer.succeeded();
                return;
            }

            ContentValues values = new ContentValues();
            values.put("Source", transfer.getKey().getSource());
            values.put("Destination", transfer.getKey().getDestination());
            values.put("UniqueIdentifier", encodeKeyIdentifier(transfer.getKey().getIdentifier()));
            values.put("TypeCode", transfer.getMessageType());
            values.put("SubtypeCode", transfer.getMessageSubtype());
            values.put("Data", transfer.getMessageData());
            values.put("MessageAt", System.currentTimeMillis());
            // A non-null ReceiptCode is one of the conditions pollForNextReceiptTransfer uses to
            // pick inbox rows for receipts.
            values.put("ReceiptCode", 0);

            craydis.insertOrThrow(getInboxName(), null, values);
            transfer.succeeded();
        } catch (SQLException ex) {
            // Database errors are wrapped with a message, other exceptions are passed on as they
            // are; in both cases the transfer is rolled back.
            transfer.rollback(new RuntimeException("An error occured storing the message to the local database.", ex));
        } catch (Exception ex) {
            transfer.rollback(ex);
        } finally {
            EnvoyDatabase.release();
        }

        // Runs after the lock is released, following either a successful insert or a rollback.
        EnvoyMessageProcessor.getInstance().onInboxMessageStored();
    }

    @Override
    public void storeReceipt(final ReceiptTransfer transfer) {
        SQLiteDatabase craydis = EnvoyDatabase.lock();
        try {
            // While the message itself is still being sent, hold the acknowledge back until that transfer ends.
            if (_messageSendsInProgress.containsKey(transfer.getKey())) {
                if (_pausedAcknowledgeStores.containsKey(transfer.getKey()))
                    transfer.rollback(new ProtocolException("An attempt was made to issue two acknowledge commands with the same message key."));
                else
                    _pausedAcknowledgeStores.put(transfer.getKey(), (DatabaseReceiptTransfer) transfer);
                // The finally block still releases the lock; the parked transfer is neither
                // succeeded nor rolled back until processAnyPausedAcknowledges replays it.
                return;
            }

            ContentValues values = new ContentValues();
            values.put("Acknowledged", true);
            values.put("AcknowledgedAt", System.currentTimeMillis());
            values.put("ReceiptCode", transfer.getReceiptCode());

            // Stored zeros match as well, because pollForNextMessageTransfer sends zero fields as
            // the defaults: a row with Source 0 and default host 7 goes out with source 7, and an
            // acknowledge with source 7 matches "Source = 0 OR Source = 7".
            craydis.update(getOutboxName(), values,
                    "(Source = 0 OR Source = " + Integer.toString(transfer.getKey().getSource()) + ") " +
                            "AND (Destination = 0 OR Destination = " + Integer.toString(transfer.getKey().getDestination()) + ") " +
                            "AND UniqueIdentifier = ?",
                    new String[]{encodeKeyIdentifier(transfer.getKey().getIdentifier())});

            // Once Acknowledged the row no longer satisfies "NOT Acknowledged", so the exclusion
            // entry can be dropped.
            _messageLock.removeIfContains(transfer.getKey());

            transfer.succeeded();
        } catch (SQLException ex) {
            transfer.rollback(new RuntimeException("An error occured storing the message to the local database.", ex));
        } catch (Exception ex) {
            transfer.rollback(ex);
        } finally {
            EnvoyDatabase.release();
        }
    }

    @Override
    public void getNextMessageTransfer() {
        if (_nextMessageTimer != null)
            throw new IllegalStateException();

        // A zero delay runs the poll from the reactor instead of on the caller's stack.
        _nextMessageTimer = _host.getReactor().addTimer(0, new TimerCallback() {
            @Override
            public void handleTimerCallback(long l, Object tag) {
                // Cleared before polling so that pollNextMessageTransfer can store a retry timer
                // here.
                _nextMessageTimer = null;
                pollNextMessageTransfer();
            }
        }, null);
    }

    void pollNextMessageTransfer() {
        MessageTransfer next;
        try {
            next = pollForNextMessageTransfer();
        } catch (Throwable ex) {
            _host.handleFailedGetNextMessageTransfer(ex);
            return;
        }

        // Nothing to send: retries after 5000 ms, and keeps doing so until a row appears or close
        // cancels the timer.
        if (next == null)
            _nextMessageTimer = _host.getReactor().addTimer(_pollingIntervalInMilliseconds, new TimerCallback() {
                @Override
                public void handleTimerCallback(long l, Object tag) {
                    _nextMessageTimer = null;
                    pollNextMessageTransfer();
                }
            }, null);
        else
            _host.handleCompletedGetNextMessageTransfer(next);
    }

    @Override
    public void getNextReceiptTransfer() {
        if (_nextReceiptTimer != null)
            throw new IllegalStateException();

        // Same scheduling as getNextMessageTransfer, tracked in its own timer field so both kinds
        // of request can be pending at once.
        _nextReceiptTimer = _host.getReactor().addTimer(0, new TimerCallback() {
            @Override
            public void handleTimerCallback(long l, Object tag) {
                _nextReceiptTimer = null;
                pollNextReceiptTransfer();
            }
        }, null);

    }

    void pollNextReceiptTransfer() {
        ReceiptTransfer next;
        try {
            next = pollForNextReceiptTransfer();
        } catch (Throwable ex) {
            _host.handleFailedGetNextReceiptTransfer(ex);
            return;
        }

        // No receipt pending: retries after the same 5000 ms interval.
        if (next == null)
            _nextReceiptTimer = _host.getReactor().addTimer(_pollingIntervalInMilliseconds, new TimerCallback() {
                @Override
                public void handleTimerCallback(long l, Object tag) {
                    _nextReceiptTimer = null;
                    pollNextReceiptTransfer();
                }
            }, null);
        else
            _host.handleCompletedGetNextReceiptTransfer(next);
    }

    ReceiptTransfer pollForNextReceiptTransfer() {
        SQLiteDatabase craydis = EnvoyDatabase.lock();
        Cursor cursor = null;

        try {
            // Takes the lowest-Id unconfirmed inbox row that has a receipt code; the exclusion
            // text is appended straight after the condition, so when non-empty it has to begin
            // with its own operator.
            cursor = craydis.query(getInboxName(), new String[]{"Source", "Destination", "UniqueIdentifier", "ReceiptCode", "Id"},
                    "NOT Confirmed AND ReceiptCode IS NOT NULL " + _receiptLock.whereExpression(), null, null, null, "Id ASC", "1");

            if (!cursor.moveToNext())
                return null;

            // Indexes follow the projection order, so Id is column 4 even though it is read first.
            int id = cursor.getInt(4);
            int source = cursor.getInt(0);
            int destination = cursor.getInt(1);
            byte[] identifier = decodeKeyIdentifier(cursor.getString(2));
            int receiptCode = cursor.getInt(3);

            MessageKey key = new MessageKey(source, destination, identifier);
            // Not added to _receiptLock here; that happens only when receiptTransferStarted is
            // called, so until then the same row would be returned by another poll.
            DatabaseReceiptTransfer receiptTransfer = new DatabaseReceiptTransfer(this, id, key, receiptCode);
            return receiptTransfer;
        } finally {
            if (cursor != null)
                cursor.close();

            EnvoyDatabase.release();
        }
    }

    MessageTransfer pollForNextMessageTransfer() {
        SQLiteDatabase craydis = EnvoyDatabase.lock();
        Cursor cursor = null;
        DatabaseMessageTransfer messageTransfer = null;

        try {
            // Oldest unacknowledged outbox row not excluded by a transfer already in progress.
            cursor = craydis.query(getOutboxName(), new String[]{"Source", "Destination", "UniqueIdentifier", "TypeCode", "SubtypeCode", "Data", "Id"},
                    "NOT Acknowledged " + _messageLock.whereExpression(), null, null, null, "Id ASC", "1");

            if (!cursor.moveToNext())
                return null;

            int id = cursor.getInt(6);
            int source = cursor.getInt(0);
            int destination = cursor.getInt(1);
            byte[] identifier = decodeKeyIdentifier(cursor.getString(2));
            int typeCode = cursor.getInt(3);
            int subtypeCode = cursor.getInt(4);
            byte[] data = cursor.getBlob(5);

            // A stored zero means the default host or destination number is used.
            if (source == 0)
                source = _defaultHostNumber;
            if (destination == 0)
                destination = _defaultDestination;

            MessageKey key = new MessageKey(source, destination, identifier);
            messageTransfer = new DatabaseMessageTransfer(this, id, key, typeCode, subtypeCode, data);
            // Recorded as in progress under the substituted key, so a receipt arriving for that
            // key is parked until this send ends.
            _messageSendsInProgress.put(messageTransfer.getKey(), messageTransfer);
        } finally {
            if (cursor != null)
                cursor.close();

            EnvoyDatabase.release();
        }

        return messageTransfer;
    }

    public static String getInboxName() {
        return "MessageInbox";
    }

    public static String getOutboxName() {
        return "MessageOutbox";
    }

    /**
     * Uses the handle the caller passes in and takes no lock itself; only rows both confirmed and
     * processed are removed.
     */
    static void cleanInbox(SQLiteDatabase craydis) {
        craydis.execSQL("DELETE FROM " + getInboxName() + " WHERE Confirmed AND Processed");
    }

    static void cleanOutbox(SQLiteDatabase craydis) {
        craydis.execSQL("DELETE FROM " + getOutboxName() + " WHERE Acknowledged AND Processed");
    }

    @Override
    public void receiptTransferStarted(DatabaseReceiptTransfer transfer) {
        // The row id stays excluded from receipt polls until the transfer succeeds or rolls back.
        _receiptLock.add(transfer.getKey(), transfer.getRowId());
    }

    /**
     * Callers remove the key from _messageSendsInProgress first, so the replayed storeReceipt
     * writes the acknowledge instead of parking the receipt again.
     */
    void processAnyPausedAcknowledges(MessageKey key) {
        if (_pausedAcknowledgeStores.containsKey(key)) {
            DatabaseReceiptTransfer transfer = _pausedAcknowledgeStores.get(key);
            _pausedAcknowledgeStores.remove(key);
            storeReceipt(transfer);
        }
    }

    @Override
    public void messageTransferStart(DatabaseMessageTransfer transfer) {
        _messageLock.add(transfer.getKey(), transfer.getRowId());
    }

    @Override
    public void messageTransferSucceeded(DatabaseMessageTransfer transfer) {
        // The row stays in _messageLock after success and is excluded until storeReceipt
        // acknowledges it.
        if (_messageSendsInProgress.containsKey(transfer.getKey()))
            _messageSendsInProgress.remove(transfer.getKey());
        processAnyPausedAcknowledges(transfer.getKey());
    }

    @Override
    public void messageTransferRollback(DatabaseMessageTransfer transfer) {
        // Releasing the row lets a later poll pick the unacknowledged message up again for another
        // send.
        _messageLock.removeIfContains(transfer.getKey());
        if (_messageSendsInProgress.containsKey(transfer.getKey()))
            _messageSendsInProgress.remove(transfer.getKey());
        processAnyPausedAcknowledges(transfer.getKey());
    }

    @Override
    public void receiptTransferSucceeded(DatabaseReceiptTransfer transfer) {
        SQLiteDatabase craydis = EnvoyDatabase.lock();
        try {
            ContentValues values = new ContentValues();
            values.put("ConfirmedAt", System.currentTimeMillis());
            // A confirmed row no longer matches pollForNextReceiptTransfer's "NOT Confirmed" and
            // becomes deletable by cleanInbox once processed.
            values.put("Confirmed", true);

            craydis.update(getInboxName(), values, "Id = " + Integer.toString(transfer.getRowId()), new String[0]);
            _receiptLock.removeIfContains(transfer.getKey());
        } finally {
            EnvoyDatabase.release();
        }
    }

    @Override
    public void receiptTransferRollback(DatabaseReceiptTransfer transfer) {
        // The row stays unconfirmed, so it is handed out again on a later receipt poll.
        _receiptLock.removeIfContains(transfer.getKey());
    }
}
