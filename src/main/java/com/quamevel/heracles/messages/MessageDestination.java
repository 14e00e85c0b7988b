/*
 * Identifies a message endpoint by its identity, message path and group.
 */
package com.quamevel.heracles.messages;

public class MessageDestination {
    public String Identity;
    public String MessagePath;
    public String MessageGroup;
}
