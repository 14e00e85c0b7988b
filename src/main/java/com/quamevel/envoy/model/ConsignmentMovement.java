/*
 * Holds one consignment movement as a plain data object. It carries ids linking the movement to an
 * association, an allocation, remote records and a source manifest item. It keeps its source and
 * destination waypoints both as ids and as loaded Waypoint objects, along with time-window bounds,
 * abandonment details and progress timestamps. The accessors store and return values without
 * validation. The consignment and consignment-item lists are created lazily on the first single
 * add, and the stored int state is turned into a MovementState through CommonConstants on each
 * request.
 */
package com.quamevel.envoy.model;

import com.quamevel.constants.CommonConstants;

import java.util.ArrayList;

public class ConsignmentMovement {

    /**
     * Like the other int ids here, this reads 0 until a setter is called, so 0 is what an unset id
     * looks like.
     */
    private int id;

    private int associationId;

    private int allocationId;

    /**
     * Both remote ids are plain ints with default 0; nothing here checks them against the
     * consignmentItems or consignments lists.
     */
    private int remoteConsignmentItemId;

    private int remoteId;

    private String ordering;

    private String trackingIdentifier;

    /**
     * Kept as a raw int code; the setter takes it under the name trackingIdentifierSourceEnum but
     * does no mapping or range check.
     */
    private int trackingIdentifierSource;

    private String serviceDescription;

    private String customerReference;

    private String internalReference;

    /**
     * These waypoint ids sit beside the sourceWaypoint and destinationWaypoint objects, and
     * neither setter updates the other, so an id and its object can disagree unless both are set.
     */
    private int sourceWaypointId;

    private int destinationWaypointId;

    private String sourceInstructions;

    private String destinationInstructions;

    /**
     * Held as an int rather than a boolean, next to a reason code and a detail tag; nothing here
     * keeps the three consistent with each other.
     */
    private int isAbandoned;

    private int abandonmentReasonEnum;

    private String abandonmentReasonDetailTag;

    /**
     * Start and finish waypoint and transfer ids are separate from the source and destination ids
     * above and are set independently of them.
     */
    private int startWaypointId;

    private int startTransferId;

    private int finishWaypointId;

    private int finishransferId;

    /**
     * The four window bounds are boxed Long, so each is null until set, unlike the primitive long
     * progress timestamps further down, which read 0.
     */
    private Long earliestStartTime;

    private Long earliestFinishTime;

    private Long latestStartTime;

    private Long latestFinishTime;

    private int sourceManifestItemId;           // reference to the Source Manifest Item

    private Waypoint sourceWaypoint;            // source waypoint of the associated consignment/movement

    private Waypoint destinationWaypoint;       // destination waypoint for the consignment/movement

    private ManifestItem manifestItem;

    /**
     * Starts null; setConsignmentItem creates it on first use and then appends to it.
     */
    private ArrayList<ConsignmentItem> consignmentItems; // materials/items associated with the ConsignmentMovement

    /**
     * Starts null until setConsignment or setConsignments runs, so getConsignments can return
     * null.
     */
    private ArrayList<Consignment> consignments; // The set of Consignments associated with the movement

    public int getId() { return id; }
    public void setId(int id) {
        this.id = id;
    }

    public int getAssociationId() { return associationId; }
    public void setAssociationId(int associationId) {
        this.associationId = associationId;
    }

    public int getAllocationId() { return allocationId; }
    public void setAllocationId(int allocationId) {
        this.allocationId = allocationId;
    }

    public int getRemoteConsignmentItemId() { return remoteConsignmentItemId; }
    public void setRemoteConsignmentItemId(int remoteConsignmentItemId) { this.remoteConsignmentItemId = remoteConsignmentItemId; }

    public int getRemoteId() { return remoteId; }
    public void setRemoteId(int remoteId) { this.remoteId = remoteId; }

    public String getOrdering() { return ordering; }
    public void setOrdering(String ordering) { this.ordering = ordering; }

    public String getTrackingIdentifier() {
        return trackingIdentifier;
    }

    public void setTrackingIdentifier(String trackingIdentifier) {
        this.trackingIdentifier = trackingIdentifier;
    }

    public int getTrackingIdentifierSource() {
        return trackingIdentifierSource;
    }

    public void setTrackingIdentifierSource(int trackingIdentifierSourceEnum) {
        this.trackingIdentifierSource = trackingIdentifierSourceEnum;
    }

    public String getServiceDescription() {
        return serviceDescription;
    }

    public void setServiceDescription(String serviceDescription) {
        this.serviceDescription = serviceDescription;
    }

    public String getCustomerReference() {
        return customerReference;
    }

    public void setCustomerReference(String customerReference) {
        this.customerReference = customerReference;
    }

    public String getInternalReference() {
        return internalReference;
    }

    public void setInternalReference(String internalReference) {
        this.internalReference = internalReference;
    }

    public int getSourceWaypointId() { return sourceWaypointId; }
    public void setSourceWaypointId(int sourceWaypointId) {
        this.sourceWaypointId = sourceWaypointId;
    }

    public int getDestinationWaypointId() { return destinationWaypointId; }
    public void setDestinationWaypointId(int destinationWaypointId) {
        this.destinationWaypointId = destinationWaypointId;
    }

    public String getSourceInstructions() { return sourceInstructions; }
    public void setSourceInstructions(String sourceInstructions) {
        this.sourceInstructions = sourceInstructions;
    }

