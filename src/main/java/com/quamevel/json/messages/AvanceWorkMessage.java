/*
 * Carries one piece of work as a JsonMessage: time windows, descriptions, references, start and
 * finish waypoints, and the list of AvanceMovementMessage entries it contains. Most accessors are
 * plain field reads and writes. get_CTOSummary builds a label from the start waypoint's state
 * abbreviation. printDestinationGroupIds logs each movement's destination and destination group
 * id.
 */
package com.quamevel.json.messages;

import android.util.Log;

import java.util.Date;
import java.util.List;

public class AvanceWorkMessage extends JsonMessage {
    /**
     * Log tag used by printDestinationGroupIds.
     */
    private static String TAG = "AvanceWorkMessage";

    public int ServerId;
    public Date EarliestStartTime;
    public Date EarliestFinishTime;
    public Date LatestStartTime;
    public Date LatestFinishTime;
    public String ServicePackageDescription;
    public AvanceWaypointTransferMessage StartAtWaypoint;
    public String Instructions;
    public String InternalReference;
    public String CustomerReference;
    public String Kind;
    /**
     * Null until assigned; printDestinationGroupIds depends on it being set.
     */
    public List<AvanceMovementMessage> AvanceMovementMessages;
    private String CTOSummary;
    public AvanceWaypointTransferMessage FinishAtWaypoint;

    public AvanceWorkMessage() {
        super(JsonMessageType.AvanceWorkMessage);
    }


    public int get_serverId() {
        return ServerId;
    }

    /**
     * Writes ServerId, the same field get_serverId reads.
     */
    public void set_remoteId(int value) {
        ServerId = value;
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


    public String get_servicePackageDescription() {
        return ServicePackageDescription;
    }

    public void set_servicePackageDescription(String value) {
        ServicePackageDescription = value;
    }
    public AvanceWaypointTransferMessage get_startAtWaypoint() {
        return StartAtWaypoint;
    }
    public void set_startAtWaypoint(AvanceWaypointTransferMessage value) {
        StartAtWaypoint = value;
    }
    public String get_instructions() {
        return Instructions;
    }
    public void set_instructions(String value) {
        Instructions = value;
    }
    public String get_internalReference() {
        return InternalReference;
    }
    public void set_internalReference(String value) {
        InternalReference = value;
    }
    public String get_customerReference() {
        return CustomerReference;
    }
    public void set_customerReference(String value) {
        CustomerReference = value;
    }
    public String get_kind() {
        return Kind;
    }
    public void set_kind(String value) {
        Kind = value;
    }
    public List<AvanceMovementMessage> get_avanceMovementMessages() {
        return AvanceMovementMessages;
    }
    public void set_avanceMovementMessages(List<AvanceMovementMessage> value) {
        AvanceMovementMessages = value;
    }

    /**
     * The label is computed on each call from StartAtWaypoint and does not read the CTOSummary
     * field. Matching is a case-insensitive substring test, tried in the order nsw, qld, vic. So
     * "NSW" gives "Sydney International" and "Vic" gives "Melbourne International". "WA", a null
     * waypoint or a null abbreviation gives "International".
     */
    public String get_CTOSummary() {
        if (StartAtWaypoint != null &&  StartAtWaypoint.get_localityStateOrProvinceAbbreviation() != null)  {
            if (StartAtWaypoint.get_localityStateOrProvinceAbbreviation().toLowerCase().contains("nsw")){
                return "Sydney International";
            } else if (StartAtWaypoint.get_localityStateOrProvinceAbbreviation().toLowerCase().contains("qld")){
                return "Brisbane International";
            } else if (StartAtWaypoint.get_localityStateOrProvinceAbbreviation().toLowerCase().contains("vic")){
                return "Melbourne International";
            }

        }

        return "International";
    }




    /**
     * Stores the value in CTOSummary; get_CTOSummary computes its result without reading this
     * field.
     */
    public void set_CTOSummary(String  cto) {
        CTOSummary = cto;
    }

    /**
     * AvanceMovementMessages and each movement's DestinationWaypoint must be non-null. Each
     * movement produces two Log.i lines: "Description, AddressLines" and the DestinationGroupId. A
     * null Description or AddressLines prints as "null".
     */
    public void printDestinationGroupIds(){

        for(AvanceMovementMessage aMM : AvanceMovementMessages){

            String desc = aMM.DestinationWaypoint.Description + ", " + aMM.DestinationWaypoint.AddressLines;

            Log.i(TAG, "printDestinationGroupIds: desc " + desc);
            Log.i(TAG, "printDestinationGroupIds: id " + aMM.DestinationGroupId);
        }
    }
}
