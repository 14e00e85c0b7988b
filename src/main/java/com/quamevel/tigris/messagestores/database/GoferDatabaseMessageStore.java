/*
 * Keeps protocol messages in two SQLite tables, reached between GoferDatabase.lock and release:
 * incoming messages go into the inbox, and outgoing ones are read from the outbox, oldest Id
 * first, one per poll. Polls run on reactor timers: the first runs at once, and when nothing is
 * found the poll retries every five seconds until a row appears. Rows already handed out are kept
 * out of later polls by the two search locks. A receipt that arrives while a send with the same
 * key is still in progress is parked, then stored once that send succeeds or rolls back.
 */
package com.quamevel.tigris.messagestores.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;

import com.garvozo.reactorcore.TimerCallback;
import com.garvozo.reactorcore.TimerHandle;
import com.quamevel.gofer.storage.GoferDatabase;
import com.quamevel.gofer.storage.GoferMessageProcessor;
import com.quamevel.tigris.exceptions.ProtocolException;
import com.quamevel.tigris.messagestores.base.MessageKey;
import com.quamevel.tigris.messagestores.base.MessageStore;
import com.quamevel.tigris.messagestores.base.MessageStoreHost;
import com.quamevel.tigris.messagestores.base.MessageTransfer;
import com.quamevel.tigris.messagestores.base.ReceiptTransfer;

import java.util.HashMap;

public class GoferDatabaseMessageStore implements MessageStore
{
	static final String _logTag = "GoferDatabaseMessageStore";

	/**
	 * Used in place of an outbox Source or Destination of 0 when building the key of an outgoing
	 * transfer.
	 */
	private int _defaultDestination;
	private int _defaultHostNumber;
	private MessageStoreHost _host;
	/**
	 * Delay before polling again after a poll found no row.
	 */
	private final long _pollingIntervalInMilliseconds = 5000; //5 seconds
	/**
	 * Outbox transfers handed to the host and not yet finished. storeReceipt checks this map to
	 * decide whether a receipt must wait.
	 */
	private HashMap<MessageKey, DatabaseMessageTransfer> _messageSendsInProgress;
	/**
	 * Holds at most one waiting receipt per key; a second receipt for the same key is rolled back
	 * with a ProtocolException.
	 */
	private HashMap<MessageKey, DatabaseReceiptTransfer> _pausedAcknowledgeStores;
	/**
	 * Non-null while a poll is scheduled. getNextMessageTransfer throws if it is already set.
	 */
	private TimerHandle _nextMessageTimer;
	private TimerHandle _nextReceiptTimer;
	/**
	 * Rows already given out. Their whereExpression text is appended to the poll queries to skip
	 * them.
	 */
	private DatabaseIdSearchLock _messageLock;
	private DatabaseIdSearchLock _receiptLock;

    public GoferDatabaseMessageStore(int defaultHostNumber, int defaultDestination)
    {
    	_messageSendsInProgress = new HashMap<MessageKey, DatabaseMessageTransfer>();
    	_pausedAcknowledgeStores = new HashMap<MessageKey, DatabaseReceiptTransfer>();
    	_nextMessageTimer = null;
    	_nextReceiptTimer = null;
    	_messageLock = new DatabaseIdSearchLock();
    	_receiptLock = new DatabaseIdSearchLock();
    	_defaultHostNumber = defaultHostNumber;
    	_defaultDestination = defaultDestination;
    }

    /**
     * Base64 with NO_WRAP gives a single-line string, so an identifier can be stored in
     * UniqueIdentifier and found again by plain equality.
     */
    public static String encodeKeyIdentifier(byte[] identifier)
    {
    	return Base64.encodeToString(identifier, Base64.NO_WRAP);
    }

    public static byte[] decodeKeyIdentifier(String identifier)
    {
    	return Base64.decode(identifier, Base64.NO_WRAP);
    }

