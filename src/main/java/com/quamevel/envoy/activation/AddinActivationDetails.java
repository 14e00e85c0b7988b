/*
 * Pairs an addin's tag with the node it came from, so the addin can later read its own settings
 * through getDocument.
 */
package com.quamevel.envoy.activation;

public class AddinActivationDetails
{
   public AddinActivationDetails(final String tag, final ActivationNode node)
   {
      _tag = tag;
      _node = node;
   }

   public String getTag()
   {
      return _tag;
   }

   public ActivationNode getDocument()
   {
      return _node;
   }

   private final String _tag;
   private final ActivationNode _node;
}
