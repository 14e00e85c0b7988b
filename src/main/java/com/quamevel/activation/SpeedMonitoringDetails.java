/*
 * Collects speed-monitoring settings from an activation node in one constructor pass, where each
 * key that is present replaces its field's default and each missing key keeps it. Boolean keys
 * become true only for the exact text "true". Numeric keys go through Integer.parseInt, so
 * non-numeric text throws NumberFormatException and no object is built. After construction,
 * getters expose every value and some setters allow overrides. The monitoring flag, HERE flag,
 * margin, threshold and interval fields have no setters, so they stay as read from the node.
 */
package com.quamevel.activation;

public class SpeedMonitoringDetails {

    /**
     * These initial values are the defaults used whenever the matching key is missing from the
     * node.
     */
    private boolean _speedMonitoringEnabled = false;
    private int _speedViolationMarginInKmh = 5;
    private int _violationSuccessionThreshold = 3;
    private int _secondsBetweenActivityUpdates = 30;
    private int _numberOfSecondsBetweenViolations = 120;
    private boolean _microsoftAPIEnabled = false;
    private boolean _googleAPIEnabled = false;
    private boolean _debuggingEnabled = false;
    private boolean _hereMapsAPIEnabled = false;

    /**
     * Plain ints passed through unchanged; this class fixes no unit for them.
     */
    private int _connectTimeOut = 3;
    private int _responseTimeOut = 2;

    /**
     * Filled from the key "location-memory-stack-max-size", whose name differs from the field's.
     */
    private  int _locationMemoryMaxSize = 6;

    /**
     * No defaults: both hold exactly what the lookup returns, with no fallback.
     */
    private String _bingMapsKey;
    private String _bingMapsUrl;

    public SpeedMonitoringDetails(ActivationNode speedMonitoringNode){
        String speedViolationMargin = speedMonitoringNode.evaluateOptionalString("speed-violation-margin");
        String speedMonitoringEnabled = speedMonitoringNode.evaluateOptionalString("speed-monitoring-enabled");
        String microsoftAPIEnabled = speedMonitoringNode.evaluateOptionalString("microsoft-api-enabled");
        String googleAPIEnabled = speedMonitoringNode.evaluateOptionalString("google-api-enabled");
        String debuggingEnabled = speedMonitoringNode.evaluateOptionalString("debugging-enabled");
        String hereMapsAPIEnabled = speedMonitoringNode.evaluateOptionalString("here-maps-api-enabled");

        _bingMapsKey = speedMonitoringNode.evaluateOptionalString("bing-maps-key");
        _bingMapsUrl = speedMonitoringNode.evaluateOptionalString("bing-maps-url");

        String connectTimeOut = speedMonitoringNode.evaluateOptionalString("connect-timeout");
        String responseTimeOut = speedMonitoringNode.evaluateOptionalString("response-timeout");
        String locationMemoryMaxSize = speedMonitoringNode.evaluateOptionalString("location-memory-stack-max-size");
        String violationSuccessionThreshold = speedMonitoringNode.evaluateOptionalString("violation-succession-threshold");
        String secondsBetweenActivityUpdates = speedMonitoringNode.evaluateOptionalString("seconds-between-activity-updates");
        String numberOfSecondsBetweenViolations = speedMonitoringNode.evaluateOptionalString("number-of-seconds-between-violations");

       // A null lookup result keeps the field's initial value; otherwise only case-sensitive
       // "true" sets the flag, and any other text, including "TRUE", clears it.
       _speedMonitoringEnabled = speedMonitoringEnabled == null ? _speedMonitoringEnabled : speedMonitoringEnabled.equals("true");
       _microsoftAPIEnabled = microsoftAPIEnabled == null ? _microsoftAPIEnabled : microsoftAPIEnabled.equals("true");
       _googleAPIEnabled = googleAPIEnabled == null ? _googleAPIEnabled : googleAPIEnabled.equals("true");
       _debuggingEnabled = debuggingEnabled == null ? _debuggingEnabled : debuggingEnabled.equals("true");
       _hereMapsAPIEnabled = hereMapsAPIEnabled == null ? _hereMapsAPIEnabled : hereMapsAPIEnabled.equals("true");

       // Integer.parseInt rejects text such as "5.0" or " 5" with NumberFormatException, which
       // aborts the whole constructor.
       _connectTimeOut = connectTimeOut == null ? _connectTimeOut : Integer.parseInt(connectTimeOut);
       _responseTimeOut = responseTimeOut == null ? _responseTimeOut : Integer.parseInt(responseTimeOut);
       _locationMemoryMaxSize = locationMemoryMaxSize == null ? _locationMemoryMaxSize : Integer.parseInt(locationMemoryMaxSize);

       // Example: "speed-violation-margin" of "10" gives a margin of 10, and with the key absent
       // it stays 5.
       _speedViolationMarginInKmh = speedViolationMargin == null ? _speedViolationMarginInKmh : Integer.parseInt(speedViolationMargin);
       _violationSuccessionThreshold = violationSuccessionThreshold == null ? _violationSuccessionThreshold : Integer.parseInt(violationSuccessionThreshold);
       _secondsBetweenActivityUpdates = secondsBetweenActivityUpdates == null ? _secondsBetweenActivityUpdates : Integer.parseInt(secondsBetweenActivityUpdates);
       _numberOfSecondsBetweenViolations = numberOfSecondsBetweenViolations == null ? _numberOfSecondsBetweenViolations : Integer.parseInt(numberOfSecondsBetweenViolations);
    }

