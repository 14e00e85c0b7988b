/*
 * Depot properties for a synchronised row, with the locality's state given both in full and
 * abbreviated plus a country code; not a JsonMessage, so it writes no type number.
 */
package com.quamevel.json.messages;

public class EnvoySynchronisedDepotProperties 
{
    public int Id;
    public String Code;
    public String Description;
    public int LocalityId;
    public String LocalityName;
    public String LocalityPostalCode;
    public String LocalityStateOrProvince;
    public String LocalityStateOrProvinceAbbreviation;
    public String LocalityCountryCode;  
    public Double LocalityLongitude;
    public Double LocalityLatitude;       
}
