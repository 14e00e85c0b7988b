/*
 * Static helpers that read and write allocation records in the local SQLite store and edit the
 * in-memory allocation message tree. Most methods take the database from EnvoyDatabase.lock() and
 * call EnvoyDatabase.release() in a finally block, so the lock is freed even when a query throws;
 * the fetchNextAvailableClientId overload that receives a database does neither and leaves locking
 * to its caller. The AddNewMovementMessageToAllocation overloads change the message only in
 * memory, so a caller must pass the result to SaveAllocationMessageToDatabase for it to be stored.
 */
package com.quamevel.envoy.avance;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quamevel.constants.CommonConstants;
import com.quamevel.constants.WymapConstants;
import com.quamevel.envoy.model.WymapAllocation;
import com.quamevel.envoy.model.WymapAllocationTranscript;
import com.quamevel.envoywymap.storage.EnvoyDatabase;
import com.quamevel.envoywymap.storage.EnvoyWymapOpenHelper;
import com.quamevel.json.messages.AvanceAllocationMessage;
import com.quamevel.json.messages.AvanceConsignmentItemMessage;
import com.quamevel.json.messages.AvanceMovementMessage;
import com.quamevel.json.messages.AvanceWaypointTransferMessage;
import com.quamevel.json.messages.AvanceWorkMessage;

import java.util.ArrayList;

public class AllocationCollectionManager {
    private static String _logTag = "Allocation Collection Manager";

    private final long _id;
    private final boolean _isDirty;
    private final boolean _isNew;
    private Integer _networkId;
    private final byte[] _data;

    /**
     * A new instance starts as new and dirty, with id 0, no network id and an empty data array.
     */
    AllocationCollectionManager() {
        _id = 0;
        _networkId = null;
        _data = new byte[0];
        _isNew = true;
        _isDirty = true;
    }

    public long getId() {
        return _id;
    }

    public static boolean exists(SQLiteDatabase database, int networkId) {
        // Matches on NetworkId in the TaskCollection table; the result is true when at least one
        // row exists, and the cursor is closed before returning.
        Cursor cursor = database.query("TaskCollection", new String[] { "Id", "NetworkId" }, String.format("NetworkId = %d", networkId), null, null, null, null);
        boolean result = cursor.moveToNext();
        cursor.close();
        return result;
    }

    public void setNetworkId(Integer networkId) {
        this._networkId = networkId;
    }

    public Integer getNetworkId() {
        return _networkId;
    }

    /**
     * Reads the current ClientId from the Sequence row, stores that value plus one and returns the
     * value read, all while holding the database lock. Example: a stored 7 returns 7 and leaves 8
     * in the row; a missing row returns 0.
     */
    public static int fetchNextAvailableClientId() {
        int clientId = 0;
        SQLiteDatabase database = EnvoyDatabase.lock();
        try {
            Cursor cursor = database.query(
                    "Sequence",
                    new String[] { "Id", "ClientId" },
                    String.format("Id = %d", EnvoyWymapOpenHelper.SEQUENCE_TABLE_CLIENT_ID),
                    null, null, null, null);
            if(cursor.moveToNext()) {
                clientId = cursor.getInt(1);
            }
            cursor.close();

            ContentValues values = new ContentValues();
            values.put("ClientId", clientId + 1);

            database.update("Sequence", values, String.format("Id = %d", EnvoyWymapOpenHelper.SEQUENCE_TABLE_CLIENT_ID), null);
        } finally {
            EnvoyDatabase.release();
        }
        return clientId;
    }

