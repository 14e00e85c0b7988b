/*
 * JSON message tagged AllocationDepot that describes a depot and its locality: ids, names, postal
 * code, state abbreviation and coordinates. It can be built empty or copied from an
 * EnvoySynchronisedAllocationDepotProperties.
 */
package com.quamevel.json.messages;

public class AllocationDepot extends JsonMessage {
    public AllocationDepot() {
        super(JsonMessageType.AllocationDepot);
    }

    /**
     * Copies each field across one for one. The argument's fields are read directly, so passing
     * null throws a NullPointerException.
     */
    public AllocationDepot(EnvoySynchronisedAllocationDepotProperties envoyAllocationDepot) {
        super(JsonMessageType.AllocationDepot);

        this.Id = envoyAllocationDepot.Id;
        this.AllocationTargetId = envoyAllocationDepot.AllocationTargetId;
        this.LocalityId = envoyAllocationDepot.LocalityId;
        this.WaypointId = envoyAllocationDepot.WaypointId;
        this.Name = envoyAllocationDepot.Name;
        this.LocalityName = envoyAllocationDepot.LocalityName;
        this.LocalityPostalCode = envoyAllocationDepot.LocalityPostalCode;
        this.LocalityStateOrProvinceAbbreviation = envoyAllocationDepot.LocalityStateOrProvinceAbbreviation;
        this.LocalityLatitude = envoyAllocationDepot.LocalityLatitude;
        this.LocalityLongitude = envoyAllocationDepot.LocalityLongitude;


    }
    public int Id;
    public String AllocationTargetId;
    public int LocalityId;
    public int WaypointId;
    public String Name;
    public String LocalityName;
    public String LocalityPostalCode;
    public String LocalityStateOrProvinceAbbreviation;
    /**
     * The coordinates are boxed Double, so they can stay null, while the int ids default to 0.
     */
    public Double LocalityLatitude;
    public Double LocalityLongitude;

}