    public String getDestinationInstructions() {
        return destinationInstructions;
    }

    public void setDestinationInstructions(String destinationInstructions) {
        this.destinationInstructions = destinationInstructions;
    }

    public int getIsAbandoned() {
        return isAbandoned;
    }

    public void setIsAbandoned(int isAbandoned) {
        this.isAbandoned = isAbandoned;
    }

    public int getAbandonmentReasonEnum() { return abandonmentReasonEnum; }
    public void setAbandonmentReasonEnum(int abandonmentReasonEnum) {
        this.abandonmentReasonEnum = abandonmentReasonEnum;
    }

    public String getAbandonmentReasonDetailTag() { return abandonmentReasonDetailTag; }
    public void setAbandonmentReasonDetailTag(String abandonmentReasonDetailTag) {
        this.abandonmentReasonDetailTag = abandonmentReasonDetailTag;
    }

    public int getStartWaypointId() { return startWaypointId; }
    public void setStartWaypointId(int startWaypointId) {
        this.startWaypointId = startWaypointId;
    }

    public int getStartTransferId() {
        return startTransferId;
    }
    public void setStartTransferId(int startTransferId) {
        this.startTransferId = startTransferId;
    }

    public int getFinishWaypointId() { return finishWaypointId; }
    public void setFinishWaypointId(int finishWaypointId) {
        this.finishWaypointId = finishWaypointId;
    }

    public int getFinishransferId() { return finishransferId; }
    public void setFinishransferId(int finishransferId) {
        this.finishransferId = finishransferId;
    }

    public Long getEarliestStartTime() { return earliestStartTime; }
    public void setEarliestStartTime(Long earliestStartTime) { this.earliestStartTime = earliestStartTime; }

    public Long getEarliestFinishTime() { return earliestFinishTime; }
    public void setEarliestFinishTime(Long earliestFinishTime) { this.earliestFinishTime = earliestFinishTime; }

    public Long getLatestStartTime() { return latestStartTime; }
    public void setLatestStartTime(Long latestStartTime) { this.latestStartTime = latestStartTime; }

    public Long getLatestFinishTime() { return latestFinishTime; }
    public void setLatestFinishTime(Long latestFinishTime) { this.latestFinishTime = latestFinishTime; }

    public int getSourceManifestItemId() { return sourceManifestItemId; }
    public void setSourceManifestItemId(int sourceManifestItemId) { this.sourceManifestItemId = sourceManifestItemId; }

    public Waypoint getSourceWaypoint() {
        return sourceWaypoint;
    }

    public void setSourceWaypoint(Waypoint sourceWaypoint) {
        this.sourceWaypoint = sourceWaypoint;
    }

    public Waypoint getDestinationWaypoint() {
        return destinationWaypoint;
    }

    public void setDestinationWaypoint(Waypoint destinationWaypoint) {
        this.destinationWaypoint = destinationWaypoint;
    }

    /**
     * Despite the set prefix this appends: calling it with items A then B leaves a list of size 2,
     * [A, B]. The list is created on the first call, and duplicates or null are added as given.
     */
    public void setConsignmentItem(ConsignmentItem consignmentItem) {
        if (consignmentItems == null)
            consignmentItems = new ArrayList<>();
        consignmentItems.add(consignmentItem);
    }

    /**
     * Appends rather than replaces, creating the list on first use. Two calls with the same
     * consignment store it twice.
     */
    public void setConsignment(Consignment consignment) {
        if (consignments == null)
            consignments = new ArrayList<>();
        consignments.add(consignment);
    }

    /**
     * Returns the live list or null. Changes the caller makes to the returned list show up in this
     * movement.
     */
    public ArrayList<Consignment> getConsignments() {
        return consignments;
    }

    /**
     * Replaces the whole list, dropping anything added through setConsignment. A later
     * setConsignment appends to the list passed in here, or starts a new one if null was passed.
     */
    public void setConsignments(ArrayList<Consignment> consignments) {
        this.consignments = consignments;
    }

    // **************
    // * state info *
    // **************

    private int stateEnum;

    public int getStateEnum() { return stateEnum; }
    public void setStateEnum(int stateEnum) {
        this.stateEnum = stateEnum;
    }

    /**
     * Converts the stored int through MovementState.getMovementStateEnum on every call, so nothing
     * is cached. An unset state passes 0.
     */
    public CommonConstants.MovementState getMovementState() {
        return CommonConstants.MovementState.getMovementStateEnum(stateEnum);
    }

    /**
     * The four progress timestamps are primitive longs that read 0 until set; no unit conversion
     * happens here, so they hold whatever the caller supplies.
     */
    private long arrivedAtPickup;

    public long getArrivedAtPickup() { return arrivedAtPickup; }
    public void setArrivedAtPickup(long arrivedAtPickup) { this.arrivedAtPickup = arrivedAtPickup; }

    private long pickedUp;

    public long getPickedUp() { return pickedUp; }
    public void setPickedUp(long pickedUp) { this.pickedUp = pickedUp; }

    private long arrivedAtDelivery;

    public long getArrivedAtDelivery() {
        return arrivedAtDelivery;
    }
    public void setArrivedAtDelivery(long arrivedAtDelivery) { this.arrivedAtDelivery = arrivedAtDelivery; }

    private long completedDelivery;

    public long getCompletedDelivery() {
        return completedDelivery;
    }
    public void setCompletedDelivery(long completedDelivery) { this.completedDelivery = completedDelivery; }
}
