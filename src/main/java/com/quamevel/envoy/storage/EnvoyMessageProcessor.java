/*
 * Turns outgoing XML documents and envelopes into MessageOutbox rows. It drains unprocessed
 * MessageInbox rows by parsing each one and dispatching its operations to handlers registered by
 * element name. One instance is shared through createInstance and getInstance. Inbox passes run on
 * the main thread, under the EnvoyDatabase lock, inside one transaction. If a message throws, the
 * whole pass rolls back, that message alone is marked processed, and a new pass is posted. Client
 * state changes are also posted to the main thread, where the state is stored and observers are
 * told.
 */
package com.quamevel.envoy.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.quamevel.envoy.formats.EnvoyEnvelope;
import com.quamevel.tigris.client.TigrisClientState;
import com.quamevel.tigris.messagestores.database.EnvoyDatabaseMessageStore;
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

public class EnvoyMessageProcessor
{
    /**
     * The send methods write these codes to TypeCode, and processMessage compares against them.
     * Inbox rows with any other TypeCode are skipped without error but are still marked processed.
     */
    public static final int PlainXmlMessageType = 0x0E00;
    public static final int PlainXmlMessageSubtype = 0x00;

    public static final int EnvoyEnvelopeMessageType = 0xBA;
    public static final int EnvoyEnvelopeMessageSubtype = 0x00;

    /**
     * Appended after the timestamp so that several sends in one millisecond get different
     * identifiers. Being a short, it wraps from 32767 to -32768.
     */
    short _uniqueIdentiferSequence = 0;
    Handler _mainThreadHandler = new Handler(Looper.getMainLooper());

    /**
     * Keyed by element name. Attaching a second handler under the same key replaces the first.
     */
    HashMap<String, EnvoyPlainMessageHandler> _plainHandlers = new HashMap<>();
    HashMap<String, EnvoyEnvelopedMessageHandler> _envelopedHandlers = new HashMap<>();
    TigrisClientState _state = TigrisClientState.Stopped;
    ArrayList<TigrisClientObserver> _stateObservers = new ArrayList<>();

    /**
     * Null until createInstance runs. Each call replaces the instance with a new one that has no
     * handlers or observers.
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

    static final String _logTag = "EnvoyMessageProcessing";

    public void attachHandler(String messageKey, EnvoyPlainMessageHandler handler)
    {
        _plainHandlers.put(messageKey, handler);
    }

    public void attachHandler(String messageKey, EnvoyEnvelopedMessageHandler handler)
    {
        _envelopedHandlers.put(messageKey, handler);
    }

    /**
     * Inserts one MessageOutbox row on the connection the caller supplies, with Source and
     * Destination set to 0. Locking is left to the caller.
     */
    void send(SQLiteDatabase connection, byte[] data, int typeCode, int subtypeCode, String processingSystem, String processingTag)
    {
        // Unique identifier: current timestamp followed by a sequence number.
        ByteBuffer uniqueIdentifierBuffer = ByteBuffer.allocate(Long.SIZE / Byte.SIZE + Short.SIZE / Byte.SIZE);
        // Long.SIZE / Byte.SIZE is 8 and Short.SIZE / Byte.SIZE is 2, so the buffer holds exactly
        // the 10 bytes put into it.
        uniqueIdentifierBuffer.putLong(System.currentTimeMillis());
        uniqueIdentifierBuffer.putShort(_uniqueIdentiferSequence++);

        ContentValues messageValues = new ContentValues();
        messageValues.put("Source", 0);
        messageValues.put("Destination", 0);
        messageValues.put("UniqueIdentifier", EnvoyDatabaseMessageStore.encodeKeyIdentifier(uniqueIdentifierBuffer.array()));
        messageValues.put("TypeCode", typeCode);
        messageValues.put("SubtypeCode", subtypeCode);
        messageValues.put("Data", data);
        // Read separately from the timestamp inside the identifier, so the two values can differ.
        messageValues.put("MessageAt", System.currentTimeMillis());
        messageValues.put("ProcessingSystem", processingSystem);
        messageValues.put("ProcessingTag", processingTag);

        connection.insert("MessageOutbox", null, messageValues);
    }

