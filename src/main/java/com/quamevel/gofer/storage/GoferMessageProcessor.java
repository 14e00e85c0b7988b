package com.quamevel.gofer.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.quamevel.envoy.formats.EnvoyEnvelope;
import com.quamevel.envoy.storage.EnvoyMessage;
import com.quamevel.envoy.storage.EnvoyPlainMessageHandler;
import com.quamevel.envoy.storage.JourneyUpdateClientObserver;
import com.quamevel.envoy.storage.TigrisClientObserver;
import com.quamevel.tigris.client.TigrisClientState;
import com.quamevel.tigris.client.TigrisStateObserver;
import com.quamevel.tigris.messagestores.database.GoferDatabaseMessageStore;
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

/**
 * Responsible for sending and receiving messages between the tigris client and services, specifically
 * reading unprocessed messages from the MessageInbox table and sending them by inserting them into
 * the MessageOutbox table.
 */
public class GoferMessageProcessor implements TigrisStateObserver {
    /**
     * This is null until createInstance runs. Calling createInstance again replaces the instance
     * and drops its handlers and observers.
     */
    private static GoferMessageProcessor _instance = null;
    private static final String _logTag = "GoferMessageProcessing";
    /**
     * The counter wraps from 32767 to -32768, so an identifier repeats only after 65536 sends
     * within the same millisecond.
     */
    private short _uniqueIdentiferSequence = 0;
    private Handler _mainThreadHandler = new Handler(Looper.getMainLooper());
    private HashMap<String, EnvoyPlainMessageHandler> _plainHandlers = new HashMap<>();
    private HashMap<String, com.quamevel.envoy.storage.EnvoyEnvelopedMessageHandler> _envelopedHandlers = new HashMap<>();
    private TigrisClientState _state = TigrisClientState.Stopped;
    private ArrayList<TigrisClientObserver> _stateObservers = new ArrayList<>();
    private ArrayList<JourneyUpdateClientObserver> _journeyUpdateObservers = new ArrayList<>();

    private final static int PlainXmlMessageType = 3584;
    private final static int PlainXmlMessageSubtype = 0;
    private final static int EnvoyEnvelopeMessageType = 186;
    private final static int EnvoyEnvelopeMessageSubtype = 0;
    private final static int EnvoySynchronisationEnvelopeMessageType = 187;
    private final static int EnvoySynchronisationEnvelopeMessageSubtype = 0;

    /**
     * Create the instance
     */
    public static void createInstance() {
        _instance = new GoferMessageProcessor();
    }

    /**
     * Gets the current instance, createInstance must be called start.
     * @return The current instance
     */
    public static GoferMessageProcessor getInstance() {
        return _instance;
    }

    /**
     * Attaches a message handler to a plain message event notice.
     * @param messageName   The name of the node in the message xml to match on
     * @param handler       The handler to pass events to if the event node name matches the name
     */
    public void attachHandler(String messageName, EnvoyPlainMessageHandler handler) {
        // A second handler with the same name replaces the first. The same applies to the
        // enveloped overload.
        _plainHandlers.put(messageName, handler);
    }

    /**
     * Attaches a message handler to an envelope message event notice.
     * @param messageName       The name of the node in the message xml to match on
     * @param handler           The handler to pass events to if the event node name matches the name
     */
    public void attachHandler(String messageName, com.quamevel.envoy.storage.EnvoyEnvelopedMessageHandler handler) {
        _envelopedHandlers.put(messageName, handler);
    }

    /**
     * This does not lock or open a transaction. The caller must already hold the database.
     */
    void send(SQLiteDatabase db, byte[] messageData, int messageType, int messageSubtype, String processingSystem, String processingTag) {
        // Unique identifier is the current time followed by a per-instance sequence number
        ByteBuffer byteBuffer = ByteBuffer.allocate((Long.SIZE + Short.SIZE) / Byte.SIZE);
        byteBuffer.putLong(System.currentTimeMillis());
        byteBuffer.putShort(_uniqueIdentiferSequence++);
        ContentValues insertValues = new ContentValues();
        insertValues.put("Source", 0);
        insertValues.put("Destination", 0);
        insertValues.put("UniqueIdentifier", GoferDatabaseMessageStore.encodeKeyIdentifier(byteBuffer.array()));
        insertValues.put("TypeCode", messageType);
        insertValues.put("SubtypeCode", messageSubtype);
        insertValues.put("Data", messageData);
        // The clock is read again here, so this can differ from the time inside UniqueIdentifier.
        insertValues.put("MessageAt", System.currentTimeMillis());
        insertValues.put("ProcessingSystem", processingSystem);
        insertValues.put("ProcessingTag", processingTag);
        db.insert("MessageOutbox", null, insertValues);
    }

