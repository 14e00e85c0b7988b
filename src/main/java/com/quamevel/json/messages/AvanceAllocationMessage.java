/*
 * Holds one allocation as a JSON message: public fields that callers can read and write directly,
 * accessor pairs for many of them, and nested lists of movement, work, product, container,
 * consignment-advice and audit messages. The no-argument constructor tags the message with its
 * type. Beyond plain field access, the class turns the cached service description into a
 * delivery-time code and edits entries of the Products list in place, so Products must be set
 * before any update method runs. Two values are each held twice, as an enum and as an int (State
 * with AllocationStateEnum, Type with AllocationType), and nothing in the class keeps each pair in
 * step.
 */
package com.quamevel.json.messages;

import com.quamevel.constants.CommonConstants;

import java.util.Date;
import java.util.List;

public class AvanceAllocationMessage extends JsonMessage {

    public int RemoteId;

    public String MaterialDescription;

    public String CustomerCode;

    public List<AvanceMovementMessage> AvanceMovementMessages;
    /**
     * State holds the enum form, and AllocationStateEnum below holds an int. Each is set on its
     * own, through set_state and set_allocationStateEnum or the fields, so updating one leaves the
     * other as it was.
     */
    public CommonConstants.AllocationState State;
    public int AllocationStateEnum;

    /**
     * Type holds the enum form, and the int AllocationType field further down is a separate value
     * that set_type does not touch.
     */
    public CommonConstants.AllocationType Type;
    public List<AvanceWorkMessage> AvanceWorkMessages;

    public List<AncillaryItemMessage> Products;
    public List<ProductContainerMessage> ProductContainers;
    /**
     * Private and starts as null, so getRelatedAllocationIds returns null until
     * setRelatedAllocationIds runs. The setter stores the caller's list reference, so later
     * changes the caller makes to that list show up here.
     */
    private List<Integer> RelatedAllocationIds = null;
    public AllocationRunMessage AllocationRun;
    public AllocationTransferMessage AllocationTransfer;
    public String ResponseMessage;
    public String CurrentSelectedRun;
    public boolean PickupWaitTimeWarningSent;
    public boolean DeliveryWaitTimeWarningSent;

    public int AllocationType;
    public double MaterialQty;
    public String MaterialUnits;

    public int CreatorId;
    public int PriorityLevelEnum;

    public Date CreatedAt;
    public int CustomerId;
    public String CachedCustomerDescription;
    public String CachedReference;
    public String CachedServiceDescription;
    /**
     * These two fields are private and reachable only through isTurnAround/setTurnAround and
     * getAllocationPreviousId/setAllocationPreviousId. Until set they read false and 0.
     */
    private boolean IsTurnAround;
    private int AllocationPreviousId;
    public Date AllocatedAt;
    public Date StartedAt;
    public Date FinishedAt;
    public Date LodgedAt;
    public Date ArrivedAtCustomer;
    public Date ArrivedAtCTO;
    public Date StartLoadingAt;
    public Date FinishLoadingAt;
    public Date LoadedAt;
    public Date StartUnloading;
    public Date FinishUnloading;
    public boolean CanSendPoolRequests;
    public String CachedCustomerReference;
    public Date DepotArrivalTime;
    public boolean RequireAssetDrop;
    public List<ConsignmentAdviceMessage> ConsignmentAdviceMessages;
    public CommonConstants.ManifestState ManifestState;
    public List<ProductContainerAuditMessage> ProductAuditMessages;
    public Date PoolRequestSentAt;

    public String TruckType;
    public int AllowableRunDurationInMinutes;
    public int RunDurationInSeconds;
    public List<String> AdditionalCharges;
    public String RemoteJobNumber;

    public String JobOrderNumber;


    public int RemoteJobId;
    public boolean MovementsOrdered;
    /**
     * Boxed Double, so unlike the primitive fields it can be null and must be checked before
     * unboxing.
     */
    public Double TotalExportLoadedWeight;
    public String SAITicket;
    public boolean SAIDeliveryTicketEntered;

    public boolean HasGoogleETDs = false;

