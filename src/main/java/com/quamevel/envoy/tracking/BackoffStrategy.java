/*
 * Computes a doubling retry delay for failed transmissions, capped at a maximum and reset to the
 * initial value after a success or a reset.
 */
package com.quamevel.envoy.tracking;

import com.quamevel.utilities.TimeSpan;

class BackoffStrategy
{
    private final int _initialRetrySeconds;
    private int _currentRetrySeconds;
    private final int _maximumRetrySeconds;

    public BackoffStrategy()
    {
        _initialRetrySeconds = 10;
        _currentRetrySeconds = _initialRetrySeconds;
        _maximumRetrySeconds = 10 * 60;
    }

    public BackoffStrategy(int initialRetrySeconds, int maximumRetrySeconds)
    {
        _initialRetrySeconds = initialRetrySeconds;
        _currentRetrySeconds = _initialRetrySeconds;
        _maximumRetrySeconds = maximumRetrySeconds;
    }

    void transmissionSucceeded()
    {
        _currentRetrySeconds = _initialRetrySeconds;
    }

    /**
     * Returns the delay for this failure, then doubles the stored value for the next one. With the
     * defaults, successive failures give 10, 20, 40, 80, 160 and 320 seconds, then 600 each time,
     * because 640 is capped to 600.
     */
    TimeSpan transmissionFailed()
    {
        int retrySeconds = _currentRetrySeconds;

        // Just wait before retrying.

        _currentRetrySeconds *= 2;

        if (_currentRetrySeconds > _maximumRetrySeconds)
            _currentRetrySeconds = _maximumRetrySeconds;

        return new TimeSpan(0, 0, retrySeconds);
    }

    void reset()
    {
        _currentRetrySeconds = _initialRetrySeconds;
    }
}
