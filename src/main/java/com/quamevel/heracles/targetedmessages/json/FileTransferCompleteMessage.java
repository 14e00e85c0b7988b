/*
 * Tagged "file-received"; Identity is the base name of the transferred .jpg and .xml files.
 */
package com.quamevel.heracles.targetedmessages.json;

public class FileTransferCompleteMessage extends TaggedMessage {
    public String Identity;

    public FileTransferCompleteMessage() {
        super("file-received");
    }
}