    /**
     * The underscore-named accessors read and write the public fields directly, so using an
     * accessor or the field itself gives the same result.
     */
    public String get_cachedServiceDescription() {
        return CachedServiceDescription;
    }

    public void set_cachedServiceDescription(String _cachedServiceDescription) {
        this.CachedServiceDescription = _cachedServiceDescription;
    }

    public String get_cachedCustomerDescription() {
        return CachedCustomerDescription;
    }

    public void set_cachedCustomerDescription(String _cachedCustomerDescription) {
        this.CachedCustomerDescription = _cachedCustomerDescription;
    }

    public String get_cachedReference() {
        return CachedReference;
    }

    public void set_cachedReference(String _cachedReference) {
        this.CachedReference = _cachedReference;
    }

    public String get_remoteJobNumber() {
        return RemoteJobNumber;
    }

    public void set_remoteJobNumber(String _remoteJobNumber) {
        this.RemoteJobNumber = _remoteJobNumber;
    }

    public int get_remoteJobId() {
        return RemoteJobId;
    }

    public void set_remoteJobId(int _remote_job_id) {
        this.RemoteJobId = _remote_job_id;
    }

    public int get_remoteId() {
        return RemoteId;
    }

    public void set_remoteId(int _remote_item_id) {
        this.RemoteId = _remote_item_id;
    }

    public List<AvanceMovementMessage> get_avanceMovementMessages() {
        return AvanceMovementMessages;
    }

    public void set_avanceMovementMessages(List<AvanceMovementMessage> _avance_movement_messages) {
        this.AvanceMovementMessages = _avance_movement_messages;
    }

    public CommonConstants.AllocationState get_state() {
        return State;
    }

    public void set_state(CommonConstants.AllocationState _state) {
        this.State = _state;
    }

    public CommonConstants.AllocationType get_type() {
        return Type;
    }

    public void set_type(CommonConstants.AllocationType _type) {
        this.Type = _type;
    }

    public List<AvanceWorkMessage> get_avanceWorkMessages() {
        return AvanceWorkMessages;
    }

    public void set_avanceWorkMessages(List<AvanceWorkMessage> _avance_work_messages) {
        this.AvanceWorkMessages = _avance_work_messages;
    }

    public int get_creatorId() {
        return CreatorId;
    }

    public void set_creatorId(int _creator_id) {
        this.CreatorId = _creator_id;
    }

    public int get_customerId() {
        return CustomerId;
    }

    public void set_customerId(int _customer_id) {
        this.CustomerId = _customer_id;
    }

    public List<ConsignmentAdviceMessage> get_consignmentAdviceMessages() {
        return ConsignmentAdviceMessages;
    }

    public void set_consignmentAdviceMessages(List<ConsignmentAdviceMessage> _consignment_advice_messages) {
        this.ConsignmentAdviceMessages = _consignment_advice_messages;
    }

    public int get_allocationStateEnum() {
        return AllocationStateEnum;
    }

    public void set_allocationStateEnum(int _allocation_state_enum) {
        this.AllocationStateEnum = _allocation_state_enum;
    }

    public String get_cachedCustomerReference() {
        return CachedCustomerReference;
    }

    public void set_cachedCustomerReference(String _cachedCustomerReference) {
        this.CachedCustomerReference = _cachedCustomerReference;
    }

    /**
     * Maps the service description to a code from 0 to 9 by substring checks run top to bottom,
     * and the first match wins. Because of this order, "EARLY AM" gives 3 rather than the 4 that
     * plain "AM" gives, and "LATE PM" is checked before "AT" (in "LATE") and "PM" can match it.
     * Returns 9 when nothing matches. CachedServiceDescription must not be null, or a
     * NullPointerException is thrown.
     */
    public int get_deliveryTimeInt() {
        // Each test calls get_cachedServiceDescription() again and reads the same field. The codes
        // follow the order of the tests, not numeric order: 8 is tested second and 1 third.
        if (get_cachedServiceDescription().contains("ASAP")) { return 0; }
        else if (get_cachedServiceDescription().contains("LATE PM")) { return 8; }
        else if (get_cachedServiceDescription().contains("AT")) { return 1; }
        else if (get_cachedServiceDescription().contains("FIRST UP AM")) { return 2; }
        else if (get_cachedServiceDescription().contains("EARLY AM")) { return 3; }
        else if (get_cachedServiceDescription().contains("AM")) { return 4; }
        else if (get_cachedServiceDescription().contains("ANY TIME")) { return 5; }
        else if (get_cachedServiceDescription().contains("AFTER LUNCH")) { return 6; }
        else if (get_cachedServiceDescription().contains("PM")) { return 7; }
        else return 9;
    }

