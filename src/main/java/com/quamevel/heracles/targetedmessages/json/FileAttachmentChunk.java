/*
 * One piece of a file transfer, holding metadata plus chunk data, with the tag "filechunk" by
 * default.
 */
package com.quamevel.heracles.targetedmessages.json;

import com.quamevel.heracles.messages.HeraclesMessage;

public class FileAttachmentChunk extends HeraclesMessage {
    public FileChunkMetadata Metadata;
    public String Data;
    public String MessageTag = "filechunk";
}