	@Override
	public void open(MessageStoreHost host)
	{
		_host = host;
	}

	@Override
	public void close()
	{
		if (_nextMessageTimer != null)
		{
			_nextMessageTimer.cancel();
			_nextMessageTimer = null;
		}

		if (_nextReceiptTimer != null)
		{
			_nextReceiptTimer.cancel();
			_nextReceiptTimer = null;
		}
	}

	/**
	 * Source and Destination are ints concatenated into the SQL, while the encoded identifier is
	 * passed as a bound argument. Any matching row counts as a duplicate.
	 */
	private boolean getInboxMessageExists(SQLiteDatabase db, MessageKey key)
	{
    	String[] columns = { "Id" };

    	String search = "Source = " + Integer.toString(key.getSource())
					+ " AND Destination = " + Integer.toString(key.getDestination())
					+ " AND UniqueIdentifier = ?";

    	Cursor cursor = db.query(getInboxName(), columns, search, new String[]{ GoferDatabaseMessageStore.encodeKeyIdentifier(key.getIdentifier()) }, null, null, null);

    	try
    	{
    		if(cursor.getCount() > 0)
    			return true;

    		return false;
    	}
    	finally
    	{
    		cursor.close();
    	}
	}

	/**
	 * Inserts only when no inbox row has this key. A repeated key still reports success, so a
	 * resent message is stored once.
	 */
	@Override
	public void storeMessage(MessageTransfer transfer)
	{
    	SQLiteDatabase db = GoferDatabase.lock();
		try
		{
			if(!getInboxMessageExists(db, transfer.getKey()))
			{
		        ContentValues values = new ContentValues();
				values.put("Source", transfer.getKey().getSource());
				values.put("Destination", transfer.getKey().getDestination());
				values.put("UniqueIdentifier", encodeKeyIdentifier(transfer.getKey().getIdentifier()));
				values.put("TypeCode", transfer.getMessageType());
				values.put("SubtypeCode", transfer.getMessageSubtype());
				values.put("Data", transfer.getMessageData());
				values.put("MessageAt", System.currentTimeMillis());
				// A non-null ReceiptCode is what pollForNextReceiptTransfer's filter requires
				// before it can return a receipt for this row.
				values.put("ReceiptCode", 0);

				db.insertOrThrow(getInboxName(), null, values);

				transfer.succeeded();
			}
			else
			{
				transfer.succeeded(); //Already stored; treat as success and ignore.
				return;
			}
		}
		catch(SQLException e)
		{
			// SQL failures are wrapped with a message; any other exception is passed to rollback
			// as it is.
			transfer.rollback(new RuntimeException("An error occured storing the message to the local database.", e));
		}
		catch(Exception e)
		{
			transfer.rollback(e);
		}
		finally
		{
			GoferDatabase.release();
		}

		//Don't run this stuff while locked.
		GoferMessageProcessor goferProcessor = GoferMessageProcessor.getInstance();
		// Runs after an insert or a rollback. A duplicate returns early inside the try, so release
		// still runs but this notification does not.
		goferProcessor.onInboxMessageStored();
	}

