/*
 * Stores per-allocation manifest rows in the AllocationManifest table, where each row's data is an
 * AvanceMovementMessage whose ConsignmentItems carry a run state. The database methods take the
 * EnvoyDatabase lock, read the rows for one AllocationServerId, and deserialize each row's data.
 * Some only read the items, and some rewrite them and save every row back. The lock is released in
 * a finally block. updateManifestItemInManifest replaces an item or adds a new INCLUDED row, and
 * ProcessIncludedManifestItems merges a supplied movement list into the allocation, reports it and
 * deletes the rows flagged Included. Air waybill validation and ScannableIdentifier LIKE searches
 * sit alongside.
 */
package com.quamevel.envoy.avance;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.widget.Toast;

import com.quamevel.constants.CommonConstants;
import com.quamevel.envoy.json.JsonAllocationTranscriptBuilder;
import com.quamevel.envoy.model.AllocationManifest;
import com.quamevel.envoy.model.WymapAllocation;
import com.quamevel.envoywymap.EnvoyApplication;
import com.quamevel.envoywymap.storage.EnvoyDatabase;
import com.quamevel.envoywymap.util.ToastHelper;
import com.quamevel.json.messages.AvanceAllocationMessage;
import com.quamevel.json.messages.AvanceConsignmentItemMessage;
import com.quamevel.json.messages.AvanceMovementMessage;
import com.quamevel.utilities.DotNetToJavaStringHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AllocationManifestManager {

    private static final String TAG = "AllocationManifestManag";

    /**
     * Returns the consignment items of every manifest row for the allocation, flattened in row
     * order: higher Priority first, then earlier ActionableAt. Each item is stamped with its row's
     * Id and Priority before it is returned.
     */
    public static ArrayList<AvanceConsignmentItemMessage> FetchManifestItemsByAllocationId(int allocationId, AvanceConsignmentItemMessage.ManifestItemRunState manifestItemRunState) {
        // The value of the state argument is never compared. Any non-null state filters to items
        // whose StateEnum equals INCLUDED, and null returns every item.
        boolean considerState = (manifestItemRunState != null);
        int itemIndex = 0;
        ArrayList<AvanceConsignmentItemMessage> items = new ArrayList<>();
        SQLiteDatabase db = EnvoyDatabase.lock();
        Cursor allocationManifestItems = db.query("AllocationManifest", AllocationManifest.getFieldsForFetch(),
                String.format("AllocationServerId = %d", allocationId),
                null, null, null, "Priority DESC, ActionableAt ASC");
        try {
            while (allocationManifestItems.moveToNext()) {
                AllocationManifest allocationManifest = AllocationManifest.getFetched(allocationManifestItems);
                AvanceMovementMessage movementMessage = (AvanceMovementMessage) allocationManifest.getData();

                for( AvanceConsignmentItemMessage consignmentItemMsg : movementMessage.ConsignmentItems){
                    if (consignmentItemMsg.AvailableAt != null) {
                        Log.i(TAG, "fetchAllocationConsignmentItems: item available at " + consignmentItemMsg.AvailableAt.toString());
                    }
                    Log.i(TAG, "fetchAllocationConsignmentItems: manifest available at " + allocationManifest.getActionableAt().toString() );

                    // These fields are written onto the deserialized item objects, so callers can
                    // trace an item back to its manifest row. Nothing is saved here.
                    consignmentItemMsg.ManifestId = allocationManifest.getId();
                    consignmentItemMsg.Priority = allocationManifest.getPriority();

                    if(considerState){
                        if(consignmentItemMsg.StateEnum == AvanceConsignmentItemMessage.ManifestItemRunState.INCLUDED.ordinal()){
                            // itemIndex always equals items.size(), so add(index, item) behaves as
                            // an append and keeps the query order.
                            items.add(itemIndex, consignmentItemMsg);
                            itemIndex++;
                        }
                    }
                    else {
                        items.add(itemIndex, consignmentItemMsg);
                        itemIndex++;
                    }
                }
            }
        }
        finally {
            // The lock is released before the cursor is closed. The cursor has been fully read by
            // this point.
            EnvoyDatabase.release();
            allocationManifestItems.close();
        }

        return items;
    }

    /**
     * Writes consignmentItem over the stored item with the same AWB identifier in any manifest row
     * of the allocation. If no row holds it, a new row is created carrying the item as INCLUDED.
     * Each row is re-serialized and saved even when nothing in it changed.
     */
    public static  void updateManifestItemInManifest(AvanceConsignmentItemMessage consignmentItem, CommonConstants.AllocationType type, int allocationId, Context context){
        // The map is local to one call, so duplicate detection spans all rows of this allocation
        // within this call only.
        Map<String, Integer> consignmentWithManifestIdsAlreadyFound = new HashMap<String, Integer>();
        if(type != CommonConstants.AllocationType.TRANSFERRUN)
            Log.d(TAG, "updateManifestItemInManifest() called with: consignmentItem = [" + consignmentItem.get_AWBTrackingIdentifier() + "], allocationId = [" + allocationId + "]");
        else
            Log.d(TAG, "updateManifestItemInManifest() called with: consignmentItem = [" + consignmentItem.get_trackingIdentifier() + "], allocationId = [" + allocationId + "]");

        SQLiteDatabase db = EnvoyDatabase.lock();
        Cursor allocationManifestItems = db.query("AllocationManifest", AllocationManifest.getFieldsForFetch(),
                String.format("AllocationServerId = %d", allocationId),
                null, null, null, "ActionableAt");
        try {
            boolean consignmentUpdated = false;
            while (allocationManifestItems.moveToNext()) {
                AllocationManifest allocationManifest = AllocationManifest.getFetched(allocationManifestItems);
                AvanceMovementMessage movementMessage = (AvanceMovementMessage) allocationManifest.getData();
                ArrayList<AvanceConsignmentItemMessage> manifestConsignments = new ArrayList<AvanceConsignmentItemMessage>();
                int itemIndex = 0;
                for( AvanceConsignmentItemMessage consignmentItemMsg : movementMessage.ConsignmentItems){
                        Log.i(TAG, "updateManifestItemInManifest: " + consignmentItemMsg.StateEnum);
                        // This test uses >= INCLUDED, so later run states also mark the row
                        // Included. The read methods below match INCLUDED exactly.
                        if(consignmentItemMsg.StateEnum >= AvanceConsignmentItemMessage.ManifestItemRunState.INCLUDED.ordinal()){
                            allocationManifest.setIncluded(true);

                            if(type != CommonConstants.AllocationType.TRANSFERRUN){
                                // The key is the AWB identifier, or the plain tracking identifier
                                // for TRANSFERRUN. A second item with the same key, in the same
                                // row or another, raises the duplication toast but is still kept.
                                if(!consignmentWithManifestIdsAlreadyFound.containsKey(consignmentItemMsg.get_AWBTrackingIdentifier())) {
                                    consignmentWithManifestIdsAlreadyFound.put(consignmentItemMsg.get_AWBTrackingIdentifier(), allocationManifest.getId());
                                }
                                else {
                                    ToastHelper.displayWymapToastError(context, "Possible AWB duplication on run, " +
                                                    "to remove the duplicate long press 3 seconds.", Toast.LENGTH_LONG);
                                }
                            }
                            else{
                                if(!consignmentWithManifestIdsAlreadyFound.containsKey(consignmentItemMsg.get_trackingIdentifier())) {
                                    consignmentWithManifestIdsAlreadyFound.put(consignmentItemMsg.get_trackingIdentifier(), allocationManifest.getId());
                                }
                                else {
                                    ToastHelper.displayWymapToastError(context, "Possible AWB duplication on run, " +
                                                    "to remove the duplicate long press 3 seconds.", Toast.LENGTH_LONG);
                                }
                            }
                        }

                        // The match is always by AWB identifier, even for TRANSFERRUN. A matching
                        // stored item is replaced by the caller's object, and every other item is
                        // copied through unchanged.
                        if(!consignmentItemMsg.get_AWBTrackingIdentifier().contentEquals(consignmentItem.get_AWBTrackingIdentifier())) {
                            movementMessage.State = CommonConstants.MovementState.ALLOCATED;
                            manifestConsignments.add(itemIndex, consignmentItemMsg);
                            itemIndex++;
                        }
                        else{
                            manifestConsignments.add(itemIndex, consignmentItem);
                            itemIndex++;
                            consignmentUpdated = true;
                        }
                }

                // The rebuilt list replaces the row's items, and the row is saved inside the lock.
                movementMessage.ConsignmentItems = manifestConsignments;
                allocationManifest.setData(movementMessage);
                allocationManifest.save(db);
            }

            // The new row starts with Included true, since its item is INCLUDED.
            // removeManifestsAlreadyIncluded deletes it once it has been processed.
            if(!consignmentUpdated){
                //Need to create a new allocation manifest and add the consignment to it.
                AvanceMovementMessage movementMessage = new AvanceMovementMessage();
                movementMessage.set_remoteId(allocationId);
                movementMessage.State = CommonConstants.MovementState.ALLOCATED;
                movementMessage.ClientId = consignmentItem.ClientId;
                // The new item is forced to INCLUDED with customs state AVAILABLE, whatever states
                // the caller set.
                consignmentItem.StateEnum = AvanceConsignmentItemMessage.ManifestItemRunState.INCLUDED.ordinal();
                consignmentItem.ManifestItemCustomsState = AvanceConsignmentItemMessage.ManifestItemCustomsStateEnum.AVAILABLE.ordinal();
                movementMessage.ConsignmentItems.add(consignmentItem);

                AllocationManifest allocationManifest = new AllocationManifest();
                allocationManifest.setAllocationServerId(allocationId);
                allocationManifest.setStateEnum(CommonConstants.ManifestState.getManifestStateEnumValue(CommonConstants.ManifestState.INITIATED));
                allocationManifest.setIncluded(true);
                // ActionableAt is set to now, so this row sorts after older rows in the
                // ActionableAt-ordered queries.
                allocationManifest.setActionableAt(new Date());
                allocationManifest.setRemoveRequested(false);
                if(type != CommonConstants.AllocationType.TRANSFERRUN)
                    allocationManifest.setScannableIdentifier(consignmentItem.get_AWBTrackingIdentifier());
                else
                    allocationManifest.setScannableIdentifier(consignmentItem.get_trackingIdentifier());
                allocationManifest.setData(movementMessage);
                allocationManifest.save(db);
            }
        }
        finally {
            EnvoyDatabase.release();
            allocationManifestItems.close();
        }

        if(!consignmentWithManifestIdsAlreadyFound.isEmpty())
            consignmentWithManifestIdsAlreadyFound.clear();
    }

    /**
     * Returns true as soon as any item in any row of the allocation has StateEnum exactly
     * INCLUDED. Both loops break early, and an allocation with no rows returns false.
     */
    public static boolean ManifestHasItemsIncluded(int allocationId){
        boolean hasIncludedItems = false;
        SQLiteDatabase db = EnvoyDatabase.lock();
        Cursor allocationManifestItems = db.query("AllocationManifest", AllocationManifest.getFieldsForFetch(),
                String.format("AllocationServerId = %d", allocationId),
                null, null, null, "ActionableAt");
        try{
            while (allocationManifestItems.moveToNext()) {
                AllocationManifest allocationManifest = AllocationManifest.getFetched(allocationManifestItems);
                AvanceMovementMessage movementMessage = (AvanceMovementMessage) allocationManifest.getData();
                for (AvanceConsignmentItemMessage item : movementMessage.ConsignmentItems){
                    if(item.StateEnum == AvanceConsignmentItemMessage.ManifestItemRunState.INCLUDED.ordinal()) {
                        hasIncludedItems = true;
                        break;
                    }
                }

                if(hasIncludedItems)
                    break;
            }
        }
        finally {
            EnvoyDatabase.release();
            allocationManifestItems.close();
        }

        return hasIncludedItems;
    }

    /**
     * Adds a row's movement message to the list once per INCLUDED item it holds. Example: a
     * movement with two INCLUDED items appears twice as the same object, and its ClientId ends as
     * the later item's ClientId.
     */
    public static ArrayList<AvanceMovementMessage> fetchManifestIncludedMovements(int allocationId){
        int itemIndex = 0;
        ArrayList<AvanceMovementMessage> list = null;
        SQLiteDatabase db = EnvoyDatabase.lock();
        Cursor allocationManifestItems = db.query("AllocationManifest", AllocationManifest.getFieldsForFetch(),
                String.format("AllocationServerId = %d", allocationId),
                null, null, null, "ActionableAt");
        try{
            list = new ArrayList<AvanceMovementMessage>();
            while (allocationManifestItems.moveToNext()) {
                AllocationManifest allocationManifest = AllocationManifest.getFetched(allocationManifestItems);
                AvanceMovementMessage movementMessage = (AvanceMovementMessage) allocationManifest.getData();
                for (AvanceConsignmentItemMessage item : movementMessage.ConsignmentItems){
                    if(item.StateEnum == AvanceConsignmentItemMessage.ManifestItemRunState.INCLUDED.ordinal()) {
                        movementMessage.State = CommonConstants.MovementState.ALLOCATED;
                        // ServerId is reset to 0 and State to ALLOCATED on the deserialized
                        // movement before it is returned.
                        movementMessage.ServerId = 0;
                        movementMessage.ClientId = item.ClientId;
                        list.add(itemIndex, movementMessage);
                        itemIndex++;
                    }
                }
            }
        }
        finally {
            EnvoyDatabase.release();
            allocationManifestItems.close();
        }

        return list;

    }

    /**
     * Returns null and changes nothing when the movement list is null or empty. Otherwise it
     * merges the movements into allocationMessage, saves the merged allocation, and posts a
     * WymapAllocation insert event. It then sends a transcript when the merged first work message
     * has a server id, and finally deletes the Included manifest rows for
     * allocationMessage.RemoteId.
     */
    public static AvanceAllocationMessage ProcessIncludedManifestItems(Context context, WymapAllocation wymapAllocation, AvanceAllocationMessage allocationMessage, ArrayList<AvanceMovementMessage> avanceMovements){
        AvanceAllocationMessage newLoadedAllocation = null;
        if (avanceMovements != null && avanceMovements.size() != 0) {
            newLoadedAllocation = AllocationCollectionManager.AddNewMovementMessageToAllocation(avanceMovements, allocationMessage);

            //Save merged Allocation Message to Wymap Client Database.
            AllocationCollectionManager.SaveAllocationMessageToDatabase(wymapAllocation, newLoadedAllocation);
            EnvoyApplication.postDatabaseEvent("WymapAllocation", "insert", "unseen-subset-changed");

            //Communicate included items to allocator.
            int oldAWRemoteId = newLoadedAllocation.AvanceWorkMessages.get(0).ServerId;
            // When this id is 0 no transcript is sent. The Included rows are still deleted after
            // this block.
            if(oldAWRemoteId != 0) {
                int finishWaypointServerId = 0;
                // A missing finish waypoint is sent as 0. The start waypoint is read without a
                // null check, so the first work message must have one.
                if (allocationMessage.AvanceWorkMessages.get(0).FinishAtWaypoint != null) {
                    finishWaypointServerId = allocationMessage.AvanceWorkMessages.get(0).FinishAtWaypoint.ServerId;
                    Log.i(TAG, "ProcessIncludedManifestItems: Finish Waypoint Id " + finishWaypointServerId);
                }
                int startWaypointServerId = allocationMessage.AvanceWorkMessages.get(0).StartAtWaypoint.ServerId;
                Log.i(TAG, "ProcessIncludedManifestItems: Start Waypoint Id " + startWaypointServerId);

                JsonAllocationTranscriptBuilder transcriptBuilder = new JsonAllocationTranscriptBuilder(context);
                // The waypoint ids and type come from the original allocationMessage, while the
                // work id comes from the merged allocation.
                transcriptBuilder.SendConsignmentCreatedTranscript(allocationMessage.RemoteId, avanceMovements, oldAWRemoteId, 0,
                        allocationMessage.CreatorId, startWaypointServerId, finishWaypointServerId,  allocationMessage.Type);
            }
            //Remove included items from the allocation manifest.
            removeManifestsAlreadyIncluded(allocationMessage.RemoteId);
        }

        return newLoadedAllocation;
    }

    /**
     * Deletes every row of the allocation whose Included column is non-zero, as SQLite treats a
     * bare column in WHERE as true when non-zero. This includes rows that
     * updateManifestItemInManifest flagged.
     */
    private static void removeManifestsAlreadyIncluded(int allocationId){
        SQLiteDatabase db = EnvoyDatabase.lock();
        try {
            String removeManifestsQuery = String.format("DELETE FROM AllocationManifest WHERE AllocationServerId = %d AND INCLUDED", allocationId);
            db.execSQL(removeManifestsQuery);
        } finally {
            EnvoyDatabase.release();
        }
    }

    /**
     * Deletes all manifest rows for the allocation, whatever their Included flag.
     */
    public static void removeManifestsByAllocationId(int allocationId){
        SQLiteDatabase db = EnvoyDatabase.lock();
        try {
            String removeManifestsQuery = String.format("DELETE FROM AllocationManifest WHERE AllocationServerId = %d", allocationId);
            db.execSQL(removeManifestsQuery);
        } finally {
            EnvoyDatabase.release();
        }
    }

    /**
     * Deletes a single manifest row by its local Id, as stamped into ManifestId by
     * FetchManifestItemsByAllocationId.
     */
    public static void removeManifestsById(int id){
        SQLiteDatabase db = EnvoyDatabase.lock();
        try {
            String removeManifestsQuery = String.format("DELETE FROM AllocationManifest WHERE Id = %d", id);
            db.execSQL(removeManifestsQuery);
        } finally {
            EnvoyDatabase.release();
        }
    }

    /**
     * Applies a note to every item in the allocation's rows whose AWB identifier matches, and
     * saves every row back. A damage note also sets the damaged flag, and otherwise it is stored
     * as the failure note.
     */
    public static void updateManifestItemNoteInManifest(String consignmentAwbIdentifier, int allocationId, String note, boolean isDamage, int numberRecieved){
        SQLiteDatabase db = EnvoyDatabase.lock();
        Cursor allocationManifestItems = db.query("AllocationManifest", AllocationManifest.getFieldsForFetch(),
                String.format("AllocationServerId = %d", allocationId),
                null, null, null, "ActionableAt");
        try {
            while (allocationManifestItems.moveToNext()) {
                AllocationManifest allocationManifest = AllocationManifest.getFetched(allocationManifestItems);
                AvanceMovementMessage movementMessage = (AvanceMovementMessage) allocationManifest.getData();
                for( AvanceConsignmentItemMessage consignmentItemMsg : movementMessage.ConsignmentItems){
                    if(consignmentItemMsg.get_AWBTrackingIdentifier().contentEquals(consignmentAwbIdentifier)) {
                        if (isDamage) {
                            consignmentItemMsg.set_isDamaged(true);
                            consignmentItemMsg.set_damageNotes(note);
                        } else
                            consignmentItemMsg.set_failureNotes(note);

                        // A count of zero or less leaves the loaded counts untouched. Otherwise
                        // both the loaded and actual counts take the new value.
                        if (numberRecieved > 0) {
                            consignmentItemMsg.NumberOfItemsLoaded = numberRecieved;
                            consignmentItemMsg.ActualNumberOfItems = consignmentItemMsg.NumberOfItemsLoaded;
                            // LoadedAt is stamped only on the first move to LOADED, so a later
                            // recount keeps the original load time.
                            if (consignmentItemMsg.ManifestItemCustomsState != AvanceConsignmentItemMessage.ManifestItemCustomsStateEnum.LOADED.ordinal()) {
                                consignmentItemMsg.ManifestItemCustomsState = AvanceConsignmentItemMessage.ManifestItemCustomsStateEnum.LOADED.ordinal();
                                consignmentItemMsg.LoadedAt = new Date();
                            }
                        }
                    }
                }

                allocationManifest.setData(movementMessage);
                allocationManifest.save(db);
            }
        }
        finally {
            EnvoyDatabase.release();
            allocationManifestItems.close();
        }
    }

    /**
     * Returns false with no toast for null or empty input. It then requires exactly 11 characters,
     * accepts two fixed values outright, and otherwise checks the digits. Example: for
     * "12345678905" the middle 4567890 % 7 gives 5, which matches the last digit, so it passes.
     */
    public static boolean IsValidAirWaybill(Context context, String airwaybill)
    {
        if (DotNetToJavaStringHelper.isNullOrEmpty(airwaybill))
            return false;

        if (airwaybill.length() == 0)
        {
            Toast.makeText(context, "No air waybill supplied.", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (airwaybill.length() != 11)
        {
            Toast.makeText(context, "Air waybills need to contain 11 digits.", Toast.LENGTH_SHORT).show();
            return false;
        }

        // Since the length is already 11, contains here means equals. "11100000000" is accepted
        // even though its middle seven digits are 0, which the check below would reject.
        if (airwaybill.contains("11100000000"))
            return true;

        if (airwaybill.contains("88800000000"))
            return true;

        try
        {
            // Characters 3 to 9 and character 10 are parsed. The first three characters are never
            // parsed, so only these positions raise NumberFormatException.
            int seven = Integer.parseInt(airwaybill.substring(3, 10));// Get the middle 7.
            int three = Integer.parseInt(airwaybill.substring(10));
            if (seven == 0)
            {
                Toast.makeText(context, "Air waybill is not correctly formed.", Toast.LENGTH_SHORT).show();
                return false;
            }
            // The remainder is 0 to 6, so a final digit of 7, 8 or 9 can never match.
            int mod = seven % 7;
            if (three != mod)
            {
                Toast.makeText(context, "Air waybill is not correctly formed.", Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        catch(NumberFormatException nfe)
        {
            Toast.makeText(context, "Air waybill can only contain numbers.", Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    /**
     * Returns the first AllocationManifest row whose ScannableIdentifier contains the argument as
     * a substring, or null if none does. With no ORDER BY, SQLite decides which row comes first
     * when several match.
     */
    public static AllocationManifest searchAllocationManifestSearchable(String scannableIdentifier){
        AllocationManifest result = null;
        SQLiteDatabase db = EnvoyDatabase.lock();
        String query="SELECT * FROM AllocationManifest WHERE ScannableIdentifier LIKE ?;";
        // The value is bound as a parameter, but the surrounding % make this a substring match. A
        // % or _ inside the identifier also acts as a wildcard, and a null argument becomes the
        // text "null".
        Cursor cursor = db.rawQuery(query, new String[]{"%" + String.format("%s",scannableIdentifier) + "%"});
        try {
            if (cursor.moveToNext()) {
                result = AllocationManifest.getFetched(cursor);
            }
        }
        finally{
            EnvoyDatabase.release();
            cursor.close();
        }

        return result;
    }

    /**
     * Returns the first WymapAllocation whose ScannableIdentifier contains the argument, or null.
     * Matching and ordering are the same as the manifest search above.
     */
    public static WymapAllocation searchAllocationSearchable(String scannableIdentifier){
        WymapAllocation allocation = null;
        SQLiteDatabase db = EnvoyDatabase.lock();
        String query = "SELECT * FROM WymapAllocation WHERE ScannableIdentifier LIKE ?;";
        Cursor cursor = db.rawQuery(query, new String[]{"%" + String.format("%s",scannableIdentifier) + "%"});
        try {
            if (cursor.moveToNext()){
                allocation = WymapAllocation.getFetched(cursor);
            }
        } finally {
            EnvoyDatabase.release();
            cursor.close();
        }
        return allocation;
    }

    /**
     * Builds a new, otherwise empty AvanceMovementMessage for each item whose StateEnum is exactly
     * INCLUDED. Each one carries only that item's tracking identifier.
     */
    public static List<AvanceMovementMessage> fetchIncludedManifestItems(int allocationId, CommonConstants.AllocationType allocationType){
        String trackingIdentifier = "";
        List<AvanceMovementMessage> manifestItems = new ArrayList<AvanceMovementMessage>();
        SQLiteDatabase db = EnvoyDatabase.lock();
        Cursor allocationManifestItems = db.query("AllocationManifest", AllocationManifest.getFieldsForFetch(),
                String.format("AllocationServerId = %d", allocationId),
                null, null, null, "ActionableAt");

        try {
            while (allocationManifestItems.moveToNext()) {
                AllocationManifest allocationManifest = AllocationManifest.getFetched(allocationManifestItems);
                AvanceMovementMessage movementMessage = (AvanceMovementMessage) allocationManifest.getData();
                for (AvanceConsignmentItemMessage item : movementMessage.ConsignmentItems){
                    if(item.StateEnum == AvanceConsignmentItemMessage.ManifestItemRunState.INCLUDED.ordinal()) {
                        AvanceMovementMessage manifestItem = new AvanceMovementMessage();
                        // TRANSFERRUN allocations use the plain tracking identifier, and every
                        // other type uses the AWB identifier, the same split used for the
                        // duplicate check.
                        trackingIdentifier = (allocationType == CommonConstants.AllocationType.TRANSFERRUN ? item.get_trackingIdentifier() : item.get_AWBTrackingIdentifier());
                        manifestItem.TrackingIdentifier = trackingIdentifier;
                        manifestItems.add(manifestItem);
                    }
                }
            }
        }
        finally {
            EnvoyDatabase.release();
            allocationManifestItems.close();
        }

        return manifestItems;
    }
}
