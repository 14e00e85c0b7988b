/*
 * Carries a manifest as a JsonMessage of type Manifest. It holds its references, kind and state
 * codes, allocation and association ids, lifecycle timestamps and a list of manifest items. The
 * state is passed in as a ManifestState and stored as its int value. The item list starts empty,
 * is handed out as the live list, and is recreated by addManifestItem if it was set to null.
 */
package com.quamevel.envoy.model;

import com.quamevel.constants.CommonConstants;
import com.quamevel.json.messages.JsonMessage;
import com.quamevel.json.messages.JsonMessageType;

import java.util.ArrayList;

public class Manifest extends JsonMessage {

    private int id;
    private int allocationId;
    private String internalReference;
    private String customerReference;
    private String displayReference;
    private int kindEnum;
    private int stateEnum;              // local storage of state
    private int atWaypointId;
    private int hasBeenSeen;

    /**
     * Lifecycle times are primitive longs, so each reads 0 until given a value.
     */
    private long lodgedAt;
    private long loadedAt;
    private long finishLoadingAt;
    private long arrivedAtCustomer;
    private long startUnloading;
    private long finishUnloading;
    private long arrivedAtCTO;
    private long finishedAt;

    /**
     * Starts as an empty list, so getManifestItems returns an empty list rather than null unless
     * setManifestItems was given null.
     */
    private ArrayList<ManifestItem> manifestItems = new ArrayList<>();
    private int isAbandoned;
    private int abandonmentReasonEnum;
    private int associationId;

    private int remoteId;
    private long createdAt;
    private long startLoadingAt;

    /**
     * Fixes the JsonMessage type as Manifest for every instance.
     */
    public Manifest() {
        super(JsonMessageType.Manifest);
    }

    public int getId() { return id; }
    public void setId(int id) {
        this.id = id;
    }

    public int getAllocationId() {
        return allocationId;
    }
    public void setAllocationId(int allocationId) { this.allocationId = allocationId; }

    public void setCustomerReference(String customerReference) {
        this.customerReference = customerReference;
    }

    public void setKindEnum(int kindEnum) { this.kindEnum = kindEnum; }

    /**
     * Keeps only the int from ManifestState.getManifestStateEnumValue, so the field stays a plain
     * int code.
     */
    public void setStateEnum(CommonConstants.ManifestState manifestState) {
        this.stateEnum = CommonConstants.ManifestState.getManifestStateEnumValue(manifestState);
    }

    public void setInternalReference(String internalReference) { this.internalReference = internalReference; }

    public String getDisplayReference() {
        return displayReference;
    }

    public void setDisplayReference(String displayReference) {
        this.displayReference = displayReference;
    }

    /**
     * The Long is unboxed into the primitive createdAt, so passing null throws
     * NullPointerException.
     */
    public void setCreatedAt(Long createdAt) {
        this.createdAt = createdAt;
    }

    /**
     * Returns the live list itself, so items a caller adds to it become part of this manifest.
     */
    public ArrayList<ManifestItem> getManifestItems() {
        return manifestItems;
    }

    public void setManifestItems(ArrayList<ManifestItem> manifestItems) {
        this.manifestItems = manifestItems;
    }

    /**
     * Recreates the list if setManifestItems left it null, then appends. The same item can be
     * added more than once.
     */
    public void addManifestItem(ManifestItem manifestItem) {
        if (this.manifestItems == null)
            this.manifestItems = new ArrayList<>();
        this.manifestItems.add(manifestItem);
    }
}
