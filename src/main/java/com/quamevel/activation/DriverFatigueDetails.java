/*
 * Holds a driver-monitoring rules string, a timer length and a warning-message count, filled from
 * an activation node; the timer key is required, while the rules and the warning count are
 * optional.
 */
package com.quamevel.activation;

public class DriverFatigueDetails {
    private String _driverRules;
    /**
     * The constructor always overwrites this initializer with the required timer key.
     */
    private int _timerInMinutes = 1;
    /**
     * This default of 2 is kept when the number-of-warning-messages-to-display key is absent.
     */
    private int _numberOfWarningMessagesToDisplay = 2;

    public String get_driverRules() {
        return _driverRules;
    }

    public void set_driverRules(String _driverRules) {
        this._driverRules = _driverRules;
    }

    public int get_timerInMinutes() {
        return _timerInMinutes;
    }

    public void set_timerInMinutes(int _timerInMinutes) {
        this._timerInMinutes = _timerInMinutes;
    }

    public int get_numberOfWarningMessagesToDisplay() {
        return _numberOfWarningMessagesToDisplay;
    }

    public void set_numberOfWarningMessagesToDisplay(int _numberOfWarningMessagesToDisplay) {
        this._numberOfWarningMessagesToDisplay = _numberOfWarningMessagesToDisplay;
    }

    public DriverFatigueDetails(ActivationNode DriverFatigueNode) {
        // The explicit null argument leaves the rules unset when the key is missing.
        _driverRules = DriverFatigueNode.evaluateOptionalString("driver-fatigue-rules-json-string", null);
        _timerInMinutes = DriverFatigueNode.evaluateRequiredInteger("driver-monitor-timer-in-minutes");

        String numberOfWarnings = DriverFatigueNode.evaluateOptionalString("number-of-warning-messages-to-display");
        // Integer.parseInt throws NumberFormatException on text that is not a number, such as
        // "two".
        _numberOfWarningMessagesToDisplay = numberOfWarnings == null ? _numberOfWarningMessagesToDisplay
                : Integer.parseInt(numberOfWarnings);
    }
}
