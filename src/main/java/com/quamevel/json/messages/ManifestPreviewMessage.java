/*
 * Holds a manifest preview for one client. The constructor tags it with the ManifestPreviewMessage
 * type through the superclass, and its four public fields can also be read and written through the
 * paired accessors.
 */
package com.quamevel.json.messages;

import java.util.Date;
import java.util.List;

public class ManifestPreviewMessage extends JsonMessage {
    public int ClientId;
    public String Kind;
    public Date PreviewAt;
    public List<ManifestPreviewItem> ManifestPreviewItems;

    public ManifestPreviewMessage(){

        super(JsonMessageType.ManifestPreviewMessage);

    }

    public int get_clientId() {
        return ClientId;
    }

    public void set_clientId(int _clientId) {
        ClientId = _clientId;
    }

    public String getKind() {
        return Kind;
    }

    public void setKind(String kind) {
        Kind = kind;
    }

    public Date getPreviewAt() {
        return PreviewAt;
    }

    public void setPreviewAt(Date previewAt) {
        PreviewAt = previewAt;
    }

    public List<ManifestPreviewItem> getManifestPreviewItems() {
        return ManifestPreviewItems;
    }

    /**
     * Stores the caller's list itself, not a copy, so later changes to that list show up in this
     * message.
     */
    public void setManifestPreviewItems(List<ManifestPreviewItem> manifestPreviewItems) {
        ManifestPreviewItems = manifestPreviewItems;
    }
}
