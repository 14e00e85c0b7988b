/*
 * Applies a synchronisation response to the local SQLite store and then tells a bound service how
 * soon to ask again. handleMessage selects each element under synchronisation-response and reads
 * its tag, generation, version and server version. It compares these with the SynchronisedTable
 * row of the same tag. A table that is behind has its rows read from the envelope attachment named
 * by its tag and upserted into SynchronisedRow, and a database event is posted for each kind of
 * data that changed. The constructor binds to ReactorService, and the binder it receives gets the
 * timer duration at the end of each call. The byte helpers at the end read big-endian numbers and
 * one-byte-per-char strings from a buffer.
 */
package com.quamevel.envoy.json.handlers;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.IBinder;
import android.util.Log;

import com.google.gson.Gson;
import com.quamevel.envoy.avance.SynchronisedManager;
import com.quamevel.envoy.avance.XmlCursor;
import com.quamevel.envoy.formats.EnvoyEnvelope;
import com.quamevel.envoy.model.SynchronisedTable;
import com.quamevel.envoy.services.ReactorService;
import com.quamevel.envoy.services.ReactorServiceBinder;
import com.quamevel.envoy.storage.EnvoyEnvelopedMessageHandler;
import com.quamevel.envoywymap.EnvoyApplication;
import com.quamevel.json.messages.EnvoySynchronisedRow;
import com.quamevel.json.messages.EnvoySynchronisedRowsMessage;
import com.quamevel.utilities.DocumentUtilities;

import java.util.List;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Each call works only on the database and envelope passed in; the binder is the only state kept
 * between calls.
 */
public class SynchronisationMessageHandler implements EnvoyEnvelopedMessageHandler {
    private final static String _logTag = "SynchronisationHandler";
    private final Context _context;
    /**
     * Set and cleared by the connection callbacks, so it stays null until the service connects and
     * again after it disconnects.
     */
    private ReactorServiceBinder _binder;
    /**
     * Kept in a field so the same connection object is the one passed to bindService.
     */
    private final ServiceConnection _binderConnection;

    /**
     * Binding is asynchronous, so a message handled right after construction may find no binder
     * yet.
     */
    public SynchronisationMessageHandler (Context context) {
        _context = context;
        // Create a service connection that can be used to bind to this service so that we can
        // call its methods.
        _binderConnection = new ServiceConnection () {
            @Override
            public void onServiceConnected (ComponentName name, IBinder service) {
                // The cast assumes the service hands back its ReactorServiceBinder object
                // directly, as it does for a service in the same process.
                _binder = (ReactorServiceBinder) service;
            }

            @Override
            public void onServiceDisconnected (ComponentName name) {
                _binder = null;
            }
        };

        // Flags of 0 leave out BIND_AUTO_CREATE, so this binding does not start ReactorService;
        // the binder only arrives while the service is running.
        _context.bindService (new Intent(_context, ReactorService.class), _binderConnection, 0);
    }

