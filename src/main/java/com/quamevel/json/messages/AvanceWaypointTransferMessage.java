/*
 * Describes one waypoint as a JsonMessage: description, address, locality, coordinates,
 * instructions and tags, with plain accessors over its fields. Four static factories build partly
 * filled waypoints: a special placeholder, an OCR waypoint, one copied from a ConsignmentScannedOn
 * record, and one built from trimmed address strings. Each factory returns a new instance and sets
 * only the fields it names. Every other field keeps the Java default, null for strings and 0 for
 * numbers.
 */
package com.quamevel.json.messages;

import com.quamevel.utilities.DotNetToJavaStringHelper;

public class AvanceWaypointTransferMessage extends JsonMessage {

    /**
     * The tag, description and location-name constants fill fetchSpecialWaypoint's fields, and
     * ARGS_OCR_WAYPOINT becomes the tag in fetchOCRWaypoint.
     */
    public static final String ARGS_SPECIAL_WAYPOINT_TAG = "undetermined-address";
    public static final String ARGS_SPECIAL_WAYPOINT_DESCRIPTION = "Unknown Location";
    public static final String ARGS_SPECIAL_WAYPOINT_LOCATIONNAME = "Driver created waypoint";
    public static final String ARGS_OCR_WAYPOINT= "OCR WAYPOINT";
    public static final String ARGS_SPECIAL_ONTIME_WAYPOINT_TAG = "Special Ontime Waypoint";
    public int ServerId;
    public String Description;
    public String AddressLines;
    public int ServerLocalityId;
    public String LocalityName;
    public String LocalityPostalCode;
    public String LocalityStateOrProvince;
    public String LocalityStateOrProvinceAbbreviation;
    public String LocalityCountryCode;
    /**
     * The Locality and Requested coordinates are separate pairs of primitive doubles, so an unset
     * coordinate reads as 0.0 rather than null.
     */
    public double LocalityLongitude;
    public double LocalityLatitude;
    public String StandingInstructions;
    public String SpecialWaypointTag;
    public String KindTag;
    public double RequestedLongitude;
    public double RequestedLatitude;
    public String PhoneNumber;
    public String GooglePlaceId;

    public AvanceWaypointTransferMessage() {
        super(JsonMessageType.AvanceWaypointTransferMessage);
    }
    public int get_serverId() {
        return ServerId;
    }
    public void set_serverId(int value) {
        ServerId = value;
    }
    public String get_description() {
        return Description;
    }
    public void set_description(String value) {
        Description = value;
    }
    public String get_addressLines() {
        return AddressLines;
    }
    public void set_addressLines(String value) {
        AddressLines = value;
    }
    public int get_serverLocalityId() {
        return ServerLocalityId;
    }
    public void set_serverLocalityId(int value) {
        ServerLocalityId = value;
    }
    public String get_localityName() {
        return LocalityName;
    }
    public void set_localityName(String value) {
        LocalityName = value;
    }
    public String get_localityPostalCode() {
        return LocalityPostalCode;
    }
    public void set_localityPostalCode(String value) {
        LocalityPostalCode = value;
    }
    public String get_localityStateOrProvince() {
        return LocalityStateOrProvince;
    }
    public void set_localityStateOrProvince(String value) {
        LocalityStateOrProvince = value;
    }
    public String get_localityStateOrProvinceAbbreviation() {
        return LocalityStateOrProvinceAbbreviation;
    }
    public void set_localityStateOrProvinceAbbreviation(String value) {
        LocalityStateOrProvinceAbbreviation = value;
    }
    public String get_localityCountryCode() {
        return LocalityCountryCode;
    }
    public void set_localityCountryCode(String value) {
        LocalityCountryCode = value;
    }
    public double get_localityLongitude() {
        return LocalityLongitude;
    }
    public void set_localityLongitude(double value) {
        LocalityLongitude = value;
    }
    public double get_localityLatitude() {
        return LocalityLatitude;
    }
    public void set_localityLatitude(double value) {
        LocalityLatitude = value;
    }
    public String get_standingInstructions() {
        return StandingInstructions;
    }
    public void set_standingInstructions(String value) {
        StandingInstructions = value;
    }

    public String get_specialWaypointTag() {return SpecialWaypointTag; }
    public void set_specialWaypointTag(String value) {SpecialWaypointTag = value;}

    public String get_kindTag() {return KindTag; }
    public void set_kindTag(String value) {KindTag = value;}

