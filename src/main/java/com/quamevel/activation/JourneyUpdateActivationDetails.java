/*
 * Reads journey-update timing, an API key and an enabled flag from an activation node, with every
 * key optional. Missing intervals become zero seconds, and a missing or unparseable enabled text
 * becomes false. The intervals are handed out as TimeSpan values built from the stored seconds.
 */
package com.quamevel.activation;

import com.quamevel.utilities.TimeSpan;

public class JourneyUpdateActivationDetails implements JourneyUpdateSettings
{
    int _secondsBetweenRecords;
    int _secondsBetweenTransmissions;
    /**
     * This is fixed at 60 and not read from the node, and it is exposed through getRetryInSeconds,
     * which is outside the shared interface.
     */
    int _retryInSeconds = 60;
    boolean _isEnabled = false;
    String _googleAPIKey;

    public JourneyUpdateActivationDetails(ActivationNode journeyTree)
    {
        String timeBetweenRecordsText = journeyTree.evaluateOptionalString("seconds-between-inactive-poll");
        String timeBetweenTansmissionsText = journeyTree.evaluateOptionalString("seconds-between-transmissions");
        _googleAPIKey = journeyTree.evaluateOptionalString("google-android-api-key");
        String isEnabledText = journeyTree.evaluateOptionalString("is-enabled", null);

        // A missing key gives 0 seconds, while present non-numeric text throws
        // NumberFormatException.
        _secondsBetweenRecords = (timeBetweenRecordsText != null ? Integer.parseInt(timeBetweenRecordsText) : 0);
        _secondsBetweenTransmissions = (timeBetweenTansmissionsText != null ? Integer.parseInt(timeBetweenTansmissionsText) : 0);
        // parseBoolean ignores case, so "True" enables the feature and any other text disables it.
        _isEnabled = isEnabledText == null ? false: Boolean.parseBoolean(isEnabledText);
    }

    @Override
    public TimeSpan getTimeBetweenInactivePoll()
    {
        // A new TimeSpan is built on each call, with zeros in the first two arguments and the
        // stored seconds third.
        return new TimeSpan(0,0, _secondsBetweenRecords);
    }

    @Override
    public TimeSpan getTimeBetweenTransmissions()
    {
        return new TimeSpan(0,0,_secondsBetweenTransmissions);
    }

    public int getRetryInSeconds()
    {
        return _retryInSeconds;
    }

    @Override
    public String getGoogleApiKey()
    {
        return _googleAPIKey;
    }

    @Override
    public boolean isEnabled()
    {
        return _isEnabled;
    }
}