    /**
     * Tables are processed in document order, and each one's database writes happen at once with
     * no enclosing transaction here. A failure part way leaves the earlier writes in place.
     */
    @Override
    public void handleMessage(Node message, EnvoyEnvelope envelope, SQLiteDatabase db) {
        // Becomes true as soon as any table's version differs from its server version and is never
        // reset. A null message or an empty response leaves it false.
        boolean shouldRequestSynchronisation = false;

        if (message != null) {
            try {
                XPathFactory xpFactory = XPathFactory.newInstance();
                XPath xpath = xpFactory.newXPath();

                XPathExpression exp;

                exp = xpath.compile("//synchronisation-response/*");
                NodeList response = (NodeList) exp.evaluate(message, XPathConstants.NODESET);

                for (int i = 0; i < response.getLength(); i += 1) {
                    Node node = response.item(i);

                    SynchronisedTable table = new SynchronisedTable();

                    // These zeros stay only for a node without five attributes. That node has no
                    // tag, so the block below skips it.
                    int generation = 0;
                    int version = 0;
                    int serverVersion = 0;
                    // Attributes are read by name: tag, generation, version and server version. A
                    // node without exactly five attributes never gets its tag set here.
                    if(node.getAttributes().getLength() == 5){
                        // A missing attribute or a non-numeric value throws from getNamedItem or
                        // parseInt, and neither exception is caught by this method.
                        generation = Integer.parseInt(node.getAttributes().getNamedItem("generation").getNodeValue());
                        version = Integer.parseInt(node.getAttributes().getNamedItem("version").getNodeValue());
                        serverVersion = Integer.parseInt(node.getAttributes().getNamedItem("server-version").getNodeValue());
                        table.setTag(node.getAttributes().getNamedItem("tag").getNodeValue());
                        table.setGeneration(generation);
                        table.setVersion(version);

                        // Compares the message's own two numbers, not the local ones. For example,
                        // version 3 and server-version 5 turn the flag on, and later tables only
                        // log.
                        if(!shouldRequestSynchronisation){
                            shouldRequestSynchronisation = version != serverVersion;
                            Log.d(_logTag, "resendSynchronisationRequest = " + shouldRequestSynchronisation);
                        } else {
                            Log.d(_logTag, "already resendSynchronisationRequest is true true");
                        }
                    }

                    // Only nodes that passed the five-attribute check reach the database.
                    if(table.getTag() != null){
                        String[] synchronisedTableColumns = new String[] {
                                "Id",
                                "Version",
                                "Generation"
                        };

                        // Tag is expected to pick at most one row; only the first result is read.
                        Cursor synchronisedTableCursor = db.query("SynchronisedTable", synchronisedTableColumns, "Tag = ?", new String[] { table.getTag() }, null, null, null, null);

                        int synchronisedTableId = 0;
                        int synchronisedTableVersion = 0;
                        int synchronisedTableGeneration = 0;

                        // With no matching row, id, version and generation all stay 0. An id of 0
                        // makes every row branch below false, so no rows are written for an
                        // unknown tag.
                        if(synchronisedTableCursor.moveToFirst()){
                            synchronisedTableId = synchronisedTableCursor.getInt(0);
                            synchronisedTableVersion = synchronisedTableCursor.getInt(1);
                            synchronisedTableGeneration = synchronisedTableCursor.getInt(2);
                        }

                        // Closed before the writes below so the cursor is not held open while the
                        // same tables change.
                        synchronisedTableCursor.close();

                        // A table of the same generation that is up to date, or newer than the server,
                        // is left as it is; the remaining tables are still processed.
                        if(synchronisedTableGeneration == generation && synchronisedTableVersion >= serverVersion)
                            continue;

                        // A new generation replaces the table's rows with the ones that follow.
                        if(synchronisedTableGeneration != generation)
                            db.delete("SynchronisedRow", "SynchronisedTableId = ?", new String[] { Integer.toString(synchronisedTableId) });
                        //At this point we know that we have to process the XML as we dont have all of the records.
                        ContentValues initialValues = new ContentValues();
                        // Generation and Version come from the message's generation and version
                        // attributes, not from server-version.
                        initialValues.put("AssociationId", table.getAssociationId());
                        initialValues.put("Generation", table.getGeneration());
                        initialValues.put("Version", table.getVersion());

                        // Matched by tag; when no row has this tag, nothing is updated.
                        db.update("SynchronisedTable", initialValues, "Tag = ?", new String[] { table.getTag() });

                        // Each table's rows travel as a separate XML attachment keyed by the same
                        // tag. Its root element holds a message string of JSON that is parsed into
                        // the rows message.
                        byte[] attachment = envelope.getAttachment(table.getTag());
                        Document d = DocumentUtilities.getDocumentFromByteArray(attachment);
                        Element ele = d.getDocumentElement();
                        XmlCursor cursorDepots = new XmlCursor(ele);
                        String messageAsString = cursorDepots.getRequiredString("message");
                        EnvoySynchronisedRowsMessage synchronisedRowsMessage = EnvoySynchronisedRowsMessage.from(messageAsString, EnvoySynchronisedRowsMessage.class);

                        // Filled lazily from the database on the first drivers or customers row,
                        // then kept in step by adding each inserted id. A SourceId repeated later
                        // in the same message is therefore updated rather than inserted twice.
                        List<Integer> remoteServerIds = null;

                        // One flag per data set, so each set gets at most one event per table
                        // however many rows changed.
                        boolean driverTableHasChanged = false;
                        boolean customerTableHasChanged = false;
                        boolean waypointTableHasChanged = false;
                        boolean depotTableHasChanged = false;
                        boolean ancillariesTableHasChanged = false;

                        // An empty Rows list writes nothing and posts no events, though the table
                        // record above has already been updated.
                        if(synchronisedRowsMessage.Rows.size() > 0){
                            Gson gson = new Gson();

                            for (EnvoySynchronisedRow row : synchronisedRowsMessage.Rows) {
                                // The row's remote id and table, for the updates below.
                                String[] rowInTable = new String[] { Integer.toString(row.SourceId), Integer.toString(synchronisedTableId) };
                                // The branch order decides where a row goes. The drivers tag wins
                                // first, then depot properties, then the customers tag, then
                                // allocation depot properties, then ancillary properties. A row
                                // that matches none is dropped.
                                if(table.getTag().equals("drivers") && synchronisedTableId != 0){
                                    if(remoteServerIds == null)
                                        remoteServerIds = SynchronisedManager.FetchAllEmployeesRemoteServerIds(db);

                                    // Decides update or insert from the cached id list instead of
                                    // asking the database per row.
                                    boolean exists = remoteServerIds.contains(row.SourceId);

                                    ContentValues newDriverRow = new ContentValues();

                                    // AssociationId is fixed at 1 for every row written here.
                                    newDriverRow.put("AssociationId", 1);
                                    newDriverRow.put("SynchronisedTableId", synchronisedTableId);
                                    newDriverRow.put("RemoteId", row.SourceId);
                                    newDriverRow.put("Version", row.Version);
                                    // A driver row without properties is still stored, with empty
                                    // text in place of the JSON and both search columns.
                                    if(row.DriverProperties != null){
                                        newDriverRow.put("Properties", gson.toJson(row.DriverProperties));
                                        newDriverRow.put("FirstStringSearchable", row.DriverProperties.Code);
                                        newDriverRow.put("SecondStringSearchable", row.DriverProperties.Name);
                                    } else {
                                        newDriverRow.put("Properties", "");
                                        newDriverRow.put("FirstStringSearchable", "");
                                        newDriverRow.put("SecondStringSearchable", "");
                                    }

                                    if(exists){
                                        // The match is on RemoteId within this table.
                                        db.update("SynchronisedRow", newDriverRow, "RemoteId = ? AND SynchronisedTableId = ?", rowInTable);
                                    } else {
                                        // Added to the cache so a second row with the same
                                        // SourceId updates this one.
                                        db.insert("SynchronisedRow", null, newDriverRow);
                                        remoteServerIds.add(row.SourceId);
                                    }
                                    driverTableHasChanged = true;
                                } else if (row.DepotProperties != null && synchronisedTableId != 0) {
                                    ContentValues newDriverRow = new ContentValues();

                                    newDriverRow.put("AssociationId", 1);
                                    newDriverRow.put("SynchronisedTableId", synchronisedTableId);
                                    newDriverRow.put("RemoteId", row.SourceId);
                                    newDriverRow.put("Version", row.Version);
                                    newDriverRow.put("Properties", gson.toJson(row.DepotProperties));
                                    newDriverRow.put("FirstStringSearchable", row.DepotProperties.Code);
                                    newDriverRow.put("SecondStringSearchable", row.DepotProperties.Description);

                                    // Upsert without a cache: update returns the number of rows
                                    // changed, and 0 means no row has this RemoteId in this table
                                    // yet, so one is inserted.
                                    if (db.update("SynchronisedRow", newDriverRow, "RemoteId = ? AND SynchronisedTableId = ?", rowInTable) == 0)
                                        db.insert("SynchronisedRow", null, newDriverRow);

                                    waypointTableHasChanged = true;
                                } else if (table.getTag().equals("customers") && synchronisedTableId != 0) {
                                    if(remoteServerIds == null)
                                        remoteServerIds = SynchronisedManager.FetchAllCustomersRemoteServerIds(db);

                                    boolean exists = remoteServerIds.contains(row.SourceId);

                                    ContentValues newDriverRow = new ContentValues();

                                    newDriverRow.put("AssociationId", 1);
                                    newDriverRow.put("SynchronisedTableId", synchronisedTableId);
                                    newDriverRow.put("RemoteId", row.SourceId);
                                    newDriverRow.put("Version", row.Version);
                                    if(row.CustomerProperties != null) {
                                        Log.i(_logTag, "handleMessage: customer properties was null");
                                        newDriverRow.put("Properties", gson.toJson(row.CustomerProperties));
                                        newDriverRow.put("FirstStringSearchable", row.CustomerProperties.Code);
                                        newDriverRow.put("SecondStringSearchable", row.CustomerProperties.UnitName);
                                    } else {
                                        newDriverRow.put("Properties", "");
                                        newDriverRow.put("FirstStringSearchable", "");
                                        newDriverRow.put("SecondStringSearchable", "");
                                    }

                                    if(exists){
                                        db.update("SynchronisedRow", newDriverRow, "RemoteId = ? AND SynchronisedTableId = ?", rowInTable);
                                    } else {
                                        db.insert("SynchronisedRow", null, newDriverRow);
                                        remoteServerIds.add(row.SourceId);
                                    }

                                    customerTableHasChanged = true;
                                } else if (row.AllocationDepotProperties != null && synchronisedTableId != 0) {
                                    ContentValues newDriverRow = new ContentValues();

                                    newDriverRow.put("AssociationId", 1);
                                    newDriverRow.put("SynchronisedTableId", synchronisedTableId);
                                    newDriverRow.put("RemoteId", row.SourceId);
                                    newDriverRow.put("Version", row.Version);
                                    newDriverRow.put("Properties", gson.toJson(row.AllocationDepotProperties));
                                    newDriverRow.put("FirstStringSearchable", row.AllocationDepotProperties.Name);
                                    newDriverRow.put("SecondStringSearchable", row.AllocationDepotProperties.WaypointId);

                                    if (db.update("SynchronisedRow", newDriverRow, "RemoteId = ? AND SynchronisedTableId = ?", rowInTable) == 0)
                                        db.insert("SynchronisedRow", null, newDriverRow);

                                    depotTableHasChanged = true;
                                } else if (row.AncillaryProperties != null && synchronisedTableId != 0) {
                                    ContentValues newDriverRow = new ContentValues();

                                    newDriverRow.put("AssociationId", 1);
                                    newDriverRow.put("SynchronisedTableId", synchronisedTableId);
                                    newDriverRow.put("RemoteId", row.SourceId);
                                    newDriverRow.put("Version", row.Version);
                                    newDriverRow.put("Properties", gson.toJson(row.AncillaryProperties));
                                    newDriverRow.put("FirstStringSearchable", row.AncillaryProperties.GroupName);
                                    newDriverRow.put("SecondStringSearchable", row.AncillaryProperties.Description);

                                    if (db.update("SynchronisedRow", newDriverRow, "RemoteId = ? AND SynchronisedTableId = ?", rowInTable) == 0)
                                        db.insert("SynchronisedRow", null, newDriverRow);

                                    ancillariesTableHasChanged = true;
                                }
                            }

                            if(remoteServerIds != null){
                                remoteServerIds.clear();
                            }
                        }

                        // Posted after all of this table's rows are written, so listeners see the
                        // finished set.
                        if(driverTableHasChanged)
                            EnvoyApplication.postDatabaseEvent ("Employees", "insert", "unseen-subset-changed");

                        if(customerTableHasChanged)
                            EnvoyApplication.postDatabaseEvent ("Customers", "insert", "unseen-subset-changed");

                        if(waypointTableHasChanged)
                            EnvoyApplication.postDatabaseEvent ("Waypoints", "insert", "unseen-subset-changed");

                        if(depotTableHasChanged)
                            EnvoyApplication.postDatabaseEvent ("Depots", "insert", "unseen-subset-changed");

                        if(ancillariesTableHasChanged)
                            EnvoyApplication.postDatabaseEvent ("Ancillaries", "insert", "unseen-subset-changed");
                    }
                }
            } catch (XPathExpressionException e) {
                // The catch is outside the loop, so an error stops the remaining tables. The code
                // after it still runs and still reports a duration.
                e.printStackTrace();
                Log.d(_logTag, "Could not evaluate the node that was received.");

            } catch (SAXException e) {
                // Raised while parsing an attachment; tables already written keep their changes.
                e.printStackTrace();
            }
        }

        // For example, one table with version 3 and server-version 5 gives 1; if every table
        // matches, the result is 50. The log line gives the unit as minutes.
        int duration;
        if(!shouldRequestSynchronisation) {
            // The long interval is used when no version differed, including when the message was
            // null.
            duration = 50;
            Log.d(_logTag, "Timer duration has been set to " + duration + " minutes");
        }
        else
            duration = 1;

        // With no binder connected, the duration is dropped and this call has no effect on the
        // service.
        if (_binder != null)
            _binder.onSynchronisationResponse(duration);
    }

