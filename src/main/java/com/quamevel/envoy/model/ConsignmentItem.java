/*
 * Holds one consignment item, filled through setters, with a damage flag stored as an int and read
 * back as a boolean.
 */
package com.quamevel.envoy.model;

/**
 * One item of a consignment: its tracking identifier, count, weight and measures, and whether a damage report is held.
 */
public class ConsignmentItem {

    private int id;
    private int consignmentId;
    private String trackingIdentifier;
    private int numberOfItems;
    /**
     * Weight and the measures are floats with no unit or range checked here; volume is set on its
     * own, not worked out from width, length and height.
     */
    private float weight;
    private float width;
    private float length;
    private float height;
    private float volume;
    /**
     * Kept as an int flag: setHasDamageReport stores any value given, and HasDamageReport treats 0
     * as false and any other value, such as 1 or -1, as true.
     */
    private int hasDamageReport;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setConsignmentId(int consignmentId) {
        this.consignmentId = consignmentId;
    }

    public String getTrackingIdentifier() {
        return trackingIdentifier;
    }

    public void setTrackingIdentifier(String trackingIdentifier) {
        this.trackingIdentifier = trackingIdentifier;
    }

    public int getNumberOfItems() {
        return numberOfItems;
    }

    public void setNumberOfItems(int numberOfItems) {
        this.numberOfItems = numberOfItems;
    }

    public float getWeight() {
        return weight;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public void setLength(float length) {
        this.length = length;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public boolean HasDamageReport() {
        return hasDamageReport != 0;
    }

    public void setHasDamageReport(int hasDamageReport) {
        this.hasDamageReport = hasDamageReport;
    }
}
