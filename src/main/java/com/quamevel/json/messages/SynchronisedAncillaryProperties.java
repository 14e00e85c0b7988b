/*
 * A plain holder for an ancillary property and its group; it does not extend JsonMessage.
 */
package com.quamevel.json.messages;

public class SynchronisedAncillaryProperties {

    public int GroupId;
    public String GroupName;
    public int Id;
    public String Description;

    public SynchronisedAncillaryProperties() {

    }
}
