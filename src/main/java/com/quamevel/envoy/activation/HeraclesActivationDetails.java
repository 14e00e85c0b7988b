/*
 * Supplies the IHeraclesContext connection settings: a required server address, port, message path
 * and instance identifier, an optional server identifier, and a list of subscriptions serialised
 * as JSON strings. ActivationDetails builds it only when the heracles section exists and the media
 * transfer mode enables heracles.
 */
package com.quamevel.envoy.activation;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.quamevel.heracles.IHeraclesContext;

import java.util.ArrayList;

import org.w3c.dom.Document;

class HeraclesActivationDetails implements IHeraclesContext
{
   private final Gson _gson = new Gson();
   private final ArrayList<String> _subscriptions = new ArrayList<String>();
   private final String _applicationVersion;
   public HeraclesActivationDetails(final Document document, final ActivationNode activation, final String applicationVersion)
   {
      // The application version is only passed through for get_applicationVersion.
      _applicationVersion = applicationVersion;
      _serverAddress = activation.evaluateRequiredString("server-address");
      _serverPort = activation.evaluateRequiredInteger("server-port");
      _messagePath = activation.evaluateRequiredString("message-path");
      _instanceIdentifier = activation.evaluateRequiredString("instance-identifier");

      // If "server-identifier" node exists, set server identifier
      _serverIdentifier = activation.evaluateOptionalString("server-identifier");

      // Default to avance-server for serverIdentifier
      if (_serverIdentifier == null)
         _serverIdentifier = "avance-server";

      // The path is absolute from the document root, not relative to the activation node, so it
      // collects every subscriptions element under activation/heracles.
      ArrayList<ActivationNode> subscriptions = ActivationNode.getNodes(document, "activation/heracles/subscriptions");

      for (final ActivationNode subscriptionNode : subscriptions)
      {
         final String messagePath = subscriptionNode.evaluateOptionalString("message-path");
         final String messageGroup = subscriptionNode.evaluateOptionalString("message-group");
         final String instanceIdentifier = subscriptionNode.evaluateOptionalString("instance-identifier");

         JsonObject subscription = new JsonObject();
         // MessagePath falls back to the section's own message-path, and MessageGroup and Identity
         // are left out when absent; a subscription with only a group "g1" becomes
         // {"MessagePath":"<section path>","MessageGroup":"g1"}.
         subscription.addProperty("MessagePath", messagePath != null ? messagePath : _messagePath);

         if (messageGroup != null)
            subscription.addProperty("MessageGroup", messageGroup);
         if(instanceIdentifier != null)
            subscription.addProperty("Identity", instanceIdentifier);

         // Subscriptions are kept as JSON text in document order, and the getter hands out this
         // same list.
         _subscriptions.add(_gson.toJson(subscription));
      }
   }

   @Override
   public String get_serverIdentifier()
   {
      return _serverIdentifier;
   }

   private String _serverIdentifier;

   @Override
   public String get_serverAddress()
   {
      return _serverAddress;
   }

   @Override
   public int get_serverPort()
   {
      return _serverPort;
   }

   @Override
   public String get_instanceIdentifier()
   {
      return _instanceIdentifier;
   }

   @Override
   public String get_messagePath()
   {
      return _messagePath;
   }

   @Override
   public ArrayList<String> get_subscriptions()
   {
      return _subscriptions;
   }

   @Override
   public String get_applicationVersion()
   {
      return _applicationVersion;
   }

   private final String _serverAddress;
   private final int _serverPort;
   private final String _messagePath;
   private final String _instanceIdentifier;
}
