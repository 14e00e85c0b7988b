/*
 * Stores inbound messages and receipts in the shared Envoy SQLite database, and feeds outbound
 * messages and pending receipts back to the host by polling tables on the host reactor's timers.
 * getNextMessageTransfer and getNextReceiptTransfer each arm a zero-delay timer, then re-poll
 * every five seconds until a row appears and is handed to the host. Rows already handed out are
 * kept out of later polls by two DatabaseIdSearchLock sets, which the transfer objects fill when
 * they register and which are emptied on acknowledgement, confirmation or rollback. An
 * acknowledgement that arrives while its outbound message is still being sent is parked until that
 * send ends. open must be called before polling, since polling uses the host's reactor.
 */
package com.quamevel.tigris.messagestores.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;

import com.garvozo.reactorcore.TimerCallback;
import com.garvozo.reactorcore.TimerHandle;
import com.quamevel.envoy.storage.EnvoyDatabase;
import com.quamevel.envoy.storage.EnvoyMessageProcessor;
import com.quamevel.tigris.exceptions.ProtocolException;
import com.quamevel.tigris.messagestores.base.MessageKey;
import com.quamevel.tigris.messagestores.base.MessageStore;
import com.quamevel.tigris.messagestores.base.MessageStoreHost;
import com.quamevel.tigris.messagestores.base.MessageTransfer;
import com.quamevel.tigris.messagestores.base.ReceiptTransfer;

import java.util.HashMap;

public class EnvoyDatabaseMessageStore implements MessageStore {
    static final String _logTag = "DatabaseMessageStore";

    public EnvoyDatabaseMessageStore(int hostNumber, int defaultDestination) {
        _defaultHostNumber = hostNumber;
        _defaultDestination = defaultDestination;
    }

    public void open(MessageStoreHost host) {
        _host = host;
    }

    /**
     * Cancels pending poll timers so no callback fires after closing; the lock sets and parked
     * acknowledgements are left as they are.
     */
    public void close() {
        if (_nextMessageTimer != null) { _nextMessageTimer.cancel(); _nextMessageTimer = null; }
        if (_nextReceiptTimer != null) { _nextReceiptTimer.cancel(); _nextReceiptTimer = null; }
    }

