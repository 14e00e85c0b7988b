/*
 * Contract for tracking settings: server endpoint, terminal identifier, record and transmission
 * intervals, UDP payload limit and retry delay.
 */
package com.quamevel.activation;

import com.quamevel.utilities.TimeSpan;

public interface TrackingDetails {
    String getServerAddress();
    int getServerPort();
    int getTerminalIdentifier();
    TimeSpan getTimeBetweenRecords();
    TimeSpan getTimeBetweenTransmissions();
    int getMaximumUdpPayload();

    int getRetryInSeconds();
}