    public List<AncillaryItemMessage> getProducts() {
        return Products;
    }

    public void setProducts(List<AncillaryItemMessage> products) {
        Products = products;
    }

    public List<ProductContainerMessage> getProductContainers() {
        return ProductContainers;
    }

    public void setProductContainers(List<ProductContainerMessage> productContainers) {
        ProductContainers = productContainers;
    }

    /**
     * Stops at the first item whose getProductId equals productRemoteId, so later items with the
     * same product id keep their old notes. With no match nothing changes. A null Products list
     * throws NullPointerException when the loop starts.
     */
    public void updateProductNoteByProductId(int productRemoteId, String productNote) {
        for (AncillaryItemMessage item : Products) {
            if (item.getProductId() == productRemoteId) {
                item.setNotes(productNote);
                break;
            }
        }
    }

    /**
     * Matches on getId() rather than getProductId() and has no break, so every item carrying that
     * id gets the note.
     */
    public void updateProductNoteByAncillaryId(int productId, String productNote) {
        for (AncillaryItemMessage item : Products) {
            if (item.getId() == productId) {
                item.setNotes(productNote);
            }
        }
    }

    /**
     * Adds amountDelivered to the item's current amount instead of replacing it, for every item
     * with a matching product id. For example, 2.5 already delivered plus 1.5 gives 4.0.
     */
    public void updateProductAmountDeliveredByProductId(int productId, Double amountDelivered) {
        for (AncillaryItemMessage item : Products) {
            if (item.getProductId() == productId) {
                item.setAmountDelivered(item.getAmountDelivered() + amountDelivered);
            }
        }
    }

    /**
     * Passes this class's message type to JsonMessage, so every instance built this way is tagged
     * as an allocation message.
     */
    public AvanceAllocationMessage() {
        super(JsonMessageType.AvanceAllocationMessage);
    }

    public Date getAllocatedAt() {
        return AllocatedAt;
    }

    public void setAllocatedAt(Date allocatedAt) {
        AllocatedAt = allocatedAt;
    }


    public List<Integer> getRelatedAllocationIds() {
        return RelatedAllocationIds;
    }

    public void setRelatedAllocationIds(List<Integer> relatedAllocationIds) {
        RelatedAllocationIds = relatedAllocationIds;
    }

    public AllocationRunMessage getAllocationRun() {
        return AllocationRun;
    }

    public void setAllocationRun(AllocationRunMessage allocationRun) {
        AllocationRun = allocationRun;
    }

    public int getPriorityLevelEnum() {
        return PriorityLevelEnum;
    }

    public void setPriorityLevelEnum(int priorityLevelEnum) {
        PriorityLevelEnum = priorityLevelEnum;
    }

    public boolean getRequireAssetDrop() {
        return RequireAssetDrop;
    }

    public void setRequireAssetDrop(boolean requireAssetDrop) {
        RequireAssetDrop = requireAssetDrop;
    }

    /**
     * The accessor is named isTurnAround, while the private field it returns is IsTurnAround.
     */
    public boolean isTurnAround() {
        return IsTurnAround;
    }

    public void setTurnAround(boolean turnAround) {
        IsTurnAround = turnAround;
    }

    public int getAllocationPreviousId() {
        return AllocationPreviousId;
    }

    public void setAllocationPreviousId(int allocationPreviousId) {
        AllocationPreviousId = allocationPreviousId;
    }

    public String getTruckType() {
        return TruckType;
    }

    public void setTruckType(String truckType) {
        this.TruckType = truckType;
    }
}