	/**
	 * A value of 0 in an outbox row's Source or Destination matches any key, because send keys
	 * replace 0 with the defaults. For example, a row with Source 0 and default host 7 is sent as
	 * source 7, and the clause "(Source = 0 OR Source = 7)" still finds it.
	 */
	@Override
	public void storeReceipt(ReceiptTransfer transfer)
	{
		SQLiteDatabase db = GoferDatabase.lock();
		try
		{
			if (!_messageSendsInProgress.containsKey(transfer.getKey()))
			{
				ContentValues values = new ContentValues();
				values.put("Acknowledged", true);
				values.put("AcknowledgedAt", System.currentTimeMillis());
				values.put("ReceiptCode", transfer.getReceiptCode());

				String proposition = "(Source = 0 OR Source = " + Integer.toString(transfer.getKey().getSource()) + ")"
						+ " AND (Destination = 0 OR Destination = " + Integer.toString(transfer.getKey().getDestination()) + ")"
						+ " AND UniqueIdentifier = ?";

				db.update(getOutboxName(), values, proposition, new String[] { encodeKeyIdentifier(transfer.getKey().getIdentifier()) });

				// The acknowledged row no longer matches NOT Acknowledged, so its lock entry is
				// dropped here.
				_messageLock.removeIfContains(transfer.getKey());

        		transfer.succeeded();
			}
			else
			{
				// The parked receipt is not finished now. processAnyPausedAcknowledges calls
				// storeReceipt with it again once the send ends. The cast fails for other
				// ReceiptTransfer types, and that exception is caught below and rolled back.
				if (!_pausedAcknowledgeStores.containsKey(transfer.getKey()))
				{
					_pausedAcknowledgeStores.put(transfer.getKey(), (DatabaseReceiptTransfer)transfer);
				}
				else
				{
					transfer.rollback(new ProtocolException("An attempt was made to issue two acknowledge commands with the same message key."));
				}
			}
		}
		catch(SQLException e)
		{
			transfer.rollback(new RuntimeException("An error occured storing the message to the local database.", e));
		}
		catch(Exception e)
		{
			transfer.rollback(e);
		}
		finally
		{
			GoferDatabase.release();
		}
	}

	@Override
	public void getNextMessageTransfer()
	{
		// Only one message poll may be pending at a time.
		if(_nextMessageTimer != null)
			throw new IllegalStateException();

		// The callback clears the field before polling, so the poll can set a new retry timer
		// without tripping the check above.
		TimerCallback cb = new TimerCallback()
		{
            public void handleTimerCallback(long startTime, Object userData)
            {
            	_nextMessageTimer = null;
            	pollNextMessageTransfer();
            }
		};

		// A zero delay makes the first poll run from the reactor, not on the caller's stack.
		_nextMessageTimer = _host.getReactor().addTimer(0, cb, null);
	}

	/**
	 * Any Throwable from the query goes to the host's failure handler, and no retry is scheduled.
	 * After a transfer is delivered no timer remains, so the next one needs another
	 * getNextMessageTransfer call.
	 */
	private void pollNextMessageTransfer()
	{
		MessageTransfer messageTransfer;

		try
		{
			messageTransfer = pollForNextMessageTransfer();
		}
		catch(Throwable e)
		{
			_host.handleFailedGetNextMessageTransfer(e);
			return;
		}

		if (messageTransfer == null)
		{
			TimerCallback timerCallback = new TimerCallback()
    		{
    			@Override
                public void handleTimerCallback(long startTime, Object userData)
                {
    				_nextMessageTimer = null;
                	pollNextMessageTransfer();
                }
    		};

    		_nextMessageTimer = _host.getReactor().addTimer(_pollingIntervalInMilliseconds, timerCallback, null);
		}
		else
		{
			_host.handleCompletedGetNextMessageTransfer(messageTransfer);
		}
	}

	/**
	 * Works like getNextMessageTransfer, using the receipt timer and the receipt poll.
	 */
	@Override
	public void getNextReceiptTransfer()
	{
		if(_nextReceiptTimer != null)
			throw new IllegalStateException();

		TimerCallback cb = new TimerCallback()
		{
            public void handleTimerCallback(long startTime, Object userData)
            {
            	_nextReceiptTimer = null;
            	pollNextReceiptTransfer();
            }
		};

		_nextReceiptTimer = _host.getReactor().addTimer(0, cb, null);
	}

