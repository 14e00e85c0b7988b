/*
 * Allocation depot properties for a synchronised row; not a JsonMessage, and its boxed Double
 * coordinates stay null when absent.
 */
package com.quamevel.json.messages;

public class EnvoySynchronisedAllocationDepotProperties {
   public int Id;
   public String Name;
   public String AllocationTargetId;
   public int WaypointId;
   public int LocalityId;
   public String LocalityName;
   public String LocalityPostalCode;
   public String LocalityStateOrProvinceAbbreviation;
   public Double LocalityLongitude;
   public Double LocalityLatitude;   
}
