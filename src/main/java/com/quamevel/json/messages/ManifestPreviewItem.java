/*
 * One manifest preview entry as a JsonMessage with type number 39: a remote id, a status string
 * and a tracking identifier.
 */
package com.quamevel.json.messages;

public class ManifestPreviewItem extends JsonMessage
{
    /**
     * Gson uses the public fields, not the underscore-style accessors, so the JSON keys are
     * RemoteId, Status and TrackingIdentifier.
     */
    public int RemoteId;
    public String Status;
    public String TrackingIdentifier;
    
    public ManifestPreviewItem()
    {
        super(JsonMessageType.ManifestPreviewItem);
    }

    public int get_remoteId() 
    {
        return RemoteId;
    }

    public void set_remoteId(int remoteId) 
    {
        RemoteId = remoteId;
    }

    public String get_status() 
    {
        return Status;
    }

    public void set_status(String status) 
    {
        Status = status;
    }

    public String get_trackingIdentifier() 
    {
        return TrackingIdentifier;
    }

    public void set_trackingIdentifier(String trackingIdentifier) 
    {
        TrackingIdentifier = trackingIdentifier;
    } 
}
