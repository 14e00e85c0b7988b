/*
 * Holds one barcode rule as an id, a kind tag and several regular-expression strings; none of them
 * is compiled or checked here.
 */
package com.quamevel.json.messages;

public class GoferSynchronisedBarcodeProperties 
{
    public int Id;
    public String TrackingIdentitierKindTag;
    public String BarcodeRegex;
    public String BarcodeKindRegex;
    public String ParentTrackingIdentifierRegex;
    public String TrackingIdentifierRegex;
    public String DisplayIdentifierRegex;
}
