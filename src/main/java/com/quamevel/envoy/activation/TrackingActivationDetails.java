/*
 * Reads the optional tracking section into TrackingDetails: the server endpoint, a terminal
 * identifier taken from host-number, record and transmission intervals given in seconds, and a
 * minimum battery proportion. All fields except the battery proportion are required, so a missing
 * one throws during ActivationDetails construction.
 */
package com.quamevel.envoy.activation;

import com.quamevel.envoy.tracking.TrackingDetails;
import com.quamevel.utilities.TimeSpan;

public class TrackingActivationDetails implements TrackingDetails
{
   public TrackingActivationDetails(final ActivationNode activationNode)
   {
      _serverAddress = activationNode.evaluateRequiredString("server-address");
      _serverPort = activationNode.evaluateRequiredInteger("server-port");
      _hostNumber = activationNode.evaluateRequiredInteger("host-number");
      _secondsBetweenRecords = activationNode.evaluateRequiredInteger("seconds-between-records");
      _secondsBetweenTransmissions = activationNode.evaluateRequiredInteger("seconds-between-transmissions");
      // The battery proportion falls back to 0.3 when the element is absent or blank.
      _minimumBatteryProportion = activationNode.evaluateOptionalFloat("minimum-battery-proportion", _defaultMinimumBatteryProportion);
   }

   @Override
   public String getServerAddress()
   {
      return _serverAddress;
   }

   @Override
   public int getServerPort()
   {
      return _serverPort;
   }

   @Override
   public int getTerminalIdentifier()
   {
      // The host-number value is what callers receive as the terminal identifier.
      return _hostNumber;
   }

   @Override
   public TimeSpan getTimeBetweenRecords()
   {
      // Each call creates a new TimeSpan, passing the configured seconds as the third argument
      // after two zeros; a value of 30 becomes TimeSpan(0, 0, 30).
      return new TimeSpan(0, 0, _secondsBetweenRecords);
   }

   @Override
   public TimeSpan getTimeBetweenTransmissions()
   {
      return new TimeSpan(0, 0, _secondsBetweenTransmissions);
   }

   @Override
   public int getMaximumUdpPayload()
   {
      // The payload limit is fixed at 1200 and is not read from the activation document.
      return 1200;
   }

   public float getMinimumBatteryProportion()
   {
      return _minimumBatteryProportion;
   }

   private static final float _defaultMinimumBatteryProportion = 0.3f;

   private final String _serverAddress;
   private final int _serverPort;
   private final int _hostNumber;
   private final int _secondsBetweenRecords;
   private final int _secondsBetweenTransmissions;
   private final float _minimumBatteryProportion;
}