    public boolean is_speedMonitoringEnabled(){
        return _speedMonitoringEnabled;
    }

    public int get_speedViolationMarginInKmh() {
        return _speedViolationMarginInKmh;
    }

    public int get_violationSuccessionThreshold() {
        return _violationSuccessionThreshold;
    }

    public int get_secondsBetweenActivityUpdates() {
        return _secondsBetweenActivityUpdates;
    }

    public int get_numberOfSecondsBetweenViolations() {
        return _numberOfSecondsBetweenViolations;
    }

    public boolean is_microsoftAPIEnabled(){
        return  _microsoftAPIEnabled;
    }

    /**
     * Setters change only this object's field, and the node is not read again.
     */
    public void set_microsoftAPIEnabled(boolean _microsoftAPIEnabled) {
        this._microsoftAPIEnabled = _microsoftAPIEnabled;
    }

    public boolean is_googleAPIEnabled() {
        return _googleAPIEnabled;
    }

    public void set_googleAPIEnabled(boolean _googleAPIEnabled) {
        this._googleAPIEnabled = _googleAPIEnabled;
    }

    public String get_bingMapsKey() {
        return _bingMapsKey;
    }

    public void set_bingMapsKey(String bingMapsKey) {
        this._bingMapsKey = bingMapsKey;
    }

    public String get_bingMapsUrl() {
        return _bingMapsUrl;
    }

    public void set_bingMapsUrl(String bingMapsUrl) {
        this._bingMapsUrl = bingMapsUrl;
    }

    public int get_connectTimeOut() {
        return _connectTimeOut;
    }

    public void set_connectTimeOut(int _connectTimeOut) {
        this._connectTimeOut = _connectTimeOut;
    }

    public int get_responseTimeOut() {
        return _responseTimeOut;
    }

    public void set_responseTimeOut(int _responseTimeOut) {
        this._responseTimeOut = _responseTimeOut;
    }

    public int get_locationMemoryMaxSize() {
        return _locationMemoryMaxSize;
    }

    public void set_locationMemoryMaxSize(int locationMemoryMaxSize) {
        this._locationMemoryMaxSize = locationMemoryMaxSize;
    }

    public boolean is_debuggingEnabled() {
        return _debuggingEnabled;
    }

    public void set_debuggingEnabled(boolean _debuggingEnabled) {
        this._debuggingEnabled = _debuggingEnabled;
    }

    /**
     * Read-only flag: unlike the Microsoft and Google API flags, it has no setter.
     */
    public boolean is_hereMapsAPIEnabled() {
        return _hereMapsAPIEnabled;
    }


}
