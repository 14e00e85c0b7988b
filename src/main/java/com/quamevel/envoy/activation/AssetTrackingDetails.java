/*
 * Reads the optional asset-tracking section: three status labels that stay null when absent or
 * blank, and a count of options to display.
 */
package com.quamevel.envoy.activation;

public class AssetTrackingDetails
{
   public AssetTrackingDetails(ActivationNode activation)
   {
      _status1 = activation.evaluateOptionalString("status-1");
      _status2 = activation.evaluateOptionalString("status-2");
      _status3 = activation.evaluateOptionalString("status-3");

      String numberOfOptions = activation.evaluateOptionalString("number-of-options");
      // A missing or blank count becomes 0, while non-numeric text throws NumberFormatException
      // out of the ActivationDetails constructor.
      _numberOfOptions = numberOfOptions != null ? Integer.parseInt(numberOfOptions) : 0;
   }

   public int NumberOfOptionsToDisplay()
   {
      return _numberOfOptions;
   }

   public String Status1()
   {
      return _status1;
   }

   public String Status2()
   {
      return _status2;
   }

   public String Status3()
   {
      return _status3;
   }

   private final String _status1;
   private final String _status2;
   private final String _status3;
   private final int _numberOfOptions;
}