    /**
     * Reads from inclusive to exclusive, one char per byte by direct cast; from 2 to 5 reads
     * indices 2, 3 and 4.
     */
    public String getString(byte[] buff, int from, int to) {
        StringBuilder sb = new StringBuilder();
        for (int i = from; i < to; i += 1) {
            sb.append((char) buff[i]);
        }
        return sb.toString();
    }

    /**
     * Reads four bytes starting at from as a big-endian int. Each byte is masked with 0xff so a
     * negative byte adds 0 to 255 instead of a sign-extended value. For example, 00 00 01 02 gives
     * 258.
     */
    public static int getInt(byte[] buff, int from) {
        int i = 0;
        i = (i << 8) + (((int) buff[from]) & 0xff);
        from += 1;
        i = (i << 8) + (((int) buff[from]) & 0xff);
        from += 1;
        i = (i << 8) + (((int) buff[from]) & 0xff);
        from += 1;
        i = (i << 8) + (((int) buff[from]) & 0xff);
        return i;
    }

    /**
     * Reads two bytes at from as a big-endian value. The bytes are masked, so the sum is 0 to
     * 65535 before the cast.
     */
    public static short getShort(byte[] buff, int from) {
        int i = 0;
        i = (i << 8) + (((int) buff[from]) & 0xff);
        from += 1;
        i = (i << 8) + (((int) buff[from]) & 0xff);

        // The cast keeps the low 16 bits, so values above 32767 come back negative; for example,
        // FF FE gives 65534 and then -2.
        short us = (short) i;
        return us;
    }
}