    /**
     * Sends an envoy synchronisation message in envelope in transaction.
     * @param db                An already opened database
     * @param envelope          A complete envoy message envelope
     * @param processingSystem  The name of the processing service this message is for
     * @param processingTag     A subcategory to filter messages sent to a service
     */
    public void sendSynchronisationEnvelope(SQLiteDatabase db, EnvoyEnvelope envelope, String processingSystem, String processingTag) {
        final int messageType = EnvoySynchronisationEnvelopeMessageType;
        final int messageSubtype = EnvoySynchronisationEnvelopeMessageSubtype;

        send(db, envelope.toArray(), messageType, messageSubtype, processingSystem, processingTag);
    }

    /**
     * Sends an envoy message in envelope in transaction.
     * @param db                An already opened database
     * @param envelope          A complete envoy message envelope
     * @param processingSystem  The name of the processing service this message is for
     * @param processingTag     A subcategory to filter messages sent to a service
     */
    public void sendEnvelope(SQLiteDatabase db, EnvoyEnvelope envelope, String processingSystem, String processingTag) {
        final int messageType = EnvoyEnvelopeMessageType;
        final int messageSubtype = EnvoyEnvelopeMessageSubtype;

        send(db, envelope.toArray(), messageType, messageSubtype, processingSystem, processingTag);
    }

    /**
     * Sends an XML document.
     * @param db                An already opened database
     * @param document          The data to send
     * @param processingSystem  The name of the processing service this message is for
     * @param processingTag     A subcategory to filter messages sent to a service
     */
    public void sendDocument(SQLiteDatabase db, Document document, String processingSystem, String processingTag) {
        final int messageType = PlainXmlMessageType;
        final int messageSubtype = PlainXmlMessageSubtype;

        byte[] messageData = DocumentUtilities.getByteArrayFromDocument(document);
        send(db, messageData, messageType, messageSubtype, processingSystem, processingTag);
    }

    /**
     * Sends an XML document.
     * @param document          The data to send
     * @param processingSystem  The name of the processing service this message is for
     * @param processingTag     A subcategory to filter messages sent to a service
     */
    public void sendDocument(Document document, String processingSystem, String processingTag) {
        // This locks without a transaction, and release() throws if a handler leaves one open.
        final SQLiteDatabase db = GoferDatabase.lock();
        try {
            sendDocument(db, document, processingSystem, processingTag);
        } finally {
            GoferDatabase.release();
        }
    }

    /**
     * Add an observer that updates about GPS and network changes
     * @param observer The observer to add
     */
    public void addJourneyUpdateClientObserver(JourneyUpdateClientObserver observer) {
        // The observer lists are walked with for-each on the main thread. Adding or removing an
        // observer from inside its own callback throws ConcurrentModificationException.
        _journeyUpdateObservers.add(observer);
    }

    /**
     * Remove an observer to listen for GPS and network changes
     * @param observer The observer to remove
     */
    public void removeJourneyUpdateClientObserver(JourneyUpdateClientObserver observer) {
        _journeyUpdateObservers.remove(observer);
    }

