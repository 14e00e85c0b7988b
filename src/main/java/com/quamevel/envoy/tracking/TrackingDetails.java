/*
 * Settings for the tracking link: server endpoint, terminal identifier, record and transmission
 * intervals, and the largest datagram payload.
 */
package com.quamevel.envoy.tracking;

import com.quamevel.utilities.TimeSpan;

public interface TrackingDetails {

    public String getServerAddress();

    public int getServerPort();

    public int getTerminalIdentifier();

    public TimeSpan getTimeBetweenRecords();

    public TimeSpan getTimeBetweenTransmissions();

    public int getMaximumUdpPayload();

}
