/*
 * Customer properties for a synchronised row, including its locality; not a JsonMessage, and its
 * boxed Double coordinates stay null when absent.
 */
package com.quamevel.json.messages;

public class EnvoySynchronisedCustomerProperties 
{
    public int Id;
    public String Code;
    public boolean IsActive;
    public String UnitName;
    public String AddressLines;
    public int LocalityId;
    public String LocalityName;
    public String LocalityPostalCode;
    public String LocalityStateOrProvinceAbbreviation;
    public Double LocalityLongitude;
    public Double LocalityLatitude;    
}
