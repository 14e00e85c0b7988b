/*
 * Holds one movement's data as a JsonMessage. Its fields cover identifiers, instructions,
 * waypoints, time windows, counts, flags, and lists of items, statuses and notes. Most accessors
 * just read or write one field with no checks, so callers own every value, and public fields may
 * also be written directly. Waypoints are AvanceWaypointTransferMessage objects. Only
 * ConsignmentItems starts non-null; the other lists, dates and object fields stay null until
 * assigned.
 */
package com.quamevel.json.messages;

import com.quamevel.constants.CommonConstants;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AvanceMovementMessage extends JsonMessage {

    /**
     * Read and written only through getGoferAllocatioId and setGoferAllocatioId, and kept apart
     * from AllocationId; it is 0 until set.
     */
    private int goferAllocatioId;
    public String Origin;
    private String OriginTag;
    public String DestinationInstructions;
    public String ServiceDesciption;
    public String TrackingIdentifier;
    public String InternalReference;
    public String InternalNotes;
    public String ExtraId;
    public String CustomerName;
    public int ClientId;
    private boolean hasAllocationTranscript;
    public Date ArriveAt;
    public int Cartons;
    public int Items;
    public int TotalItems;
    /**
     * The boolean flags declared with "= false" get the same value Java gives an unset boolean
     * field, so the initializers change nothing.
     */
    public boolean TotalItemsCapped = false;
    public int UnreadableItems;
    public boolean UseStartingAddressAsStartWaypoint = false;
    public AvanceWaypointTransferMessage DestinationWaypoint;
    public int ConsignmentId;
    public int Ordinal;
    /**
     * TransferNotes, Products and Statuses are null until assigned, so code that iterates them
     * must handle null.
     */
    public List<TransferNotes> TransferNotes;

    /**
     * AllocationId and QuarryNumber are private and reachable only through
     * getAllocationId/setAllocationId and getQuarryNumber/setQuarryNumber.
     */
    private int AllocationId;
    private String QuarryNumber;
    public int PoolConsignmentId;
    public boolean ScannedOn = false;
    public boolean ScannedForDelivery = false;
    public String SourceInstructions;
    public AvanceWaypointTransferMessage SourceWaypoint;
    private AvanceWaypointTransferMessage StartWaypoint;
    private AvanceWaypointTransferMessage FinishWaypoint;
    private Date GoogleETD;
    public Date EarliestStartTime;
    public Date EarliestFinishTime;
    public Date LatestStartTime;
    public Date LatestFinishTime;
    public List<AncillaryItemMessage> Products;
    public ConsignmentNotification ConsignmentNotification;
    public Date CompletedAt;
    public boolean DGFlag = false;
    public int Probability;
    public boolean OnBoardShort = false;
    public int DestinationGroupId;
    public int PickupGroupId;
    public int Pallets;

    /**
     * ServerId is the only field behind both get_serverId and set_remoteId, and it is separate
     * from ClientId.
     */
    public int ServerId;
    public boolean ServerIdPendingRequest = false;
    /**
     * MovementStateEnum (an int) and State (an enum) are stored independently, so setting one
     * never updates the other.
     */
    public int MovementStateEnum;
    public int MovementTypeEnum;

    private boolean HasNote = false;

    public CommonConstants.MovementState State;

    /**
     * Starts as an empty ArrayList, so get_consignmentItems returns a list that can be added to
     * until set_consignmentItems replaces it, possibly with null.
     */
    public List<AvanceConsignmentItemMessage> ConsignmentItems = new ArrayList<AvanceConsignmentItemMessage>();
    public List<Status> Statuses;
    public boolean COD = false;
    public int ItemsInPool;

    public AvanceMovementMessage() {
        // Passes this class's own JsonMessageType constant to the JsonMessage constructor, tagging
        // the instance with its message type.
        super(JsonMessageType.AvanceMovementMessage);
    }
    public int get_serverId() {
        return ServerId;
    }
    /**
     * Writes ServerId, the same field get_serverId reads, even though the getter and setter names
     * differ.
     */
    public void set_remoteId(int ID) {
        ServerId = ID;
    }
    public int get_clientId() {
        return ClientId;
    }
    public void set_clientId(int id) {
        ClientId = id;
    }
    public String get_trackingIdentifier() {
        return TrackingIdentifier;
    }
    public void set_trackingIdentifier(String value) {
        TrackingIdentifier = value;
    }
    public String get_sourceInstructions() {
        return SourceInstructions;
    }
    public void set_sourceInstructions(String value) {
        SourceInstructions = value;
    }
    public String get_destinationInstructions() {
        return DestinationInstructions;
    }
    public void set_destinationInstructions(String value) {
        DestinationInstructions = value;
    }
    public List<AvanceConsignmentItemMessage> get_consignmentItems() {
        return ConsignmentItems;
    }
    public void set_consignmentItems(List<AvanceConsignmentItemMessage> value) {
        // Stores the caller's list reference as is, so later changes to that list show through
        // this message.
        ConsignmentItems = value;
    }
    public AvanceWaypointTransferMessage get_sourceWaypoint() {
        return SourceWaypoint;
    }
    public void set_sourceWaypoint(AvanceWaypointTransferMessage value) {
        SourceWaypoint = value;
    }
    public AvanceWaypointTransferMessage get_destinationWaypoint() {
        return DestinationWaypoint;
    }
    public void set_destinationWaypoint(AvanceWaypointTransferMessage value) {
        DestinationWaypoint = value;
    }
    public AvanceWaypointTransferMessage get_startWaypoint() {
        return StartWaypoint;
    }
    public void set_startWaypoint(AvanceWaypointTransferMessage value) {
        StartWaypoint = value;
    }
    public AvanceWaypointTransferMessage get_finishWaypoint() {
        return FinishWaypoint;
    }
    public void set_finishWaypoint(AvanceWaypointTransferMessage value) {
        FinishWaypoint = value;
    }
    public Date get_earliestStartTime() {
        return EarliestStartTime;
    }
    public void set_earliestStartTime(Date value) {
        EarliestStartTime = value;
    }
    public Date get_earliestFinishTime() {
        return EarliestFinishTime;
    }
    public void set_earliestFinishTime(Date value) {
        EarliestFinishTime = value;
    }
    public Date get_latestStartTime() {
        return LatestStartTime;
    }
    public void set_latestStartTime(Date value) {
        LatestStartTime = value;
    }
    public Date get_latestFinishTime() {
        return LatestFinishTime;
    }
    public void set_latestFinishTime(Date value) {
        LatestFinishTime = value;
    }
    public int get_consignmentId() {
        return ConsignmentId;
    }
    public void set_consignmentId(int value) {
        ConsignmentId = value;
    }
    public String get_serviceDesciption() {
        return ServiceDesciption;
    }

    public void set_serviceDesciption(String value) {
        ServiceDesciption = value;
    }

    public String get_origin() {
        return Origin;
    }

    public void set_origin(String value) {
        Origin = value;
    }

    /**
     * Returns only the enum field; it is not derived from MovementStateEnum.
     */
    public CommonConstants.MovementState get_state() {
        return State;
    }
    public void set_state(CommonConstants.MovementState value) {
        State = value;
    }
    public int get_ordinal() {
        return Ordinal;
    }
    public void set_ordinal(int value) {
        Ordinal = value;
    }
    public List<TransferNotes> get_transferNotes() {
        return TransferNotes;
    }
    public void set_transferNotes(List<TransferNotes> value) {
        TransferNotes = value;
    }
    public boolean isCOD() {
        return COD;
    }
    public void set_COD(boolean value) {
        COD = value;
    }
    public int get_movementStateEnum() {
        return MovementStateEnum;
    }

    public void setGoferAllocatioId(int goferAllocatioId){this.goferAllocatioId=goferAllocatioId;}

    public int getGoferAllocatioId(){return this.goferAllocatioId;}

    /**
     * Writes the int state code only; State keeps whatever value it had.
     */
    public void set_movementStateEnum(int value) {
        MovementStateEnum = value;
    }
    public int getAllocationId() {
        return AllocationId;
    }

    public void setAllocationId(int allocationId) {
        this.AllocationId = allocationId;
    }

    /**
     * Sets the flag that get_hasTranscript returns; the flag is false until this is called.
     */
    public void setHasAllocationTranscript(boolean hasAllocationTranscript){
        this.hasAllocationTranscript = hasAllocationTranscript;
    }

    public boolean get_hasTranscript(){
        return hasAllocationTranscript;
    }

    public ConsignmentNotification getConsignmentNotification() {
        return ConsignmentNotification;
    }
    public void setConsignmentNotification(ConsignmentNotification consignmentNotification) {
        this.ConsignmentNotification = consignmentNotification;
    }
    public String getQuarryNumber() {
        return QuarryNumber;
    }
    public void setQuarryNumber(String quarryNumber) { this.QuarryNumber = quarryNumber; }
    public Date getGoogleETD() {
        return GoogleETD;
    }
    public void setGoogleETD(Date googleETD) { this.GoogleETD = googleETD;}

    /**
     * HasNote is private and starts false; only this setter and get_hasNote touch it.
     */
    public void set_hasNote(boolean value) {
        HasNote = value;
    }
    public boolean get_hasNote() {
        return HasNote;
    }
}
