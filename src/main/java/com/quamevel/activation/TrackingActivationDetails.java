/*
 * Implements TrackingDetails from an activation node. Server address, port, host number and both
 * intervals are required, while the minimum battery proportion falls back to 0.30. Each interval
 * request wraps the stored seconds in a new TimeSpan. The UDP payload limit and retry delay are
 * fixed in code, not read from the node.
 */
package com.quamevel.activation;

import com.quamevel.utilities.TimeSpan;

public class TrackingActivationDetails implements TrackingDetails{

    /**
     * Used only when the node has no "minimum-battery-proportion" value.
     */
    static final float _defaultMinimumBatteryProportion = 0.30f;

    String _serverAddress;
    int _serverPort;
    int _hostNumber;
    int _secondsBetweenRecords;
    int _secondsBetweenTransmissions;
    float _minimumBatteryProportion;
    /**
     * Never read from the node, so getRetryInSeconds returns 15.
     */
    int _retryInSeconds = 15;

    public TrackingActivationDetails(ActivationNode trackingActivationNode){
        _serverAddress = trackingActivationNode.evaluateRequiredString("server-address");
        _serverPort = trackingActivationNode.evaluateRequiredInteger("server-port");
        _hostNumber = trackingActivationNode.evaluateRequiredInteger("host-number");
        _secondsBetweenRecords = trackingActivationNode.evaluateRequiredInteger("seconds-between-records");
        _secondsBetweenTransmissions = trackingActivationNode.evaluateRequiredInteger("seconds-between-transmissions");
        _minimumBatteryProportion = trackingActivationNode.evaluateOptionalFloat("minimum-battery-proportion",_defaultMinimumBatteryProportion);
    }

    @Override
    public String getServerAddress() {
        return _serverAddress;
    }

    @Override
    public int getServerPort() {
        return _serverPort;
    }

    @Override
    public int getTerminalIdentifier() {
        // The host number serves as the terminal identifier.
        return _hostNumber;
    }

    @Override
    public TimeSpan getTimeBetweenRecords() {
        // Seconds go in the third TimeSpan argument with the first two zero, so 90 gives
        // TimeSpan(0,0,90).
        return new TimeSpan(0,0,_secondsBetweenRecords);
    }

    @Override
    public TimeSpan getTimeBetweenTransmissions() {
        return new TimeSpan(0,0,_secondsBetweenTransmissions);
    }

    @Override
    public int getMaximumUdpPayload() {
        // Constant limit, not configurable through the node.
        return 1200;
    }

    public float getMinimumBatteryProportion() {return  _minimumBatteryProportion;}

    @Override
    public int getRetryInSeconds(){
        return _retryInSeconds;
    }
}