    public static WymapAllocation searchGoferAllocationScannable(String searchTerm) {
        WymapAllocation foundAllocation = null;

        SQLiteDatabase database = EnvoyDatabase.lock();
        String sqlQuery = "SELECT * FROM WymapAllocation WHERE ScannableIdentifier LIKE ?;";

        // The term is wrapped in % on both sides and bound as a parameter, so any identifier
        // containing it matches, for example "123" matches "AB1234"; only the first row returned
        // is used.
        Cursor cursor = database.rawQuery(sqlQuery, new String[] { "%" + String.format("%s", searchTerm) + "%" });
        try {
            if (cursor.moveToNext())
                foundAllocation = WymapAllocation.getFetched(cursor);

            cursor.close();
        } finally {
            EnvoyDatabase.release();
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return foundAllocation;
    }//searchGoferAllocationScannable

    public static WymapAllocation fetchGoferAllocationById(long allocationId) {
        WymapAllocation foundAllocation = null;

        // The id is compared with the NetworkId column, not the local Id column that
        // updateGoferAllocationToHasTranscript matches.
        Cursor cursor = EnvoyDatabase.lock().query("WymapAllocation",
                WymapAllocation.getFieldsForFetch(),
                String.format("NetworkId = %d", allocationId),
                null, null, null, null);

        try {
            if (cursor.moveToNext())
                foundAllocation = WymapAllocation.getFetched(cursor);

            // Closing here covers the normal path; the check in finally closes the cursor when
            // getFetched throws first, and null is returned when no row matches.
            cursor.close();
        } finally {
            EnvoyDatabase.release();
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return foundAllocation;
    }//fetchGoferAllocationById

    public static WymapAllocationTranscript fetchGoferAllocationTranscriptById(long allocationId) {

        WymapAllocationTranscript foundAllocationTranscript = null;

        // Transcripts are looked up by the allocation's server id, and only the first matching row
        // is returned.
        Cursor cursor = EnvoyDatabase.lock().query("WymapAllocationTranscript",
                WymapAllocationTranscript.getFieldsForFetch(),
                String.format("AllocationServerId = %d", allocationId),
                null, null, null, null);

        try {

            if (cursor.moveToNext())
                foundAllocationTranscript = WymapAllocationTranscript.getFetched(cursor);

            cursor.close();
        } finally {
            EnvoyDatabase.release();
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }


        return foundAllocationTranscript;

    }//fetchGoferAllocationTranscriptById

    public static AvanceAllocationMessage AddNewMovementMessageToAllocation(AvanceMovementMessage movementMessage, AvanceAllocationMessage allocationMessage) {

        // A null allocation is returned unchanged as null.
        if (allocationMessage != null) {

            // When work messages exist, the movement goes into the first one, creating its list if
            // needed, and the allocation state is left as it is.
            if (allocationMessage.AvanceWorkMessages != null && allocationMessage.AvanceWorkMessages.size() > 0) {
                AvanceWorkMessage workMessage = allocationMessage.AvanceWorkMessages.get(0);

                if (workMessage.AvanceMovementMessages == null)
                    workMessage.AvanceMovementMessages = new ArrayList<>();


                workMessage.AvanceMovementMessages.add(movementMessage);


            } else if (allocationMessage.AvanceMovementMessages != null && allocationMessage.AvanceMovementMessages.size() > 0) {

                // Without work messages, the movement is added only when the allocation already
                // has movements, and this path also marks both the allocation and the global
                // selected-allocation state ALLOCATED. If neither list has entries, nothing
                // changes.
                allocationMessage.AvanceMovementMessages.add(movementMessage);
                allocationMessage.State = CommonConstants.AllocationState.ALLOCATED;
                WymapConstants.CurrentlySelectedAllocationState = CommonConstants.AllocationState.ALLOCATED;

            }


        }

        return allocationMessage;
    }//AddNewMovementMessageToAllocation

    public static AvanceAllocationMessage AddNewMovementMessageToAllocation(ArrayList<AvanceMovementMessage> movementMessages, AvanceAllocationMessage allocationMessage) {

        if (allocationMessage != null) {

            if (allocationMessage.AvanceWorkMessages != null && allocationMessage.AvanceWorkMessages.size() > 0) {
                AvanceWorkMessage workMessage = allocationMessage.AvanceWorkMessages.get(0);

                // Ordinals continue after the existing movements: with 3 present, two new
                // movements get 4 and 5.
                int movementOrdinal = 1;

                if (workMessage.AvanceMovementMessages == null)
                    workMessage.AvanceMovementMessages = new ArrayList<>();
                else
                    movementOrdinal += workMessage.AvanceMovementMessages.size();

                for (AvanceMovementMessage movementMessage: movementMessages) {
                    // Each movement gets a fresh source waypoint that carries only the work's
                    // start waypoint server id, replacing any it had.
                    movementMessage.SourceWaypoint = new AvanceWaypointTransferMessage();
                    movementMessage.SourceWaypoint.ServerId = workMessage.StartAtWaypoint.ServerId;
                    movementMessage.Ordinal = movementOrdinal;

                    // Each movement must have at least one consignment item; a first item in
                    // LOADED customs state moves to LOADED_AND_ALLOCATED.
                    if (movementMessage.ConsignmentItems.get(0).ManifestItemCustomsState == AvanceConsignmentItemMessage.ManifestItemCustomsStateEnum.LOADED.ordinal())
                        movementMessage.ConsignmentItems.get(0).ManifestItemCustomsState = AvanceConsignmentItemMessage.ManifestItemCustomsStateEnum.LOADED_AND_ALLOCATED.ordinal();

                    // Movements whose tracking identifier is already in the allocation are
                    // skipped, but the ordinal still advances, so later movements keep the number
                    // that matches their position in the input list.
                    if (!AllocationControlManager.AWBExistsInAllocation(allocationMessage, movementMessage.get_trackingIdentifier()))
                        workMessage.AvanceMovementMessages.add(movementMessage);

                    movementOrdinal++;
                }


            } else if (allocationMessage.AvanceMovementMessages != null && allocationMessage.AvanceMovementMessages.size() > 0) {

                // Appends the new movements to the allocation's movement list. This only
                // happens when the existing list is non-empty.
                allocationMessage.AvanceMovementMessages.addAll(movementMessages);

            }


        }

        return allocationMessage;

    }//AddNewMovementMessageToAllocation

    public static void SaveAllocationMessageToDatabase(WymapAllocation allocationItem, AvanceAllocationMessage allocationMessage) {

        // The message is attached to the record first, so the save that follows, under the lock,
        // sees it.
        allocationItem.setData(allocationMessage);

        SQLiteDatabase database = EnvoyDatabase.lock();

        try {
            allocationItem.save(database);
        } finally {
            EnvoyDatabase.release();
        }

    }//SaveAllocationMessageToDatabase

    public static void removeGoferAllocationTranscriptById(int transcriptId) {
        SQLiteDatabase database = EnvoyDatabase.lock();
        try {
            // Deletes by the transcript's own row Id, not by the allocation server id that
            // fetchGoferAllocationTranscriptById uses.
            database.execSQL(
                    String.format(
                            "DELETE FROM WymapAllocationTranscript WHERE Id = %d",
                            transcriptId));
        } finally {
            EnvoyDatabase.release();
        }//try
    }//removeGoferAllocationTranscriptById

    public static void updateGoferAllocationToHasTranscript(int allocationId) {
        ContentValues args = new ContentValues();
        args.put("HasTranscript", true);

        SQLiteDatabase database = EnvoyDatabase.lock();
        try {
            // Matches the local Id column, so allocationId here is the row id, not the network id
            // that fetchGoferAllocationById matches.
            database.update("WymapAllocation", args, "Id = ?", new String[] {String.valueOf(allocationId) });
        } finally {
            EnvoyDatabase.release();
        }
    }//updateGoferAllocationToHasTranscript

    /**
     * Same read-then-increment as the parameterless overload, but it runs on the given database
     * without locking, for callers that already hold it.
     */
    public static int fetchNextAvailableClientId(SQLiteDatabase database) {
        int clientId = 0;
        Cursor cursor = database.query(
                "Sequence",
                new String[] { "Id", "ClientId" },
                String.format("Id = %d", EnvoyWymapOpenHelper.SEQUENCE_TABLE_CLIENT_ID),
                null, null, null, null);
        if(cursor.moveToNext()) {
            clientId = cursor.getInt(1);
        }
        cursor.close();

        ContentValues values = new ContentValues();
        values.put("ClientId", clientId + 1);

        database.update("Sequence", values, String.format("Id = %d", EnvoyWymapOpenHelper.SEQUENCE_TABLE_CLIENT_ID), null);
        return clientId;
    }

    public static int FetchAllocationIdByCustomerId(int customerId) {
        int allocationId = 0;
        AvanceAllocationMessage tempAllocationMessage;

        // Scans allocations that are inactive but still deactivating, newest Id first, and decodes
        // each one's stored message.
        Cursor cursor = EnvoyDatabase.lock().query("WymapAllocation",
                WymapAllocation.getFieldsForFetch(),
                "Not (Active) AND Deactivating",
                null, null, null, "Id DESC");
        try {
            while (cursor.moveToNext()) {
                tempAllocationMessage = (AvanceAllocationMessage) WymapAllocation.getFetched(cursor).getData();

                // Later rows overwrite earlier matches, so the result is the match with the lowest
                // Id: matches at Ids 9 and 4 return the remote id from row 4. A result of 0 means
                // no match.
                if (tempAllocationMessage.CustomerId == customerId)
                    allocationId = tempAllocationMessage.get_remoteId();
            }//while

            cursor.close();

        } finally {
            EnvoyDatabase.release();
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return allocationId;
    }//FetchAllocationIdByCustomerId
}