    /**
     * Identifiers are kept as single-line Base64 text in the UniqueIdentifier column;
     * decodeKeyIdentifier reverses this for keys read back from the tables.
     */
    static public String encodeKeyIdentifier(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    static public byte[] decodeKeyIdentifier(String text) {
        return Base64.decode(text, Base64.NO_WRAP);
    }

    /**
     * Matches on source, destination and identifier. The numbers are concatenated into the SQL and
     * the encoded identifier is bound as a parameter. Returns true if at least one row matches.
     */
    boolean getInboxMessageExists(SQLiteDatabase db, MessageKey key) {
        Cursor cursor = db.query(getInboxName(),
                new String[] { "Id" },
                "Source = " + Integer.toString(key.getSource()) + " AND " +
                        "Destination = " + Integer.toString(key.getDestination()) + " AND " +
                        "UniqueIdentifier = ?",
                new String[] { encodeKeyIdentifier(key.getIdentifier()) },
                null, null, null);
        try {
            if (cursor.getCount() > 0) { return true; } else { return false; }

        } finally {
            cursor.close();
        }
    }

    @Override
    public void storeMessage(MessageTransfer transfer) {
        SQLiteDatabase db = EnvoyDatabase.lock();
        // The early return for a re-posting still releases the database in finally, but it skips
        // the processor signal at the end of the method.
        try {
            // If the message has been stored to the inbox since the transfer was initiated,
            // that message must be assumed to be a re-posting.
            if (getInboxMessageExists(db, transfer.getKey())) { transfer.succeeded(); return; }

            // ReceiptCode 0 is not null, so the new row qualifies for pollForNextReceiptTransfer
            // until it is marked Confirmed.
            ContentValues values = new ContentValues();
            values.put("Source", transfer.getKey().getSource());
            values.put("Destination", transfer.getKey().getDestination());
            values.put("UniqueIdentifier", encodeKeyIdentifier(transfer.getKey().getIdentifier()));
            values.put("TypeCode", transfer.getMessageType());
            values.put("SubtypeCode", transfer.getMessageSubtype());
            values.put("Data", transfer.getMessageData());
            values.put("MessageAt", System.currentTimeMillis());
            values.put("ReceiptCode", 0);

            db.insertOrThrow(getInboxName(), null, values);

            transfer.succeeded();

        } catch (SQLException e) {
            // Database errors are wrapped with a message; any other exception is passed to
            // rollback unchanged.
            transfer.rollback(new RuntimeException("An error occured storing the message to the local database.", e));
        } catch (Exception e) {
            transfer.rollback(e);
        } finally {
            EnvoyDatabase.release();
        }

        // This will signal to the processing thread that there is a new inbound message waiting for
        // processing.
        EnvoyMessageProcessor.getInstance().onInboxMessageStored();
    }

    @Override
    public void storeReceipt(ReceiptTransfer transfer) {
        SQLiteDatabase db = EnvoyDatabase.lock();
        try {
            // An acknowledgement for a message not being sent is applied at once. A Source or
            // Destination of 0 in the outbox matches any value, because such rows had defaults
            // substituted when they were sent (see pollForNextMessageTransfer).
            if (!_messageSendsInProgress.containsKey(transfer.getKey())) {
                ContentValues values = new ContentValues();
                values.put("Acknowledged", true);
                values.put("AcknowledgedAt", System.currentTimeMillis());
                values.put("ReceiptCode", transfer.getReceiptCode());

                db.update(getOutboxName(),
                        values,
                        "(Source = 0 OR Source = " + Integer.toString(transfer.getKey().getSource()) + ") AND " +
                        "(Destination = 0 OR Destination = " + Integer.toString(transfer.getKey().getDestination()) + ") AND " +
                        "UniqueIdentifier = ?",
                        new String[] { encodeKeyIdentifier(transfer.getKey().getIdentifier()) });

                // This releases the lock that a successful send left in place; from now on the
                // Acknowledged flag keeps the row out of polls.
                _messageLock.removeIfContains(transfer.getKey());

                transfer.succeeded();

            } else {
                // While the send is in progress, the receipt is parked and later replayed by
                // processAnyPausedAcknowledges. A receipt that is not a DatabaseReceiptTransfer
                // fails the cast and is rolled back by the generic catch, and a second receipt for
                // the same key is rolled back here.
                if (!_pausedAcknowledgeStores.containsKey(transfer.getKey())) {
                    _pausedAcknowledgeStores.put(transfer.getKey(), (DatabaseReceiptTransfer) transfer);

                } else {
                    transfer.rollback(
                            new ProtocolException(
                                    "An attempt was made to issue two acknowledge commands with " +
                                    "the same message key."));
                }
            }
        } catch (SQLException e) {
            transfer.rollback(new RuntimeException("An error occured storing the message to the local database.", e));
        } catch (Exception e) {
            transfer.rollback(e);
        } finally {
            EnvoyDatabase.release();
        }
    }

    @Override
    public void getNextMessageTransfer() {
        // Only one request may be pending: calling again before the scheduled poll has found a row
        // throws.
        if (_nextMessageTimer != null) { throw new IllegalStateException(); }
        // The zero delay runs the first poll from the reactor rather than inside this call.
        _nextMessageTimer = _host.getReactor().addTimer(0L, new TimerCallback() {
            @Override
            public void handleTimerCallback(long ignore, Object ignore2) {
                _nextMessageTimer = null;
                pollNextMessageTransfer();
            }
        }, null);
    }

    /**
     * A query exception is reported to the host and stops polling. An empty result re-arms the
     * timer for 5000 ms. A found row ends polling until the host asks again.
     */
    void pollNextMessageTransfer() {
        MessageTransfer nextMessage = null;
        try {
            nextMessage = pollForNextMessageTransfer();

        } catch (Throwable exception) {
            _host.handleFailedGetNextMessageTransfer(exception);
            return;
        }

        if (nextMessage == null) {
            _nextMessageTimer = _host.getReactor().addTimer(_pollingIntervalInMilliseconds, new TimerCallback() {
                @Override
                public void handleTimerCallback(long ignore, Object ignore2) {
                    _nextMessageTimer = null;
                    pollNextMessageTransfer();
                }
            }, null);

        } else {
            _host.handleCompletedGetNextMessageTransfer(nextMessage);
        }
    }

    @Override
    public void getNextReceiptTransfer() {
        if (_nextReceiptTimer != null) { throw new IllegalStateException(); }
        _nextReceiptTimer = _host.getReactor().addTimer(0L, new TimerCallback() {
            @Override
            public void handleTimerCallback(long ignore, Object ignore2) {
                _nextReceiptTimer = null;
                pollNextReceiptTransfer();
            }
        }, null);
    }

    /**
     * Same polling cycle as pollNextMessageTransfer, using the receipt timer and the receipt host
     * callbacks.
     */
    void pollNextReceiptTransfer() {
        ReceiptTransfer nextReceipt = null;
        try {
            nextReceipt = pollForNextReceiptTransfer();

        } catch (Throwable exception) {
            _host.handleFailedGetNextReceiptTransfer(exception);
            return;
        }

        if (nextReceipt == null) {
            _nextReceiptTimer = _host.getReactor().addTimer(
                    _pollingIntervalInMilliseconds,
                    new TimerCallback() {
                        @Override
                        public void handleTimerCallback(long ignore, Object ignore2) {
                            _nextReceiptTimer = null;
                            pollNextReceiptTransfer();
                        }
                    },
                    null);

        } else {
            _host.handleCompletedGetNextReceiptTransfer(nextReceipt);
        }
    }

    /**
     * Picks the lowest-Id inbox row that is not Confirmed, has a non-null ReceiptCode and is not
     * already out as a receipt transfer; e.g. with row 12 locked, the condition reads "NOT
     * Confirmed AND ReceiptCode IS NOT NULL AND Id NOT IN (12)".
     */
    ReceiptTransfer pollForNextReceiptTransfer() {
        SQLiteDatabase db = EnvoyDatabase.lock();
        Cursor cursor = null;
        try {
            cursor = db.query(getInboxName(),
                    new String[] {
                            "Source", "Destination", "UniqueIdentifier", "ReceiptCode", "Id"
                    },
                    "NOT Confirmed AND " +
                            "ReceiptCode IS NOT NULL " +
                            _receiptLock.whereExpression(),
                    null, null, null,
                    "Id ASC", "1");

            if (cursor.moveToNext()) {
                int databaseId = cursor.getInt(4);
                int source = cursor.getInt(0);
                int destination = cursor.getInt(1);
                byte[] identifier = decodeKeyIdentifier(cursor.getString(2));
                int code = cursor.getInt(3);

                MessageKey key = new MessageKey(source, destination, identifier);

                // The constructor locks the key and row id through receiptTransferStarted. If that
                // key is already locked, add throws, and pollNextReceiptTransfer reports the error
                // to the host as a failed get.
                return new DatabaseReceiptTransfer(this, databaseId, key, code);

            } else {
                return null;
            }
        } finally {
            if (cursor != null) cursor.close();
            EnvoyDatabase.release();
        }
    }

    /**
     * Picks the lowest-Id outbox row that is not Acknowledged and whose id is not in the message
     * lock.
     */
    MessageTransfer pollForNextMessageTransfer() {
        DatabaseMessageTransfer transfer;
        SQLiteDatabase db = EnvoyDatabase.lock();
        Cursor cursor = null;
        try {
            cursor = db.query(getOutboxName(),
                    new String[] {
                            "Source", "Destination", "UniqueIdentifier", "TypeCode", "SubtypeCode", "Data", "Id"
                    },
                    "NOT Acknowledged " +
                            _messageLock.whereExpression(),
                    null, null, null,
                    "Id ASC", "1");

            if (cursor.moveToNext()) {
                int databaseId = cursor.getInt(6);
                int source = cursor.getInt(0);
                int destination = cursor.getInt(1);
                byte[] identifier = decodeKeyIdentifier(cursor.getString(2));
                int type = cursor.getInt(3);
                int subtype = cursor.getInt(4);
                byte[] data = cursor.getBlob(5);

                // A zero source or destination stands for this store's defaults; e.g. a row with
                // Source 0 is sent with _defaultHostNumber as its source.
                if (source == 0) source = _defaultHostNumber;
                if (destination == 0) destination = _defaultDestination;

                MessageKey key = new MessageKey(source, destination, identifier);

                // The constructor locks the row id through messageTransferStart, before the send
                // is recorded as in progress below.
                transfer = new DatabaseMessageTransfer(this, databaseId, key, type, subtype, data);

                // While the key is in this map, storeReceipt parks any acknowledgement for it
                // instead of updating the outbox.
                _messageSendsInProgress.put(transfer.getKey(), transfer);

            } else {
                return null;
            }
        } finally {
            if (cursor != null) cursor.close();
            EnvoyDatabase.release();
        }

        return transfer;
    }

    /**
     * Deletes inbox rows that are both Confirmed and Processed; cleanOutbox does the same for
     * outbox rows that are Acknowledged and Processed.
     */
    static void cleanInbox(SQLiteDatabase db) {
        db.execSQL("DELETE FROM " + getInboxName() + " WHERE Confirmed AND Processed");
    }

    static void cleanOutbox(SQLiteDatabase db) {
        db.execSQL("DELETE FROM " + getOutboxName() + " WHERE Acknowledged AND Processed");
    }

    public void receiptTransferStarted(DatabaseReceiptTransfer transfer) { _receiptLock.add(transfer.getKey(), transfer.getRowId()); }

    /**
     * The parked receipt is removed before it is replayed; because callers clear
     * _messageSendsInProgress first, storeReceipt then applies it instead of parking it again.
     */
    void processAnyPausedAcknowledges(MessageKey key) {
        if (_pausedAcknowledgeStores.containsKey(key)) {
            ReceiptTransfer transfer = _pausedAcknowledgeStores.get(key);
            _pausedAcknowledgeStores.remove(key);
            storeReceipt(transfer);
        }
    }

    public void messageTransferStart(DatabaseMessageTransfer transfer) { _messageLock.add(transfer.getKey(), transfer.getRowId()); }

    /**
     * The message lock is kept on success, so the sent row is not polled again before its
     * acknowledgement clears the lock in storeReceipt.
     */
    public void messageTransferSucceeded(DatabaseMessageTransfer transfer) {
        if (_messageSendsInProgress.containsKey(transfer.getKey())) {
            _messageSendsInProgress.remove(transfer.getKey());
        }
        processAnyPausedAcknowledges(transfer.getKey());
    }

    /**
     * Rollback frees the row id so the unacknowledged row is polled and sent again. A parked
     * acknowledgement is still replayed, and it then marks the row Acknowledged, which stops the
     * resend.
     */
    public void messageTransferRollback(DatabaseMessageTransfer transfer) {
        _messageLock.removeIfContains(transfer.getKey());
        if (_messageSendsInProgress.containsKey(transfer.getKey())) {
            _messageSendsInProgress.remove(transfer.getKey());
        }
        processAnyPausedAcknowledges(transfer.getKey());
    }

    /**
     * Marks the inbox row Confirmed by its row id, which drops it from later receipt polls, and
     * then unlocks the key. An exception from the update propagates to the caller and leaves the
     * key locked.
     */
    public void receiptTransferSucceeded(DatabaseReceiptTransfer transfer) {
        SQLiteDatabase db = EnvoyDatabase.lock();
        try {
            ContentValues values = new ContentValues();
            values.put("ConfirmedAt", System.currentTimeMillis());
            values.put("Confirmed", true);

            db.update(getInboxName(), values, "Id = " + Integer.toString(transfer.getRowId()), new String[] {});

            _receiptLock.removeIfContains(transfer.getKey());
        } finally {
            EnvoyDatabase.release();
        }
    }

    /**
     * Only unlocks the key; the row stays unconfirmed and will be polled again.
     */
    public void receiptTransferRollback(DatabaseReceiptTransfer transfer) {
        _receiptLock.removeIfContains(transfer.getKey());
    }

    public static String getInboxName() { return "MessageInbox"; }

    public static String getOutboxName() { return "MessageOutbox"; }

    MessageStoreHost _host;

    /**
     * Delay between polls that find no row.
     */
    final long _pollingIntervalInMilliseconds = 5000;

    /**
     * Outbound transfers handed to the host and not yet succeeded or rolled back, by key.
     */
    HashMap<MessageKey, DatabaseMessageTransfer> _messageSendsInProgress = new HashMap<>();

    /**
     * Acknowledgements parked while their message is still in _messageSendsInProgress; at most one
     * per key.
     */
    HashMap<MessageKey, DatabaseReceiptTransfer> _pausedAcknowledgeStores = new HashMap<>();

    TimerHandle _nextMessageTimer = null;

    TimerHandle _nextReceiptTimer = null;

    int _defaultHostNumber;

    int _defaultDestination;

    /**
     * Holds outbox row ids for message transfers; _receiptLock below holds inbox row ids for
     * receipt transfers.
     */
    DatabaseIdSearchLock _messageLock = new DatabaseIdSearchLock();

    DatabaseIdSearchLock _receiptLock = new DatabaseIdSearchLock();
}
