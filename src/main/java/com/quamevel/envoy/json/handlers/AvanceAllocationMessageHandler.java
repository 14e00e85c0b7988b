/*
 * Saves an allocation pushed by the server as a WymapAllocation row. createAllocation goes through
 * the movements and then the works to work out the actionable time, the allocation kind and a
 * comma-joined scannable identifier. A non-zero CreatorId means the server is answering an
 * allocation created on the device. In that case the existing row with that id is updated, its
 * kind picks the allocation type, and any consignment advices become separate AllocationManifest
 * rows. Otherwise a new row is built. When a row is available, the message is marked ALLOCATED
 * with manifest state INITIATED, stored as the row's data and saved, and an insert event is
 * posted.
 */
package com.quamevel.envoy.json.handlers;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.quamevel.constants.CommonConstants;
import com.quamevel.envoy.avance.AllocationCollectionManager;
import com.quamevel.envoy.formats.EnvoyEnvelope;
import com.quamevel.envoy.model.AllocationManifest;
import com.quamevel.envoy.model.WymapAllocation;
import com.quamevel.envoywymap.EnvoyApplication;
import com.quamevel.json.messages.AvanceAllocationMessage;
import com.quamevel.json.messages.AvanceConsignmentItemMessage;
import com.quamevel.json.messages.AvanceMovementMessage;
import com.quamevel.json.messages.AvanceWorkMessage;
import com.quamevel.json.messages.ConsignmentAdviceMessage;
import com.quamevel.json.messages.ConsignmentItemAdviceMessage;
import com.quamevel.json.messages.JsonMessageType;
import com.quamevel.utilities.DateTime;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class AvanceAllocationMessageHandler implements  IEnvoyMessageHandler {
    private static final String _logTag = "JSON Allocation Handler";

    public void handleMessage(String jsonMessage, EnvoyEnvelope envelope, SQLiteDatabase db) {
    Log.d(_logTag, "Handle Allocation");

    // The envelope is not used. Only the parsed message reaches createAllocation.
    AvanceAllocationMessage wymapAllocationMessage = AvanceAllocationMessage.from(jsonMessage, AvanceAllocationMessage.class);
    createAllocation(db, wymapAllocationMessage);
}

    public JsonMessageType getMessageType() {
        return JsonMessageType.AvanceAllocationMessage;
    }

    private void createAllocation(SQLiteDatabase db, AvanceAllocationMessage advanceAllocationMessage) {
        // This stays null when the message has no movements and no works and the driver-created
        // p2p case does not apply. The row is then saved with a null actionable time.
        DateTime activeDateTime = null;
        CommonConstants.AllocationType allocationType = null;
        String allocationKind = null;

        WymapAllocation allocation = null;

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss a");
        dateFormat.setTimeZone(TimeZone.getTimeZone("Australia/Sydney"));

        // This counts movements, so only the first movement sets activeDateTime in the movement
        // loop.
        int workCounter = 0;
        StringBuilder scannableIdBuilder = new StringBuilder();
        // The identifier starts with CachedReference, and each later id is added after a comma.
        // For example, reference R and movement M1 with items I1 and I2 give "R,M1,I1,I2".
        scannableIdBuilder.append(advanceAllocationMessage.CachedReference);

        for (AvanceMovementMessage movement : advanceAllocationMessage.AvanceMovementMessages) {
            // This is assigned on each pass, so any movement makes the type POINT2POINTJOB unless
            // a driver-created kind changes it below.
            allocationType = CommonConstants.AllocationType.POINT2POINTJOB;
            if (movement.EarliestStartTime != null) {
                // UTC timezone record date.
                Date date = new Date(movement.EarliestStartTime.getTime());
                // Calendar.getInstance uses the device's default time zone. Calendar.MONTH is
                // zero-based (January is 0) and is passed to DateTime.fromUtc unchanged.
                Calendar myCal = Calendar.getInstance();
                myCal.setTime(date);
                if (workCounter == 0) activeDateTime = DateTime.fromUtc(myCal.get(Calendar.YEAR), myCal.get(Calendar.MONTH), myCal.get(Calendar.DAY_OF_MONTH),
                        myCal.get(Calendar.HOUR_OF_DAY), myCal.get(Calendar.MINUTE), myCal.get(Calendar.SECOND));
            } else if (workCounter == 0) {
                // Only the first movement falls back to the current time when it has no start
                // time.
                activeDateTime = DateTime.now();
            }
            // Every movement is marked ALLOCATED in the message before the message is saved as the
            // row's data.
            movement.State = CommonConstants.MovementState.ALLOCATED;
            scannableIdBuilder.append(",");
            scannableIdBuilder.append(movement.TrackingIdentifier);
            for (AvanceConsignmentItemMessage item : movement.ConsignmentItems) {
                scannableIdBuilder.append(",");
                scannableIdBuilder.append(item.TrackingIdentifier);
            }
            workCounter++;

            // If works are also present, the works loop below replaces this kind with
            // "avance-work-as-directed".
            allocationKind = "avance-consignment-movement";
        }

        // Each work replaces activeDateTime, so the last work's start time wins. In the movement
        // loop it is the first movement's time that wins.
        for (AvanceWorkMessage work : advanceAllocationMessage.AvanceWorkMessages) {
            // UTC timezone record date.
            Date date = work.EarliestStartTime;
            Calendar myCal = Calendar.getInstance();
            myCal.setTime(date);
            activeDateTime = DateTime.fromUtc(myCal.get(Calendar.YEAR), myCal.get(Calendar.MONTH), myCal.get(Calendar.DAY_OF_MONTH),
                    myCal.get(Calendar.HOUR_OF_DAY), myCal.get(Calendar.MINUTE), myCal.get(Calendar.SECOND));

            scannableIdBuilder.append(",");
            // Works add only their InternalReference to the scannable identifier, not item
            // tracking ids.
            scannableIdBuilder.append(work.InternalReference);

            allocationKind = "avance-work-as-directed";
        }

        // A non-zero CreatorId is used as the id of an existing local allocation. When the lookup
        // finds nothing, allocation stays null and the message is not saved.
        if (advanceAllocationMessage.CreatorId != 0) {

            Log.i(_logTag, "createAllocation: Actualisation");
            allocation = WymapAllocation.fetchWymapAllocationById(advanceAllocationMessage.CreatorId, db);

            if(allocation != null){
                Log.i(_logTag, "createAllocation: Allocation not null");
                // The network id is set here and again before the save, so either way the row ends
                // up with RemoteId.
                allocation.setNetworkId(advanceAllocationMessage.RemoteId);
                // convert the allocation into a an allocation message by extracting it from the provided data

                AvanceAllocationMessage advanceAllocation = (AvanceAllocationMessage) allocation.getData();
                if(advanceAllocation != null){
                    advanceAllocation.RemoteId = advanceAllocationMessage.RemoteId;
                    // The customer known to the device is copied into the incoming message, and
                    // that message becomes the row's data.
                    advanceAllocationMessage.CustomerId = advanceAllocation.CustomerId;
                }
                // A kind that matches none of the four driver-created strings leaves
                // allocationType as set by the movement loop.
                if(allocation.getKind().contentEquals("driver-created-import-run")) {
                    allocationType = CommonConstants.AllocationType.IMPORTRUN;

                } else if(allocation.getKind().contentEquals("driver-created-export-run")) {
                    allocationType = CommonConstants.AllocationType.EXPORTRUN;
                    if(advanceAllocation != null){
                        // For an export run, the finish waypoint chosen on the device for the
                        // first work replaces the server's. This needs at least one work in both
                        // messages.
                        advanceAllocationMessage.AvanceWorkMessages.get(0).FinishAtWaypoint =
                            advanceAllocation.AvanceWorkMessages.get(0).FinishAtWaypoint;
                    }

                } else if(allocation.getKind().contentEquals("driver-created-transfer-run")) {
                    allocationType = CommonConstants.AllocationType.TRANSFERRUN;


                } else if(allocation.getKind().contentEquals("driver-created-p2p-job")) {
                    // For a p2p job, activeDateTime is recomputed for every movement, so here the
                    // last movement's time wins, or the current time if that movement has none.
                    allocationType = CommonConstants.AllocationType.POINT2POINTJOB;
                    // We'll copy over the earliest time
                    for (AvanceMovementMessage movement : advanceAllocationMessage.AvanceMovementMessages) {
                        if (movement.EarliestStartTime != null) {
                            Date date = new Date(movement.EarliestStartTime.getTime());
                            Calendar myCal = Calendar.getInstance();
                            myCal.setTime(date);
                            activeDateTime = DateTime.fromUtc(myCal.get(Calendar.YEAR), myCal.get(Calendar.MONTH), myCal.get(Calendar.DAY_OF_MONTH),
                                    myCal.get(Calendar.HOUR_OF_DAY), myCal.get(Calendar.MINUTE), myCal.get(Calendar.SECOND));
                        } else {
                            activeDateTime = DateTime.now();
                        }
                        // Mark both waypoints as undetermined
                        movement.SourceWaypoint.SpecialWaypointTag = "undetermined-address";
                        movement.DestinationWaypoint.SpecialWaypointTag = "undetermined-address";
                    }

                }

            }
            // Collect any other new Consignment Item Advices
            if(advanceAllocationMessage.ConsignmentAdviceMessages != null && advanceAllocationMessage.ConsignmentAdviceMessages.size() > 0){
                // Each advice that has item advices becomes one manifest, whose data is a movement
                // built only to hold its items.
                for(ConsignmentAdviceMessage consignmentAdvice : advanceAllocationMessage.ConsignmentAdviceMessages) {
                    // An advice with no item list is skipped and gets no manifest.
                    if (consignmentAdvice.ConsignmentItemAdviceMessages == null) continue;
                    AvanceMovementMessage manifestMovement = new AvanceMovementMessage();
                    manifestMovement.set_remoteId(advanceAllocationMessage.RemoteId);
                    manifestMovement.set_trackingIdentifier(consignmentAdvice.TrackingIdentifier);
                    for (ConsignmentItemAdviceMessage consignmentItemAdvice : consignmentAdvice.ConsignmentItemAdviceMessages) {
                        // Each item gets the next client id fetched from the database.
                        AvanceConsignmentItemMessage manifestItemMessage = new AvanceConsignmentItemMessage(db ,AllocationCollectionManager.fetchNextAvailableClientId(db));
                        manifestItemMessage.set_trackingIdentifier(consignmentAdvice.TrackingIdentifier);
                        // All items of one advice share that advice's tracking identifier, and
                        // take its ServerCookie as their ServerId.
                        manifestItemMessage.set_serverId(consignmentAdvice.ServerCookie);
                        manifestItemMessage.set_weight(consignmentItemAdvice.Weight);
                        manifestItemMessage.set_numberOfItems(consignmentItemAdvice.NumberOfItems);
                        manifestItemMessage.NumberOfItemsAvailable = consignmentItemAdvice.NumberOfItemsAvailable;
                        // Enum ordinals are stored, so reordering the constants of these enums
                        // would change the meaning of stored values.
                        manifestItemMessage.StateEnum = AvanceConsignmentItemMessage.ManifestItemRunState.AVAILABLE.ordinal();
                        manifestItemMessage.ManifestItemCustomsState = AvanceConsignmentItemMessage.ManifestItemCustomsStateEnum.AVAILABLE.ordinal();
                        manifestItemMessage.AvailableAt = consignmentItemAdvice.AvailableAt;
                        manifestMovement.ConsignmentItems.add(manifestItemMessage);
                    }
                    AllocationManifest matchingManifest = new AllocationManifest();
                    matchingManifest.setAllocationServerId(advanceAllocationMessage.RemoteId);
                    // New manifests start INITIATED, not included and with no removal requested.
                    // They are linked to the allocation by its server id and become actionable at
                    // the advice's start time.
                    matchingManifest.setStateEnum(CommonConstants.ManifestState.getManifestStateEnumValue(CommonConstants.ManifestState.INITIATED));
                    matchingManifest.setIncluded(false);
                    matchingManifest.setActionableAt(consignmentAdvice.EarliestStartTime);
                    matchingManifest.setRemoveRequested(false);
                    matchingManifest.setScannableIdentifier(consignmentAdvice.TrackingIdentifier);

                    matchingManifest.setData(manifestMovement);

                    // Get the priority from the consignment Advice
                    matchingManifest.setPriority(consignmentAdvice.getPriority());

                    matchingManifest.save(db);
                }

                // This is posted once after the loop, even if every advice was skipped.
                EnvoyApplication.postDatabaseEvent(
                        "AllocationManifest",
                        "insert",
                        "unseen-subset-changed");

                // The advices are now stored as manifests, so drop them from the allocation
                advanceAllocationMessage.ConsignmentAdviceMessages = null;
            }

        } else {
            // We are making a new allocation
            allocation = new WymapAllocation();

        }
        if(allocation != null) {
            // We change the allocation message state from initiated to allocated
            Log.i(_logTag, "createAllocation: SAVING ALLOCATION with state INITIATED AND ALLOCATED");
            // The incoming message, not the previously stored one, becomes the row's data. Its
            // state is set here before it is stored.
            advanceAllocationMessage.set_state(CommonConstants.AllocationState.ALLOCATED);
            advanceAllocationMessage.ManifestState = CommonConstants.ManifestState.INITIATED;
            // allocationType and allocationKind stay null when the message has no movements and no
            // driver-created kind applies; the message's own type is then kept.
            if (allocationType != null)
                advanceAllocationMessage.set_type(allocationType);

            allocation.setNetworkId(advanceAllocationMessage.RemoteId);
            allocation.setKind(allocationKind);
            allocation.setActive(true);
            // This may be null. See activeDateTime above.
            allocation.setActionableAt(activeDateTime);
            allocation.setData(advanceAllocationMessage);
            // An updated row is also put back to the "initial" state.
            allocation.setState("initial");
            allocation.setScannableIdentifier(scannableIdBuilder.toString());

            allocation.save(db);

            // The event is "insert" even when an existing row was updated.
            EnvoyApplication.postDatabaseEvent(
                    "WymapAllocation",
                    "insert",
                    "unseen-subset-changed");
        }
    }


}