    /**
     * Handle the GPS Location missing event
     */
    public void onGPSLocationMissing() {
        // Posting to the main looper makes observers always run on the main thread, whatever
        // thread raised the event.
        _mainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                for (JourneyUpdateClientObserver observer : _journeyUpdateObservers) {
                    observer.onGPSLocationMissing();
                }
            }
        });
    }

    /**
     * Handle the GPS Location found event
     */
    public void onGPSLocationFound() {
        _mainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                for (JourneyUpdateClientObserver observer : _journeyUpdateObservers) {
                    observer.onGPSLocationFound();
                }
            }
        });
    }

    /**
     * Handle no internet access event
     */
    public void onNoInternetConnection() {
        _mainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                for (JourneyUpdateClientObserver observer : _journeyUpdateObservers) {
                    observer.onNoInternetConnection();
                }
            }
        });
    }

    /**
     * Add an observer that updates about the tigris client state
     * @param observer The observer to add
     */
    public void addTigrisClientObserver(TigrisClientObserver observer) {
        _stateObservers.add(observer);
    }

    /**
     * Remove an observer to listen for tigris client state
     * @param observer The observer to remove
     */
    public void removeTigrisClientObserver(TigrisClientObserver observer) {
        _stateObservers.remove(observer);
    }

    /**
     * Obtain the tigris client state
     * @return The tigris client state
     */
    public TigrisClientState getTigrisClientState() {
        // _state is only written when the posted runnable runs. Right after
        // onTigrisClientStateChanged returns, this may still report the previous state.
        return _state;
    }

    @Override
    public void onTigrisClientStateChanged(final TigrisClientState state) {
        _mainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                // The state is assigned before the observers are called, so getTigrisClientState
                // already reports the new state inside onClientStateChanged.
                _state = state;
                for (TigrisClientObserver observer : _stateObservers) {
                    observer.onClientStateChanged();
                }
            }
        });
    }

    /**
     * Processes the inbox on the main thread when a message has been stored
     */
    public void onInboxMessageStored() {
        // Each stored message posts its own pass. Several quick stores queue several passes, and
        // the later ones usually find no unprocessed rows.
        _mainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                processInbox();
            }
        });
    }

    /**
     * Runs on the main thread. It always reads every row where Processed = 0, not just the newest,
     * so a pass that follows a complete one finds nothing.
     */
    private void processInbox() {
        final SQLiteDatabase db = GoferDatabase.lock();
        Cursor c = null;
        Integer failedId = null;
        try {
            final String[] columns = {"Id", "TypeCode", "SubtypeCode", "Data"};
            final String selection = "Processed = 0";

            // All handlers and the Processed flags share this one transaction. If any message
            // throws, setTransactionSuccessful is skipped, so every handler write and flag in the
            // pass is rolled back, the failing row is marked processed and the other rows are
            // retried on the next pass.
            db.beginTransaction();
            c = db.query("MessageInbox", columns, selection, null, null, null, null);
            try {
                ArrayList<Integer> processedMessages = new ArrayList<>();
                while (c.moveToNext()) {
                    final EnvoyMessage message = new EnvoyMessage();
                    message.setId(c.getInt(0));
                    message.setTypeCode(c.getInt(1));
                    message.setSubtypeCode(c.getInt(2));
                    message.setData(c.getBlob(3));

                    try {
                        processMessage(message, db);
                    } catch (RuntimeException e) {
                        failedId = message.getId();
                        return;
                    }

                    processedMessages.add(message.getId());
                }

                // Flags are written only after the cursor has been read to the end, and only for
                // messages whose processing returned.
                for (Integer id : processedMessages) {
                    // Mark messages as processed
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("Processed", true);
                    contentValues.put("ProcessedAt", System.currentTimeMillis());
                    db.update("MessageInbox", contentValues, "Id = " + id.toString(), null);
                }

                // This is reached only when every message in the pass returned without throwing.
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
                c.close();
                if (failedId != null) {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("Processed", true);
                    contentValues.put("ProcessedAt", System.currentTimeMillis());
                    db.update("MessageInbox", contentValues, "Id = ?", new String[]{failedId.toString()});
                    onInboxMessageStored();
                }
            }
        } finally {
            if (c != null) c.close();
            GoferDatabase.release();
        }
    }

    private void processPlainXmlMessage(EnvoyMessage envoyMessage, SQLiteDatabase db) throws SAXException, XPathExpressionException {
        final Document document = DocumentUtilities.getDocumentFromByteArray(envoyMessage.getData());
        final XPath xpath = XPathFactory.newInstance().newXPath();

        // The path is relative to the document, so it matches only the children of a root element
        // named transfer. Each child is dispatched by its own name, and an unknown name is logged
        // without stopping the others.
        final NodeList transferElements = (NodeList) xpath.evaluate("transfer/*", document, XPathConstants.NODESET);
        for (int i = 0; i < transferElements.getLength(); i++ ) {
            Node node = transferElements.item(i);
            final String messageName = node.getNodeName();
            if (_plainHandlers.containsKey(messageName)) {
                _plainHandlers.get(messageName).handleMessage(node, db);
            } else {
                Log.e(_logTag, String.format("Unhandled transfer message type \"%s\", ignoring message.", messageName));
            }
        }
    }

    private void processEnvoyEnvelopeMessage(EnvoyMessage message, SQLiteDatabase db) throws SAXException {
        final EnvoyEnvelope envelope = EnvoyEnvelope.fromArray(message.getData());

        // The envelope body must itself be an XML document. Dispatch uses its root element name.
        final Document document = DocumentUtilities.getDocumentFromByteArray(envelope.getBody());
        final Element element = document.getDocumentElement();
        final String messageName = element.getNodeName();

        if (_envelopedHandlers.containsKey(messageName)) {
            _envelopedHandlers.get(messageName).handleMessage(element, envelope, db);
        } else {
            Log.e(_logTag, String.format("Unhandled enveloped message type \"%s\", ignoring message.", messageName));
        }
    }

    /**
     * Unknown type codes are skipped without a log entry but are still marked processed. Any
     * failure is rethrown so that processInbox abandons the whole pass.
     */
    void processMessage(EnvoyMessage message, SQLiteDatabase db) {
        try {
            if (message.getTypeCode() == PlainXmlMessageType) {
                processPlainXmlMessage(message, db);
            } else if (message.getTypeCode() == EnvoyEnvelopeMessageType) {
                processEnvoyEnvelopeMessage(message, db);
            } else if (message.getTypeCode() == EnvoySynchronisationEnvelopeMessageType) {
                // Synchronisation envelopes are handled exactly like ordinary envelopes, through
                // the same handler map.
                processEnvoyEnvelopeMessage(message, db);
            }
        } catch (Throwable t) {
            Log.e(_logTag, "An unhandled exception occurred processing inbound messages.", t);

            throw new RuntimeException("An unhandled exception occurred processing inbound messages.", t);
        }
    }
}
