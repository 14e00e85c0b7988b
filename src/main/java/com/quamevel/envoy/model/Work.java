/*
 * Mutable record of one piece of work: identifiers, kind and state codes, customer and internal
 * references, the id of the waypoint it is at, and instructions. It also holds optional scheduled
 * and actual times, abandonment details and a service package description, each read and written
 * through a getter and setter pair with no checks or derived values.
 */
package com.quamevel.envoy.model;

/**
 * Package-private data holder, usable only within com.quamevel.envoy.model. Flags such as
 * hasBeenSeen and isAbandoned are plain ints, and their getters return them unchanged rather than
 * as booleans.
 */
class Work {
    /**
     * Integer ids and codes read as 0 when never set, so within this class a stored 0 looks the
     * same as an unassigned value.
     */
    private int id;
    private int associationId;
    private int allocationId;
    private int remoteWorkId;
    private int kindEnum;
    private int stateEnum;
    private int hasBeenSeen;
    private String customerReference;
    private String internalReference;
    /**
     * atWaypointId holds a waypoint id as a plain int; this class keeps no reference to a Waypoint
     * object.
     */
    private int atWaypointId;
    private String instructions;
    /**
     * The time fields are boxed Long values, so each may be null when unknown. Getters pass null
     * through unchanged, and assigning the result to a primitive long unboxes it and throws
     * NullPointerException on null.
     */
    private Long earliestStartTime;
    private Long latestStartTime;
    private Long earliestFinishTime;
    private Long latestFinishTime;
    private Long actualStartTime;
    private Long actualFinishTime;
    private int isAbandoned;
    /**
     * abandonmentReasonEnum, like kindEnum and stateEnum, is stored as a raw int with no range
     * check.
     */
    private int abandonmentReasonEnum;
    private String servicePackageDescription;
    /**
     * enteredArrivalTime is a Long like the scheduled times and follows the same null rule.
     */
    private Long enteredArrivalTime;

    /**
     * Only calls Object's constructor, leaving every field at its default: 0 for ints, null for
     * Strings and Longs.
     */
    public Work() {
        super();
    }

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

    public int getAllocationId() {
        return allocationId;
    }

    public void setAllocationId(int allocationId) {
        this.allocationId = allocationId;
    }

    public int getRemoteWorkId() {
        return remoteWorkId;
    }

    public void setRemoteWorkId(int remoteWorkId) {
        this.remoteWorkId = remoteWorkId;
    }

    public int getKindEnum() {
        return kindEnum;
    }

    public void setKindEnum(int kindEnum) {
        this.kindEnum = kindEnum;
    }

    public int getStateEnum() {
        return stateEnum;
    }

    public void setStateEnum(int stateEnum) {
        this.stateEnum = stateEnum;
    }

    public int getHasBeenSeen() {
        return hasBeenSeen;
    }

    public void setHasBeenSeen(int hasBeenSeen) {
        this.hasBeenSeen = hasBeenSeen;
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

    public int getAtWaypointId() {
        return atWaypointId;
    }

    public void setAtWaypointId(int atWaypointId) {
        this.atWaypointId = atWaypointId;
    }

    public String getInstructions() {
        return instructions;
    }

    public void setInstructions(String instructions) {
        this.instructions = instructions;
    }

    public Long getEarliestStartTime() {
        return earliestStartTime;
    }

    public void setEarliestStartTime(Long earliestStartTime) {
        this.earliestStartTime = earliestStartTime;
    }

    public Long getLatestStartTime() {
        return latestStartTime;
    }

    public void setLatestStartTime(Long latestStartTime) {
        this.latestStartTime = latestStartTime;
    }

    public Long getEarliestFinishTime() {
        return earliestFinishTime;
    }

    public void setEarliestFinishTime(Long earliestFinishTime) {
        this.earliestFinishTime = earliestFinishTime;
    }

    public Long getLatestFinishTime() {
        return latestFinishTime;
    }

    public void setLatestFinishTime(Long latestFinishTime) {
        this.latestFinishTime = latestFinishTime;
    }

    public Long getActualStartTime() {
        return actualStartTime;
    }

    public void setActualStartTime(Long actualStartTime) {
        this.actualStartTime = actualStartTime;
    }

    public Long getActualFinishTime() {
        return actualFinishTime;
    }

    public void setActualFinishTime(Long actualFinishTime) {
        this.actualFinishTime = actualFinishTime;
    }

    public int getIsAbandoned() {
        return isAbandoned;
    }

    public void setIsAbandoned(int isAbandoned) {
        this.isAbandoned = isAbandoned;
    }

    public int getAbandonmentReasonEnum() {
        return abandonmentReasonEnum;
    }

    public void setAbandonmentReasonEnum(int abandonmentReasonEnum) {
        this.abandonmentReasonEnum = abandonmentReasonEnum;
    }

    public String getServicePackageDescription() {
        return servicePackageDescription;
    }

    public void setServicePackageDescription(String servicePackageDescription) {
        this.servicePackageDescription = servicePackageDescription;
    }

    public Long getEnteredArrivalTime() {
        return enteredArrivalTime;
    }

    public void setEnteredArrivalTime(Long enteredArrivalTime) {
        this.enteredArrivalTime = enteredArrivalTime;
    }
}
