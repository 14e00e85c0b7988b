/*
 * Holds a customer code and name, a location string, coordinates and a telephone number, tagged
 * StartJobQRCode.
 */
package com.quamevel.json.messages;

public class StartJobQRCode extends JsonMessage {

    public String CustomerCode;
    public String CustomerName;
    public String LocationString;
    public double Latitude;
    public double Longitude;
    public String TelephoneNumber;

    public StartJobQRCode() {
        super(JsonMessageType.StartJobQRCode);
    }
}