	/**
	 * Reports failures the same way as pollNextMessageTransfer, retries after the interval when
	 * nothing is found, and otherwise delivers one receipt.
	 */
	private void pollNextReceiptTransfer()
	{
		ReceiptTransfer receiptTransfer;

		try
		{
			receiptTransfer = pollForNextReceiptTransfer();
		}
		catch(Throwable e)
		{
			_host.handleFailedGetNextReceiptTransfer(e);
			return;
		}

		if (receiptTransfer == null)
		{
			TimerCallback timerCallback = new TimerCallback()
    		{
    			@Override
                public void handleTimerCallback(long startTime, Object userData)
                {
    				_nextReceiptTimer = null;
    				pollNextReceiptTransfer();
                }
    		};

    		_nextReceiptTimer = _host.getReactor().addTimer(_pollingIntervalInMilliseconds, timerCallback, null);
		}
		else
		{
			_host.handleCompletedGetNextReceiptTransfer(receiptTransfer);
		}
	}

	/**
	 * Reads the oldest unconfirmed inbox row that has a receipt code and is not locked. Cursor
	 * indexes follow the columns array, so Id is index 4. The row is locked only later, in
	 * receiptTransferStarted.
	 */
	ReceiptTransfer pollForNextReceiptTransfer()
	{
		SQLiteDatabase db;
		Cursor cursor = null;

		db = GoferDatabase.lock();

		try
		{
			cursor = db.query(getInboxName(),
					  new String[]{ "Source", "Destination", "UniqueIdentifier", "ReceiptCode", "Id" },
					  "NOT Confirmed AND ReceiptCode IS NOT NULL " + _receiptLock.whereExpression(), null, null, null, "Id ASC", "1");

			if (cursor.moveToNext())
			{
				int rowId = cursor.getInt(4);

				int source = cursor.getInt(0);
				int dest = cursor.getInt(1);
				byte[] identifier = decodeKeyIdentifier(cursor.getString(2));
				int receiptCode = cursor.getInt(3);

				MessageKey key = new MessageKey(source, dest, identifier);
				DatabaseReceiptTransfer transfer = new DatabaseReceiptTransfer(this, rowId, key, receiptCode);

				return transfer;
			}
		}
		finally
		{
			if (cursor != null)
				cursor.close();

			GoferDatabase.release();
		}

		return null;
	}

	/**
	 * Returns the oldest unacknowledged outbox row that is not locked. Recording it in
	 * _messageSendsInProgress before returning makes storeReceipt hold back receipts for this key.
	 * The row is locked only in messageTransferStart.
	 */
	private MessageTransfer pollForNextMessageTransfer()
	{
		SQLiteDatabase db;
		Cursor cursor = null;
		DatabaseMessageTransfer messageTransfer;

		db = GoferDatabase.lock();
		try
		{
			String query = "NOT Acknowledged " + _messageLock.whereExpression();

			cursor = db.query(getOutboxName(),
					  new String[]{ "Source", "Destination", "UniqueIdentifier", "TypeCode", "SubtypeCode", "Data", "Id" },
					  query, null, null, null, "Id ASC", "1");

			if(cursor.moveToNext())
			{
				int rowId = cursor.getInt(6);

				int source = cursor.getInt(0);
				int dest = cursor.getInt(1);
				byte[] identifier = decodeKeyIdentifier(cursor.getString(2));
				int typeCode = cursor.getInt(3);
				int subtypeCode = cursor.getInt(4);
				byte[] data = cursor.getBlob(5);
				//A source or destination of 0 falls back to the configured defaults.
				if(source == 0)
					source = _defaultHostNumber;
				if(dest == 0)
					dest = _defaultDestination;
				// The key carries the substituted defaults, so receipts for it match the Source =
				// 0 branch in storeReceipt.
				MessageKey key = new MessageKey(source, dest, identifier);
				messageTransfer = new DatabaseMessageTransfer(this, rowId, key, typeCode, subtypeCode, data);
				_messageSendsInProgress.put(messageTransfer.getKey(), messageTransfer);
			}
			else
			{
				return null;
			}
		}
		finally
		{
			if (cursor != null)
				cursor.close();
			GoferDatabase.release();
		}

		return messageTransfer;
	}