    /**
     * Only Description, LocalityName and SpecialWaypointTag are filled from the constants above,
     * while address, ids and coordinates stay at their defaults.
     */
    public static AvanceWaypointTransferMessage fetchSpecialWaypoint() {
        AvanceWaypointTransferMessage avanceWaypointTransferMessage  = new AvanceWaypointTransferMessage();
        avanceWaypointTransferMessage.Description = ARGS_SPECIAL_WAYPOINT_DESCRIPTION;
        avanceWaypointTransferMessage.LocalityName = ARGS_SPECIAL_WAYPOINT_LOCATIONNAME;
        avanceWaypointTransferMessage.SpecialWaypointTag = ARGS_SPECIAL_WAYPOINT_TAG;
        return avanceWaypointTransferMessage;
    }

    /**
     * The description is stored as given, null included, and the tag is always ARGS_OCR_WAYPOINT.
     */
    public static AvanceWaypointTransferMessage fetchOCRWaypoint(String description){
        AvanceWaypointTransferMessage m = new AvanceWaypointTransferMessage();
        m.Description = description;
        m.SpecialWaypointTag = ARGS_OCR_WAYPOINT;
        return m;
    }
    /**
     * scannedOn must be non-null. CompanyName becomes Description and Suburb becomes LocalityName,
     * while the address lines and state abbreviation are copied across.
     */
    public static AvanceWaypointTransferMessage fetchScannedOnWaypoint(ConsignmentScannedOn scannedOn) {
        AvanceWaypointTransferMessage  w = new AvanceWaypointTransferMessage();
        w.AddressLines = scannedOn.AddressLines;
        w.Description = scannedOn.CompanyName;
        w.LocalityName = scannedOn.Suburb;
        // String.valueOf turns PostCode into text, whatever its declared type.
        w.LocalityPostalCode = String.valueOf(scannedOn.PostCode);
        w.LocalityStateOrProvinceAbbreviation = scannedOn.StateAbbreviation;
        // StandingInstructions is set only when at least one of the three parts passes the
        // non-empty check; otherwise it stays null.
        if(!DotNetToJavaStringHelper.isNullOrEmpty(scannedOn.Instructions)
                || !DotNetToJavaStringHelper.isNullOrEmpty(scannedOn.Contact)
                || !DotNetToJavaStringHelper.isNullOrEmpty(scannedOn.ContactPhone)){
            // Parts are joined with single spaces and a null part becomes "", so a missing middle
            // part leaves a double space: Instructions "Leave at door", Contact null and
            // ContactPhone "555" give "Leave at door  555".
            w.StandingInstructions = (scannedOn.Instructions == null ? "" : scannedOn.Instructions) + " "
                    + (scannedOn.Contact == null ? "" : scannedOn.Contact) + " "
                    + (scannedOn.ContactPhone == null ? "" : scannedOn.ContactPhone);
        }
        return w;
    }

    public String getPhoneNumber() {
        return PhoneNumber;
    }
    public void setPhoneNumber(String value) {
        PhoneNumber = value;
    }

    /**
     * Every argument must be non-null because each one is trimmed. In the address, each % is
     * replaced after trimming, so " 5%High St " becomes "5 High St", but "5 High St%" becomes "5
     * High St " with a trailing space.
     */
    public static AvanceWaypointTransferMessage fetchDestinationWaypoint(String companyName, String address1, String
                                                                   suburb, String postcode, String abbreviation) {
        AvanceWaypointTransferMessage waypoint = new AvanceWaypointTransferMessage();
        waypoint.set_addressLines(address1.trim().replace("%", " "));
        waypoint.set_description(companyName.trim());
        waypoint.set_localityName(suburb.trim());
        waypoint.set_localityPostalCode(postcode.trim());
        waypoint.set_localityStateOrProvinceAbbreviation(abbreviation.trim());

        return waypoint;
    }

    /**
     * None of the factories sets the requested coordinates; they change only through these
     * accessors or direct field writes.
     */
    public double getRequestedLongitude() {
        return RequestedLongitude;
    }

    public void setRequestedLongitude(double requestedLongitude) {
        this.RequestedLongitude = requestedLongitude;
    }

    public double getRequestedLatitude() {
        return RequestedLatitude;
    }

    public void setRequestedLatitude(double requestedLatitude) {
        this.RequestedLatitude = requestedLatitude;
    }
}
