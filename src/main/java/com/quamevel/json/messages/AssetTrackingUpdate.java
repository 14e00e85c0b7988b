/*
 * JSON message tagged AssetTrackingUpdate that reports an asset's status at a server locality and
 * waypoint, with a timestamp, coordinates and a control state. Fields are public, and their
 * get_/set_ accessors pass values through unchanged.
 */
package com.quamevel.json.messages;

import java.util.Date;

public class AssetTrackingUpdate extends JsonMessage {
    public AssetTrackingUpdate() {
        super(JsonMessageType.AssetTrackingUpdate);
    }

    public String Status;
    public String AssetIdentifier;
    public int ServerLocalityId;
    public int ServerWaypointId;
    public Date MessageAt;

    public String get_status() {
        return Status;
    }

    public void set_status(String value) { Status = value; }

    public String get_assetIdentifier() {
        return AssetIdentifier;
    }

    public void set_assetIdentifier(String value) { AssetIdentifier = value; }

    public int get_serverLocalityId() {
        return ServerLocalityId;
    }

    public void set_serverLocalityId(int value) { ServerLocalityId = value; }

    public int get_serverWaypointId() {
        return ServerWaypointId;
    }

    public void set_serverWaypointId(int value) { ServerWaypointId = value; }

    public Date get_messageAt() {
        return MessageAt;
    }

    public void set_messageAt(Date value) { MessageAt = value; }


    /**
     * The coordinates are primitive doubles, so an unset position reads 0.0 rather than null,
     * unlike the boxed coordinates in AllocationDepot.
     */
    public double LocalityLongitude;

    public double get_localityLongitude() {
        return LocalityLongitude;
    }

    public void set_localityLongitude(double value) { LocalityLongitude = value; }


    public double LocalityLatitude;

    public double get_localityLatitude() {
        return LocalityLatitude;
    }

    public void set_localityLatitude(double value) { LocalityLatitude = value; }

    /**
     * A plain int code; nothing here maps it to named values.
     */
    public int ControlStateEnum;

    public int get_controlStateEnum() {
        return ControlStateEnum;
    }

    public void set_controlStateEnum(int value) { ControlStateEnum = value; }

}
