/*
 * Reply tagged "version-response" that carries a version string set at construction.
 */
package com.quamevel.heracles.targetedmessages.json;

public class VersionRequestResponseMessage extends TaggedMessage {
    public String Version;

    public VersionRequestResponseMessage(String version) {
        super("version-response");

        this.Version = version;
    }
}
