/*
 * Contract both journey-update settings classes implement for intervals, API key, enabled flag.
 */
package com.quamevel.activation;

import com.quamevel.utilities.TimeSpan;

public interface JourneyUpdateSettings
{
    TimeSpan getTimeBetweenInactivePoll();
    TimeSpan getTimeBetweenTransmissions();
    String getGoogleApiKey();
    boolean isEnabled();
}
