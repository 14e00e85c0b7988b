/*
 * Records which media transfer channels are enabled, with hydra on and heracles off until
 * setDetails reads the media-transfer-mode section.
 */
package com.quamevel.envoy.activation;

class MediaTransferModeDetails
{
   public MediaTransferModeDetails()
   {
   }

   public void setDetails(ActivationNode activation)
   {
      String hydraText = activation.evaluateOptionalString("hydra");
      String heraclesText = activation.evaluateOptionalString("heracles");

      // An absent element keeps the default, and any text other than exactly "true" disables the
      // channel.
      _useHydra = hydraText == null ? _useHydra : hydraText.equals("true");
      _useHeracles = heraclesText == null ? _useHeracles : heraclesText.equals("true");
   }


   public Boolean useHydra()
   {
      return _useHydra;
   }

   public Boolean useHeracles()
   {
      return _useHeracles;
   }

   private Boolean _useHydra = true;
   private Boolean _useHeracles = false;
}
