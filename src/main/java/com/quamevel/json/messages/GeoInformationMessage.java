/*
 * Carries one described location with its locality name, coordinates and time as a JsonMessage
 * with type number 63.
 */
package com.quamevel.json.messages;

import java.util.Date;

public class GeoInformationMessage extends JsonMessage
{
    public String Description;
    public String LocalityName;
    /**
     * These are primitive doubles, so a coordinate missing from the JSON reads as 0.0 rather than
     * null and cannot be told apart from a real 0.0.
     */
    public double Longitude;
    public double Latitude;
    /**
     * Time has no accessor; it is handled through the Date adapters that JsonMessage registers.
     */
    public Date Time;

    public String get_description() 
    {
        return Description;
    }

    public void set_description(String description) 
    {
        Description = description;
    }

    public String get_localityName() 
    {
        return LocalityName;
    }

    public void set_localityName(String localityName) 
    {
        LocalityName = localityName;
    }

    public double get_longitude() 
    {
        return Longitude;
    }

    public void set_longitude(double longitude) 
    {
        Longitude = longitude;
    }

    public double get_latitude() 
    {
        return Latitude;
    }

    public void set_latitude(double latitude) 
    {
        Latitude = latitude;
    }
    
    public GeoInformationMessage()
    {
        super(JsonMessageType.GeoInformationMessage);
    }
}
