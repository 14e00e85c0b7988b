/*
 * The same journey-update settings as the sibling class, except that both interval keys are
 * required integers rather than optional text that defaults to zero.
 */
package com.quamevel.activation;

import com.quamevel.utilities.TimeSpan;

public class JourneyUpdateDetails implements JourneyUpdateSettings
{
    int _secondsBetweenInactivePoll;
    int _secondsBetweenTransmissions;
    String _googleApiKey;
    boolean _isEnabled = false;

    public JourneyUpdateDetails(ActivationNode journeyTree)
    {
        // These go through evaluateRequiredInteger, so an absent key is handled by that method and
        // no zero fallback is applied here.
        _secondsBetweenInactivePoll =
                journeyTree.evaluateRequiredInteger("seconds-between-inactive-poll");
        _secondsBetweenTransmissions =
                journeyTree.evaluateRequiredInteger("seconds-between-transmissions");
        _googleApiKey = journeyTree.evaluateOptionalString("google-android-api-key",null);
        String isEnabledText = journeyTree.evaluateOptionalString("is-enabled", null);

        // A missing key gives false, and otherwise the text is parsed ignoring case.
        _isEnabled = isEnabledText == null ? false: Boolean.parseBoolean(isEnabledText);
    }

    @Override
    public TimeSpan getTimeBetweenInactivePoll() {
        return new TimeSpan(0, 0, _secondsBetweenInactivePoll);
    }

    @Override
    public TimeSpan getTimeBetweenTransmissions() {
        return new TimeSpan(0, 0, _secondsBetweenTransmissions);
    }

    @Override
    public String getGoogleApiKey() {
        return _googleApiKey;
    }

    @Override
    public boolean isEnabled() {
        return _isEnabled;
    }
}
