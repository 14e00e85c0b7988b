/*
 * Reads one scanner entry whose target and code are both required; either one missing or blank
 * throws and aborts the activation.
 */
package com.quamevel.envoy.activation;

public class ScannerActivationDetails
{
   public ScannerActivationDetails(ActivationNode activationNode)
   {
      target = activationNode.evaluateRequiredString("target");
      code = activationNode.evaluateRequiredString("code");
   }

   public String getTarget()
   {
      return target;
   }

   public String getCode()
   {
      return code;
   }

   private final String target;
   private final String code;
}
