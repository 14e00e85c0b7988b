/*
 * Plain data holder for one vendor's pickup details: its id and name, lists of product and
 * allocation ids, and its location as a waypoint transfer message. The getters and setters only
 * read and write the fields, with no checks or defaults, so each field stays null until it is set.
 */
package com.quamevel.gofer.model;

import com.quamevel.json.messages.AvanceWaypointTransferMessage;

import java.util.List;

public class VendorSpecificRunPickupManager {
    private Integer _vendorId;
    private String _vendorName;
    /**
     * The setters store the list reference as given, so later changes made by the caller show
     * through the getter.
     */
    private List<Integer> _productIds;
    private List<Integer> _allocationIds;
    private AvanceWaypointTransferMessage _vendorLocation;

    public Integer get_vendorId() {
        return _vendorId;
    }

    public void set_vendorId(Integer _vendorId) {
        this._vendorId = _vendorId;
    }

    public String get_vendorName() {
        return _vendorName;
    }

    public void set_vendorName(String _vendorName) {
        this._vendorName = _vendorName;
    }

    public AvanceWaypointTransferMessage get_vendorLocation() {
        return _vendorLocation;
    }

    public void set_vendorLocation(AvanceWaypointTransferMessage _vendorLocation) {
        this._vendorLocation = _vendorLocation;
    }

    public List<Integer> get_productIds() {
        return _productIds;
    }

    public void set_productIds(List<Integer> _productIds) {
        this._productIds = _productIds;
    }

    public List<Integer> get_allocationIds() {
        return _allocationIds;
    }

    public void set_allocationIds(List<Integer> _allocationIds) {
        this._allocationIds = _allocationIds;
    }
}
