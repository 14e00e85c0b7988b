/*
 * Carries the message path and identity shared by authentication payloads. Gson writes the field
 * names into the JSON, not the underscore-style accessor names.
 */
package com.quamevel.heracles.message.authentication;

public class BaseAuthenticationData {
    private String MessagePath;
    private String Identity;

    public String get_messagePath() {
        return MessagePath;
    }

    public void set_messagePath(String messagePath) {
        this.MessagePath = messagePath;
    }

    public String get_identity() {
        return Identity;
    }

    public void set_identity(String identity) {
        this.Identity = identity;
    }
}
