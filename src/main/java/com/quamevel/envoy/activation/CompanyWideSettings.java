/*
 * Holds three on or off switches read from the company-wide-settings section, each defaulting to
 * true.
 */
package com.quamevel.envoy.activation;

public class CompanyWideSettings
{
   public CompanyWideSettings(final ActivationNode activation)
   {
      final String displayNameAndNotesFragmentText = activation.evaluateOptionalString("display-name-and-notes-fragment");
      final String collectTransferDetailsText = activation.evaluateOptionalString("collect-transfer-details");
      final String showMapsWithTrafficText = activation.evaluateOptionalString("show-maps-with-traffic");

      // Field initialisers run before the constructor body, so a null text keeps the true default;
      // any present value other than exactly "true", such as "True" or "yes", turns the switch
      // off.
      _displayNameAndNotesFragment = displayNameAndNotesFragmentText == null ? _displayNameAndNotesFragment : displayNameAndNotesFragmentText.equals("true");
      _collectTransferDetails = collectTransferDetailsText == null ? _collectTransferDetails : collectTransferDetailsText.equals("true");
      _showMapsWithTraffic = showMapsWithTrafficText == null ? _showMapsWithTraffic : showMapsWithTrafficText.equals("true");
   }

   public Boolean displayNameAndNotesFragment()
   {
      return _displayNameAndNotesFragment;
   }

   public Boolean collectTransferDetails()
   {
      return _collectTransferDetails;
   }

   public Boolean showMapsWithTraffic()
   {
      return _showMapsWithTraffic;
   }

   private Boolean _displayNameAndNotesFragment = true;
   private Boolean _collectTransferDetails = true;
   private Boolean _showMapsWithTraffic = true;
}