    public void sendEnvelope(SQLiteDatabase connection, EnvoyEnvelope envelope, String processingSystem, String processingTag)
    {
        send(connection, envelope.toArray(), EnvoyEnvelopeMessageType, EnvoyEnvelopeMessageSubtype, processingSystem, processingTag);
    }

    public void sendDocument(SQLiteDatabase connection, Document document, String processingSystem, String processingTag)
    {
        send(connection, DocumentUtilities.getByteArrayFromDocument(document), PlainXmlMessageType, PlainXmlMessageSubtype, processingSystem, processingTag);
    }

    /**
     * Wraps the connection-taking overload in lock and release. The finally block frees the lock
     * even if serialising or inserting throws.
     */
    public void sendDocument(Document document, String processingSystem, String processingTag)
    {
        SQLiteDatabase connection = EnvoyDatabase.lock();

        try
        {
            sendDocument(connection, document, processingSystem, processingTag);
        }
        finally
        {
            EnvoyDatabase.release();
        }
    }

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
        return _state;
    }

    /**
     * May be called from any thread. _state changes only when the posted runnable runs, so
     * getTigrisClientState returns the old value until then.
     */
    public void onTigrisClientStateChanged(final TigrisClientState state)
    {
        _mainThreadHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                _state = state;
                for (TigrisClientObserver observer : _stateObservers)
                    observer.onClientStateChanged();
            }
        });
    }

    /**
     * Posts processInbox instead of running it, so every pass runs on the main thread after
     * whatever is already queued there.
     */
    public void onInboxMessageStored()
    {
        _mainThreadHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                processInbox();
            }
        });
    }

    /**
     * Hands each row with Processed = 0 to processMessage in cursor order. The ids of messages
     * that succeed are collected and marked processed only after the loop, inside the same
     * transaction.
     */
    void processInbox()
    {
        SQLiteDatabase connection = EnvoyDatabase.lock();
        Cursor unprocessedMessageCursor = null;
        Integer failedId = null;

        try
        {
            // beginTransaction comes after lock, and endTransaction (inner finally) comes before
            // release (outer finally). Keep this nesting, because release throws
            // IllegalStateException while a transaction is open.
            connection.beginTransaction();

            try
            {
                // The column order here fixes the cursor indexes 0 to 3 read below.
                unprocessedMessageCursor = connection.query(
                    "MessageInbox",
                    new String[] { "Id", "TypeCode", "SubtypeCode", "Data" },
                    "Processed = 0",
                    null,
                    null,
                    null,
                    null);

                ArrayList<Integer> processedTransferMessageIDs = new ArrayList<>();

                while (unprocessedMessageCursor.moveToNext())
                {
                    EnvoyMessage message = new EnvoyMessage();
                    message.setId(unprocessedMessageCursor.getInt(0));
                    message.setTypeCode(unprocessedMessageCursor.getInt(1));
                    message.setSubtypeCode(unprocessedMessageCursor.getInt(2));
                    message.setData(unprocessedMessageCursor.getBlob(3));
                    try
                    {
                        processMessage(message, connection);
                    }
                    catch (RuntimeException exception)
                    {
                        failedId = message.getId();
                        // Returning skips setTransactionSuccessful, so endTransaction rolls back
                        // every handler write made in this pass, including those of earlier
                        // messages.
                        return;
                    }
                    processedTransferMessageIDs.add(message.getId());
                }

                for (Integer id : processedTransferMessageIDs)
                {
                    ContentValues processingValues = new ContentValues();
                    // The boolean is stored as 1, which the Processed = 0 filter then excludes.
                    processingValues.put("Processed", true);
                    processingValues.put("ProcessedAt", System.currentTimeMillis());

                    connection.update(
                            "MessageInbox",
                            processingValues,
                            "Id = " + id.toString(),
                            null);
                }

                connection.setTransactionSuccessful();
            }
            finally
            {
                // Runs both on success and on the early return. The failed-message update that
                // follows is outside any transaction, so it persists even though the pass rolled
                // back.
                connection.endTransaction();
                // The failing message alone is marked processed, so the others run on the next
                // pass.
                if (failedId != null)
                {
                    ContentValues processingValues = new ContentValues();
                    processingValues.put("Processed", true);
                    processingValues.put("ProcessedAt", System.currentTimeMillis());
                    connection.update("MessageInbox", processingValues, "Id = ?", new String[] { failedId.toString() });
                    // Example: rows 4, 5 and 6, with 5 throwing. The effects of 4 are rolled back,
                    // 6 is never reached, and 5 is marked processed. The pass posted here then
                    // handles 4 and 6 after this one releases the lock.
                    onInboxMessageStored();
                }
            }
        }
        finally
        {
            // Stays null if beginTransaction or the query threw. Otherwise it is closed before the
            // lock is released.
            if (unprocessedMessageCursor != null)
                unprocessedMessageCursor.close();

            EnvoyDatabase.release();
        }
    }

    /**
     * Parses the data as XML and selects each element child of a root element named transfer. If
     * the root has another name, the node set is empty and nothing is dispatched. Unknown child
     * names are logged and skipped. Parse errors and handler exceptions propagate to
     * processMessage.
     */
    void processPlainXmlMessage(EnvoyMessage message, SQLiteDatabase connection) throws SAXException, XPathExpressionException
    {
        Document messageDocument = DocumentUtilities.getDocumentFromByteArray(message.getData());

        XPath messageXPath = XPathFactory.newInstance().newXPath();
        NodeList operations = (NodeList)messageXPath.evaluate("transfer/*", messageDocument, XPathConstants.NODESET);

        for (int i = 0; i < operations.getLength(); i++)
        {
            Node operationNode = operations.item(i);
            String operationName = operationNode.getNodeName();

            if (_plainHandlers.containsKey(operationName))
                _plainHandlers.get(operationName).handleMessage(operationNode, connection);
            else
                Log.e(_logTag, String.format("Unhandled transfer message type \"%s\", ignoring message.", operationName));
        }
    }

    /**
     * Decodes the envelope and parses its body as XML. It then dispatches once, on the root
     * element's name, passing the envelope along with that element.
     */
    void processEnvoyEnvelopeMessage(EnvoyMessage message, SQLiteDatabase connection) throws SAXException
    {
        EnvoyEnvelope envelope = EnvoyEnvelope.fromArray(message.getData());
        Document messageDocument = DocumentUtilities.getDocumentFromByteArray(envelope.getBody());
        Element messageRoot = messageDocument.getDocumentElement();

        String operationName = messageRoot.getNodeName();

        if (_envelopedHandlers.containsKey(operationName))
            _envelopedHandlers.get(operationName).handleMessage(messageRoot, envelope, connection);
        else
            Log.e(_logTag, String.format("Unhandled enveloped message type \"%s\", ignoring message.", operationName));
    }

    /**
     * Catches any Throwable, Errors included, logs it and rethrows it wrapped in a
     * RuntimeException, the one type processInbox catches per message.
     */
    void processMessage(EnvoyMessage message, SQLiteDatabase connection)
    {
        try
        {
            if (message.getTypeCode() == PlainXmlMessageType)
                processPlainXmlMessage(message, connection);
            else if (message.getTypeCode() == EnvoyEnvelopeMessageType)
                processEnvoyEnvelopeMessage(message, connection);
        }
        catch (Throwable throwable)
        {
            Log.e(_logTag, "An unhandled exception occurred processing inbound messages.", throwable);
            // Rethrowing aborts the whole inbox pass and its transaction; processInbox then marks
            // this message processed and runs the rest again.
            throw new RuntimeException("An unhandled exception occurred processing inbound messages.", throwable);
        }
    }
}
