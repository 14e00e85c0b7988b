/*
 * Applies the server's actualisation of an allocation to the copy stored on the device. The
 * handler parses the JSON and finds the WymapAllocation row whose NetworkId equals the message's
 * ServerId. It takes that row's stored AvanceAllocationMessage and copies server-assigned values
 * into the movements whose ClientId matches. It then sets CreatedAt if it is missing and saves the
 * row. Errors are logged, the cursor is closed in every case, and a database event is posted
 * whether or not a row was found.
 */
package com.quamevel.envoy.json.handlers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.quamevel.envoy.formats.EnvoyEnvelope;
import com.quamevel.envoy.model.WymapAllocation;
import com.quamevel.envoywymap.EnvoyApplication;
import com.quamevel.json.messages.AllocationActualisationMessage;
import com.quamevel.json.messages.AvanceAllocationMessage;
import com.quamevel.json.messages.AvanceConsignmentItemMessage;
import com.quamevel.json.messages.AvanceMovementMessage;
import com.quamevel.json.messages.AvanceWorkMessage;
import com.quamevel.json.messages.JsonMessageType;

import java.util.Date;

public class AllocationActualisationMessageHandler implements IEnvoyMessageHandler {

    private static final String _logTag = "ActualisationHandler";

    @Override
    public void handleMessage(String jsonMessage, EnvoyEnvelope envelope, SQLiteDatabase db) {
        Log.d(_logTag,"Handle Actualisation message");

        AllocationActualisationMessage allocationActualisation = AllocationActualisationMessage.from(jsonMessage, AllocationActualisationMessage.class);

        Log.d(_logTag,"Server id "+ allocationActualisation.ServerId);
        Log.d(_logTag,"Number of Messages " + allocationActualisation.get_movementMessages().size());

        WymapAllocation wymapAllocation = null;
        AvanceAllocationMessage allocationMessage = null;

        // The selection is built with %d, so ServerId must be an integral value. Only the first
        // matching row is used, because moveToNext is called once.
        Cursor cursor = db.query("WymapAllocation",
                WymapAllocation.getFieldsForFetch(),
                String.format("NetworkId = %d", allocationActualisation.ServerId), null, null, null, null);

        try {
            // When no row matches, allocationMessage stays null, so nothing is merged or saved.
            if(cursor.moveToNext()) {

                wymapAllocation = WymapAllocation.getFetched(cursor);
                // The stored data is cast to an allocation message. If the cast fails, the catch
                // below handles it and the row is left unchanged.
                allocationMessage = (AvanceAllocationMessage)wymapAllocation.getData();

            }
            if(allocationMessage != null) {

                allocationMessage = UpdateMovementWithActualisation(allocationMessage, allocationActualisation, db);
                // CreatedAt is set only when it is empty, so an existing creation time is kept.
                if(allocationMessage.CreatedAt == null) {
                    allocationMessage.CreatedAt = new Date();

                }
                wymapAllocation.setData(allocationMessage);
                wymapAllocation.save(db);

            }
        } catch(Exception ex) {
            // Exceptions are logged at debug level and not rethrown, so the caller cannot tell a
            // failed merge from a successful one.
            Log.d(_logTag,"Error handling Actualisation message "+ex.toString());
        } finally {
            // Closing in finally releases the cursor on the success path, the no-match path and
            // the exception path.
            cursor.close();
        }

        // This sits outside the try, so listeners are notified even when nothing was updated.
        EnvoyApplication.postDatabaseEvent("WymapAllocation", "update", "unseen-subset-changed", "consignment-actualisation");
    }

    // Copies server-assigned values onto the local movements with the same ClientId,
    // looking in the first work if there is one, otherwise in the allocation's own movements.
    private AvanceAllocationMessage UpdateMovementWithActualisation(
            AvanceAllocationMessage allocationMessage,
            AllocationActualisationMessage allocationActualisationMessage, SQLiteDatabase db) {


        // Each actualised movement is compared with every local movement in the chosen list, so
        // one server movement updates every local movement that shares its ClientId.
        for(AvanceMovementMessage movementActualisation : allocationActualisationMessage.get_movementMessages()) {

            // If there is any work, only the first work's movements are searched. Top-level
            // movements are then ignored, even when they would match.
            if (allocationMessage.get_avanceWorkMessages().size() > 0){
                for (AvanceMovementMessage movement : allocationMessage.get_avanceWorkMessages().get(0).AvanceMovementMessages) {
                    if (movementActualisation.ClientId == movement.ClientId) {
                        movement.ServerId = movementActualisation.ServerId;
                        movement.ConsignmentId = movementActualisation.ConsignmentId;
                        movement.Origin = movementActualisation.Origin;
                        // Items are paired by position, not by id, and the loop stops at the
                        // shorter list. For example, 3 server items and 2 local items update only
                        // indexes 0 and 1. The local item objects are kept and only their ServerId
                        // changes.
                        for (int i = 0; i < movementActualisation.ConsignmentItems.size() && i < movement.ConsignmentItems.size(); i++) {
                            AvanceConsignmentItemMessage consignmentActualisation = movementActualisation.ConsignmentItems.get(i);
                            movement.ConsignmentItems.get(i).ServerId = consignmentActualisation.ServerId;
                        }
                        // A null waypoint from the server never clears the local one.
                        if(movementActualisation.SourceWaypoint != null){
                            movement.SourceWaypoint = movementActualisation.SourceWaypoint;
                        }
                        if(movementActualisation.DestinationWaypoint != null){
                            movement.DestinationWaypoint = movementActualisation.DestinationWaypoint;
                        }


                    }
                }
            }else{
                for (AvanceMovementMessage movement : allocationMessage.get_avanceMovementMessages()) {
                if (movementActualisation.ClientId == movement.ClientId) {
                    movement.ServerId = movementActualisation.ServerId;
                    movement.ConsignmentId = movementActualisation.ConsignmentId;
                    movement.Origin = movementActualisation.Origin;
                    // Unlike the work branch, this branch also copies both instruction fields. It
                    // replaces the whole item list with the server's list, so local item fields
                    // are not kept.
                    movement.SourceInstructions = movementActualisation.SourceInstructions;
                    movement.DestinationInstructions = movementActualisation.DestinationInstructions;
                    movement.ConsignmentItems = movementActualisation.ConsignmentItems;
                    if(movementActualisation.SourceWaypoint != null){
                        movement.SourceWaypoint = movementActualisation.SourceWaypoint;
                    }
                    if(movementActualisation.DestinationWaypoint != null){
                        movement.DestinationWaypoint = movementActualisation.DestinationWaypoint;
                    }
                }
            }
            }
        }
        // The same instance that was passed in is returned, after being changed in place.
        return  allocationMessage;
    }

    @Override
    public JsonMessageType getMessageType() {
        return JsonMessageType.AllocationActualisationMessage;
    }
}
