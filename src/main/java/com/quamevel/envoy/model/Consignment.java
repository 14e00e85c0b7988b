/*
 * Describes one consignment within a consignment movement and the items it contains, which are
 * kept in a list created on the first add. The summary methods walk that list to total item counts
 * and weights and to find any damage report, returning zero or false when there are no items.
 * getConsignmentDesciption picks the tracking identifier when there is one and the items
 * description otherwise.
 */
package com.quamevel.envoy.model;

import java.util.ArrayList;

public class Consignment {

    private int id;
    private int remoteId;
    private int consignmentMovementId;
    private String trackingIdentifier;
    private String itemsDescription;
    private ArrayList<ConsignmentItem> items;

    public Consignment() {
    }

    /**
     * remoteId is not set here and stays 0, and items stays null until setItems or
     * addConsignmentItem is called.
     */
    public Consignment(int id, int consignmentMovementId, String trackingIdentifier, String itemsDescription) {
        this.id = id;
        this.consignmentMovementId = consignmentMovementId;
        this.trackingIdentifier = trackingIdentifier;
        this.itemsDescription = itemsDescription;
    }

    public ArrayList<ConsignmentItem> getItems() {
        return items;
    }

    public void setItems(ArrayList<ConsignmentItem> items) {
        this.items = items;
    }

    public String getItemsDescription() {
        return itemsDescription;
    }

    public void setItemsDescription(String itemsDescription) {
        this.itemsDescription = itemsDescription;
    }

    public String getTrackingIdentifier() {
        return trackingIdentifier;
    }

    public void setTrackingIdentifier(String trackingIdentifier) {
        this.trackingIdentifier = trackingIdentifier;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getRemoteId() {
        return remoteId;
    }

    public void setRemoteId(int remoteId) {
        this.remoteId = remoteId;
    }

    /**
     * Falls back only when the tracking identifier is null, so an empty tracking identifier is
     * still returned ahead of the items description.
     */
    public String getConsignmentDesciption() {
        return this.trackingIdentifier == null ? this.itemsDescription : this.trackingIdentifier;
    }

    public void addConsignmentItem(ConsignmentItem consignmentItem) {
        if(this.items==null) this.items = new ArrayList<>();
        this.items.add(consignmentItem);
    }

    public int getConsignmentMovementId() {
        return consignmentMovementId;
    }

    public void setConsignmentMovementId(int consignmentMovementId) {
        this.consignmentMovementId = consignmentMovementId;
    }

    /**
     * Sums getNumberOfItems over every item; for example, items of 2 and 3 give 5. A null list and
     * an empty list both give 0.
     */
    public int getTotalItems(){
        int total = 0;
        if (this.items == null) return total;
        for (ConsignmentItem item : this.getItems()){
            total += item.getNumberOfItems();
        }
        return total;
    }

    /**
     * Float sum of item weights, which is 0f when there are no items.
     */
    public float getTotalWeight(){
        float total = 0f;
        if (this.items == null) return total;
        for (ConsignmentItem item : this.getItems()){
            total += item.getWeight();
        }
        return total;
    }

    /**
     * Stops at the first item that reports damage, and returns false for a null or empty list.
     */
    public boolean HasDamageReport(){
        if (this.items == null) return false;
        for (ConsignmentItem item : this.getItems()){
            if(item.HasDamageReport()) {
                return true;
            }
        }
        return false;
    }
}
