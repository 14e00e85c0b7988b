/*
 * Holds one allocation as a plain data object: server-side identifiers, a job number, raw integer
 * state and end codes next to the CommonConstants state and type enums, cached display text, and
 * two lists of manifests and consignment movements. Callers fill it through setters or the add
 * methods. The single-item getters and the Has checks either read the first element or test for a
 * non-empty list, so each of them treats a null list and an empty list the same way.
 */
package com.quamevel.envoy.model;

import com.quamevel.constants.CommonConstants;

import java.util.ArrayList;

public class Allocation {

    private int id;
    private int associationId;
    private int remoteId;
    private int remoteJobId;
    private String remoteJobNumber;
    /**
     * Raw integer state code, set separately from the state enum field below; no conversion
     * between the two happens in this class.
     */
    private int stateEnum;
    /**
     * Boxed Long so that null can mean no end time has been set, which means getEndedAt may return
     * null.
     */
    private Long endedAt;
    private int endedAtReasonEnum;
    private int cachedReferenceTypeEnum;
    private String cachedReference;
    private String cachedCustomerDescription;
    private String cachedServiceDescription;
    /**
     * Stays null until setManifests or addManifest supplies a list, so getManifests can return
     * null while getManifest and HasManifests guard against it.
     */
    private ArrayList<Manifest> manifests = null;
    private ArrayList<ConsignmentMovement> consignmentMovements = null;
    private CommonConstants.AllocationState state;
    private CommonConstants.AllocationType type;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getAssociationId() {
        return associationId;
    }

    public void setAssociationId(int associationId) {
        this.associationId = associationId;
    }

    public int getRemoteId() {
        return remoteId;
    }

    public void setRemoteId(int remoteId) {
        this.remoteId = remoteId;
    }

    public int getRemoteJobId() {
        return remoteJobId;
    }

    public void setRemoteJobId(int remoteJobId) {
        this.remoteJobId = remoteJobId;
    }

    public String getRemoteJobNumber() {
        return remoteJobNumber;
    }

    public void setRemoteJobNumber(String remoteJobNumber) {
        this.remoteJobNumber = remoteJobNumber;
    }

    public int getStateEnum() {
        return stateEnum;
    }

    public void setStateEnum(int stateEnum) {
        this.stateEnum = stateEnum;
    }

    public Long getEndedAt() {
        return endedAt;
    }

    public void setEndedAt(Long endedAt) {
        this.endedAt = endedAt;
    }

    public int getEndedAtReasonEnum() {
        return endedAtReasonEnum;
    }

    public void setEndedAtReasonEnum(int endedAtReasonEnum) {
        this.endedAtReasonEnum = endedAtReasonEnum;
    }

    public int getCachedReferenceTypeEnum() {
        return cachedReferenceTypeEnum;
    }

    public void setCachedReferenceTypeEnum(int cachedReferenceTypeEnum) {
        this.cachedReferenceTypeEnum = cachedReferenceTypeEnum;
    }

    public String getCachedReference() {
        return cachedReference;
    }

    public void setCachedReference(String cachedReference) {
        this.cachedReference = cachedReference;
    }

    public String getCachedCustomerDescription() {
        return cachedCustomerDescription;
    }

    public void setCachedCustomerDescription(String cachedCustomerDescription) {
        this.cachedCustomerDescription = cachedCustomerDescription;
    }

    public String getCachedServiceDescription() {
        return cachedServiceDescription;
    }

    public void setCachedServiceDescription(String cachedServiceDescription) {
        this.cachedServiceDescription = cachedServiceDescription;
    }

    public ArrayList<Manifest> getManifests() {
        return manifests;
    }

    /**
     * Returns only the first manifest, so a list of three gives element 0. It returns null for
     * both a null list and an empty list, so callers cannot tell those two cases apart from the
     * result.
     */
    public Manifest getManifest() {
        return manifests!=null&&manifests.size()>0?manifests.get(0):null;
    }

    /**
     * Stores the list reference itself, so later addManifest calls append to the caller's list
     * object; passing null returns the field to its unset state.
     */
    public void setManifests(ArrayList<Manifest> manifests) {
        this.manifests = manifests;
    }

    /**
     * Creates the list on first use, so one add on a fresh Allocation makes getManifests return a
     * one-element list instead of null.
     */
    public void addManifest(Manifest manifest) {
        if(manifests==null) manifests = new ArrayList<>();
        this.manifests.add(manifest);
    }

    public void addConsignmentMovement(ConsignmentMovement consignmentMovement) {
        if(consignmentMovements==null) consignmentMovements = new ArrayList<>();
        this.consignmentMovements.add(consignmentMovement);
    }

    public ArrayList<ConsignmentMovement> getConsignmentMovements() {
        return consignmentMovements;
    }

    /**
     * Same rule as getManifest: the first movement, or null when the list is null or empty.
     */
    public ConsignmentMovement getConsignmentMovement() {
        return consignmentMovements!=null&&consignmentMovements.size()>0?consignmentMovements.get(0):null;
    }


    public void setConsignmentMovements(ArrayList<ConsignmentMovement> consignmentMovements) {
        this.consignmentMovements = consignmentMovements;
    }

    public CommonConstants.AllocationState getState() {
        return state;
    }

    public void setState(CommonConstants.AllocationState state) {
        this.state = state;
    }

    public CommonConstants.AllocationType getType() {
        return type;
    }

    public void setType(CommonConstants.AllocationType type) {
        this.type = type;
    }

    /**
     * True only for a non-null list with at least one element, which is the same test getManifest
     * uses before reading element 0.
     */
    public boolean HasManifests() {
        return manifests!=null&&manifests.size()>0?true:false;
    }

    public boolean HasConsignmentMovements() {
        return consignmentMovements!=null&&consignmentMovements.size()>0?true:false;
    }

}
