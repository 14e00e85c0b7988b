/*
 * Describes a file chunk's position among its parts, plus its length, hash and identity.
 */
package com.quamevel.heracles.targetedmessages.json;

public class FileChunkMetadata {
    public int Index;
    public int Parts;
    public int Length;
    public String Hash;
    public String EncodedDescription;
    public String Identity;
}