	/**
	 * Deletes inbox rows that are both confirmed and processed. The caller supplies the database
	 * and takes the lock itself.
	 */
	static void cleanInbox(SQLiteDatabase db)
	{
		db.execSQL("DELETE FROM " + getInboxName() +
			" WHERE Confirmed AND Processed");
	}

	/**
	 * Deletes outbox rows that are both acknowledged and processed. As with cleanInbox, the caller
	 * supplies the database.
	 */
	static void cleanOutbox(SQLiteDatabase db)
	{
		db.execSQL("DELETE FROM " + getOutboxName() +
			" WHERE Acknowledged AND Processed");
	}

	public static String getInboxName()
	{
		return "MessageInbox";
	}

	public static String getOutboxName()
	{
		return "MessageOutbox";
	}

	@Override
	public void receiptTransferStarted(DatabaseReceiptTransfer receiptTransfer)
	{
		_receiptLock.add(receiptTransfer.getKey(), receiptTransfer.getRowId());
	}

	/**
	 * The entry is removed before storeReceipt runs. Callers drop the key from
	 * _messageSendsInProgress first, so storeReceipt updates the outbox instead of parking the
	 * receipt again.
	 */
	void processAnyPausedAcknowledges(MessageKey key)
	{
		//If there are waiting acknowledges, process them now.
		if (_pausedAcknowledgeStores.containsKey(key))
		{
			ReceiptTransfer transfer = _pausedAcknowledgeStores.get(key);
    		_pausedAcknowledgeStores.remove(key);
    		storeReceipt(transfer);
		}
	}

	@Override
	public void messageTransferStart(DatabaseMessageTransfer messageTransfer)
	{
		_messageLock.add(messageTransfer.getKey(), messageTransfer.getRowId());
	}

	/**
	 * The row stays in _messageLock after success, so later polls skip it until storeReceipt
	 * acknowledges it and unlocks it.
	 */
	@Override
	public void messageTransferSucceeded(DatabaseMessageTransfer messageTransfer)
	{
		if (_messageSendsInProgress.containsKey(messageTransfer.getKey()))
		{
			_messageSendsInProgress.remove(messageTransfer.getKey());
		}

		processAnyPausedAcknowledges(messageTransfer.getKey());
	}

	/**
	 * Unlocking the row lets the next message poll pick it up again.
	 */
	@Override
	public void messageTransferRollback(DatabaseMessageTransfer messageTransfer)
	{
		_messageLock.removeIfContains(messageTransfer.getKey());

		if (_messageSendsInProgress.containsKey(messageTransfer.getKey()))
		{
			_messageSendsInProgress.remove(messageTransfer.getKey());
		}

		processAnyPausedAcknowledges(messageTransfer.getKey());
	}

	/**
	 * Marking the inbox row confirmed by its Id hides it from receipt polls and makes it a
	 * candidate for cleanInbox once it is also processed.
	 */
	@Override
	public void receiptTransferSucceeded(DatabaseReceiptTransfer receiptTransfer)
	{
		SQLiteDatabase db = GoferDatabase.lock();
		try
		{
			ContentValues contentValues = new ContentValues();
			contentValues.put("ConfirmedAt", System.currentTimeMillis());
			contentValues.put("Confirmed", true);

			String proposition = "Id = " + Integer.toString(receiptTransfer.getRowId());
			db.update(getInboxName(), contentValues, proposition, new String[0]);

			_receiptLock.removeIfContains(receiptTransfer.getKey());
		}
		finally
		{
			GoferDatabase.release();
		}
	}

	/**
	 * Unlocking lets a later receipt poll return this row again, since it is still unconfirmed.
	 */
	@Override
	public void receiptTransferRollback(DatabaseReceiptTransfer receiptTransfer)
	{
		_receiptLock.removeIfContains(receiptTransfer.getKey());
	}
}
