/*
 * Queues outbound messages as rows in MessageOutbox and dispatches stored MessageInbox rows to
 * handlers registered by XML element name. Outbound payloads, from envelopes or XML documents, are
 * stored with a type code and an identifier built from the clock and a counter. Inbound work is
 * posted to the main thread: processInbox reads unprocessed rows under the EnvoyDatabase lock
 * inside one transaction, routes each by type code through processMessage, and marks them
 * processed only when the whole batch succeeds. Client state changes are likewise posted to the
 * main thread before observers hear of them.
 */
package com.quamevel.envoywymap.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.quamevel.envoy.formats.EnvoyEnvelope;
import com.quamevel.envoy.storage.EnvoyEnvelopedMessageHandler;
import com.quamevel.envoy.storage.EnvoyMessage;
import com.quamevel.envoy.storage.EnvoyPlainMessageHandler;
import com.quamevel.envoy.storage.TigrisClientObserver;
import com.quamevel.tigris.client.TigrisClientState;
import com.quamevel.tigris.client.TigrisStateObserver;
import com.quamevel.tigris.messagestores.database.EnvoyWymapDatabaseMessageStore;
import com.quamevel.utilities.DocumentUtilities;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class EnvoyMessageProcessor implements TigrisStateObserver
{
	/**
	 * These type codes are written to TypeCode on outbound rows and matched against each inbound
	 * row's TypeCode in processMessage; inbound subtypes are never checked.
	 */
	public static final int PlainXmlMessageType = 0xE00;
	public static final int PlainXmlMessageSubtype = 0;
	
	public static final int EnvoyEnvelopeMessageType = 0xBA;
	public static final int EnvoyEnvelopeMessageSubtype = 0;
	
	public static final int EnvoySynchronisationEnvelopeMessageType = 0xBB;
	public static final int EnvoySynchronisationEnvelopeMessageSubtype = 0;
	
	static final String _logTag = "EnvoyWymapMessageProcessing";
	
	/**
	 * Set by createInstance; getInstance returns null until that has run, and a second call
	 * replaces the instance along with its registered handlers and observers.
	 */
	static EnvoyMessageProcessor _instance;
	
	public static void createInstance()
	{
		_instance = new EnvoyMessageProcessor();
	}
	
	public static EnvoyMessageProcessor getInstance()
	{
		return _instance;
	}
	
	/**
	 * Increments on each send and wraps as a short; with the millisecond clock it tells apart
	 * messages sent within the same millisecond.
	 */
	short _uniqueIdentiferSequence = 0;
	Handler _mainThreadHandler = new Handler(Looper.getMainLooper());
	
	/**
	 * Plain handlers are keyed by the name of a child element of transfer, enveloped handlers by
	 * the body's root element name; registering a name again replaces the earlier handler.
	 */
	HashMap<String,EnvoyPlainMessageHandler> _plainHandlers = new HashMap<String,EnvoyPlainMessageHandler>();
	HashMap<String,EnvoyEnvelopedMessageHandler> _envelopedHandlers = new HashMap<String,EnvoyEnvelopedMessageHandler>();
	
	public void attachHandler(String tagName, EnvoyPlainMessageHandler h)
	{
		_plainHandlers.put(tagName, h);
	}
	
	public void attachHandler(String tagName, EnvoyEnvelopedMessageHandler h)
	{
		_envelopedHandlers.put(tagName, h);
	}

	TigrisClientState _state = TigrisClientState.Stopped;
	/**
	 * Neither locks nor opens a transaction itself, so the caller supplies a database it already
	 * holds, for example from EnvoyDatabase.lock.
	 */
	void send(SQLiteDatabase db, byte[] data,
		int typeCode, int subtypeCode, String processingSystem, String processingTag)
	{
		// Build a unique identifier for this message.
		ByteBuffer b = ByteBuffer.allocate(10);
		// Ten bytes: eight for the time, two for the sequence, big-endian by ByteBuffer default;
		// sequence 1 at time T gives T's eight bytes followed by 00 01.
		b.putLong(System.currentTimeMillis());
		b.putShort(_uniqueIdentiferSequence++);
		
		// Build content value set to store this message in the database.
		ContentValues v = new ContentValues();
		v.put("Source", 0);
		v.put("Destination", 0);
		v.put("UniqueIdentifier", EnvoyWymapDatabaseMessageStore.encodeKeyIdentifier(b.array()));
		v.put("TypeCode", typeCode);
		v.put("SubtypeCode", subtypeCode);
		v.put("Data", data);
		// MessageAt reads the clock again, so it can differ slightly from the time inside
		// UniqueIdentifier.
		v.put("MessageAt", System.currentTimeMillis());
		v.put("ProcessingSystem", processingSystem);
		v.put("ProcessingTag", processingTag);
		
		// Store this message in the database.
		db.insert("MessageOutbox", null, v);
	}
	
	/**
	 * Same encoding as sendEnvelope with only the type code changed; inbound, both codes go to
	 * processEnvoyEnvelopeMessage.
	 */
	public void sendSynchronisationEnvelope(SQLiteDatabase db, EnvoyEnvelope e, String processingSystem, String processingTag)
	{
		send(db, e.toArray(), EnvoySynchronisationEnvelopeMessageType, EnvoySynchronisationEnvelopeMessageSubtype,
			processingSystem, processingTag);
	}
	
	public void sendEnvelope(SQLiteDatabase db, EnvoyEnvelope e, String processingSystem, String processingTag)
	{
		send(db, e.toArray(), EnvoyEnvelopeMessageType, EnvoyEnvelopeMessageSubtype,
			processingSystem, processingTag);
	}
	
	public void sendDocument(SQLiteDatabase db, Document d, String processingSystem, String processingTag)
	{
		send(db, DocumentUtilities.getByteArrayFromDocument(d), PlainXmlMessageType, PlainXmlMessageSubtype,
			processingSystem, processingTag);
	}
	
	/**
	 * Holds the shared lock for the single insert and releases it even if the insert throws; since
	 * the lock is reentrant, calling this on a thread with an open transaction makes release throw
	 * IllegalStateException.
	 */
	public void sendDocument(Document d, String processingSystem, String processingTag)
	{
		SQLiteDatabase db = EnvoyDatabase.lock();
		try
		{
			sendDocument(db, d, processingSystem, processingTag);
		}
		finally
		{
			EnvoyDatabase.release();
		}
	}
	
	// Tigris Client State
	
	ArrayList<TigrisClientObserver> _stateObservers = new ArrayList<TigrisClientObserver>();
	public void addTigrisClientObserver(TigrisClientObserver observer)
	{
		_stateObservers.add(observer);
	}
	
	public void removeTigrisClientObserver(TigrisClientObserver observer)
	{
		_stateObservers.remove(observer);
	}
	
	public TigrisClientState getTigrisClientState()
	{
		// Reflects the last state applied on the main thread, so it can lag a change whose posted
		// runnable has not run yet.
		return _state;
	}
	
	@Override
	public void onTigrisClientStateChanged(final TigrisClientState state)
	{
		// Storing the state and notifying observers happen in the same runnable, so an observer
		// reading getTigrisClientState sees the new value.
		_mainThreadHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				_state = state;
				for (TigrisClientObserver observer : _stateObservers)
			    {
					observer.onClientStateChanged();
			    }
			}
		});
	}
	
	// New Inbound Message
	
	public void onInboxMessageStored()
	{
		// processInbox runs later on the main thread, not the caller's; each call queues its own
		// pass.
		_mainThreadHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				processInbox();
			}
		});
	}
	
	// Inbound Message Processing.
	
	void processInbox()
	{
		// The lock is held across the whole pass, including the failed-message update after the
		// transaction ends.
		SQLiteDatabase db = EnvoyDatabase.lock();
		Cursor queryData = null;
		Integer failedId = null;
		try
		{
			db.beginTransaction();
			// No ordering is requested, so rows arrive in whatever order SQLite returns them.
			queryData = db.query("MessageInbox",
				new String[] { "Id", "TypeCode", "SubtypeCode", "Data" },
				"Processed = 0", null, null, null, null);
			
			try
			{
				ArrayList<Integer> messagesProcessed = new ArrayList<Integer>();
				while (queryData.moveToNext())
				{
					EnvoyMessage message = new EnvoyMessage();
					message.setId(queryData.getInt(0));
					message.setTypeCode(queryData.getInt(1));
					message.setSubtypeCode(queryData.getInt(2));
					message.setData(queryData.getBlob(3));
					
					try
					{
						processMessage(message, db);
					}
					catch (RuntimeException ex)
					{
						failedId = message.getId();
						// Returning skips setTransactionSuccessful, but the inner finally still
						// runs, then the outer one releases the lock.
						return;
					}
					
					messagesProcessed.add(message.getId());
				}
				
				// Rows are marked only after every message in the batch was handled, inside the
				// same transaction as the handlers' own writes.
				for (int i : messagesProcessed)
				{
					ContentValues values = new ContentValues();
					values.put("Processed", true);
					values.put("ProcessedAt", System.currentTimeMillis());
					
					db.update("MessageInbox", values, "Id = " + Integer.toString(i), null);
				}
				
				db.setTransactionSuccessful();
			}
			finally
			{
				// Without setTransactionSuccessful this rolls back the handlers' writes along with
				// any Processed updates from this pass.
				db.endTransaction();
				queryData.close();
				// The failing message alone is marked processed, so the others run on the next
				// pass.
				if (failedId != null)
				{
					ContentValues values = new ContentValues();
					values.put("Processed", true);
					values.put("ProcessedAt", System.currentTimeMillis());
					// Runs after endTransaction, so this update commits on its own even though the
					// batch was rolled back.
					db.update("MessageInbox", values, "Id = ?", new String[] { failedId.toString() });
					onInboxMessageStored();
				}
			}
		}
		finally
		{
			if (queryData != null)
				queryData.close();
			EnvoyDatabase.release();
		}
	}
	
	void processPlainXmlMessage(EnvoyMessage message, SQLiteDatabase storageContext)
		throws SAXException, XPathExpressionException
	{
		// XPath picks the element children of a root named transfer; with
		// <transfer><a/><b/></transfer> and a handler only for a, a is handled once and b is
		// logged and skipped. Any other root yields no nodes.
		Document d = DocumentUtilities.getDocumentFromByteArray(message.getData());
		
		XPath xpath = XPathFactory.newInstance().newXPath();
        NodeList nodes = (NodeList) xpath.evaluate("transfer/*", d, XPathConstants.NODESET);
			
        for (int i = 0; i < nodes.getLength(); i++)
        {
            Node node = nodes.item(i);
            
            String messageHandlerName = node.getNodeName();
            if (_plainHandlers.containsKey(messageHandlerName))
            	_plainHandlers.get(messageHandlerName).handleMessage(node, storageContext);
            else
            	Log.e(_logTag, String.format("Unhandled transfer message type \"%s\", ignoring message.", messageHandlerName));
        }
	}
	
	void processEnvoyEnvelopeMessage(EnvoyMessage message, SQLiteDatabase storageContext)
		throws SAXException
	{
		EnvoyEnvelope envelope = EnvoyEnvelope.fromArray(message.getData());
		// The envelope body is parsed as its own XML document; its root element name alone chooses
		// the handler, which also receives the envelope.
		Document messageBody = DocumentUtilities.getDocumentFromByteArray(envelope.getBody());
		
		Element messageRoot = messageBody.getDocumentElement();
		
		String messageHandlerName = messageRoot.getNodeName();
		if (_envelopedHandlers.containsKey(messageHandlerName))
        	_envelopedHandlers.get(messageHandlerName).handleMessage(messageRoot, envelope, storageContext);
        else
        	Log.e(_logTag, String.format("Unhandled enveloped message type \"%s\", ignoring message.", messageHandlerName));
	}
	
	void processMessage(EnvoyMessage message, SQLiteDatabase storageContext)
	{
		try
		{
			// A type code matching none of the three constants does nothing, counts as handled,
			// and processInbox marks it processed.
			if (message.getTypeCode() == PlainXmlMessageType)
				processPlainXmlMessage(message, storageContext);
			else if (message.getTypeCode() == EnvoyEnvelopeMessageType)
				processEnvoyEnvelopeMessage(message, storageContext);
			else if (message.getTypeCode() == EnvoySynchronisationEnvelopeMessageType)
				processEnvoyEnvelopeMessage(message, storageContext);
		}
		catch (Throwable ex)
		{
			Log.e(_logTag, "An unhandled exception occurred processing inbound messages.", ex);
			// Rethrowing stops processInbox before setTransactionSuccessful, so the whole batch
			// rolls back; processInbox marks this message processed and runs the rest again.
			throw new RuntimeException("An unhandled exception occurred processing inbound messages.", ex);
		}
	}
}
