/*
 * Builds the connection context for the messaging client from activation data: server address,
 * port, message path and instance identifier are required, and the server identifier falls back to
 * "avance-server". Each node under activation/heracles/subscriptions becomes one JSON subscription
 * string. In that string, MessagePath defaults to the top-level message path, and MessageGroup and
 * Identity are added only when present. The getters return these values through the
 * IHeraclesContext contract.
 */
package com.quamevel.activation;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.quamevel.heracles.IHeraclesContext;

import java.util.ArrayList;

import org.w3c.dom.Document;

public class HeraclesActivationDetails implements IHeraclesContext {
    private String _serverIdentifier;
    private String _applicationVersion;
    private String _serverAddress;
    private int _serverPort;
    private String _instanceIdentifier;
    private String _messagePath;

    /**
     * Each entry is a serialized JSON object, not a path, and the list stays empty when the
     * document has no subscription nodes.
     */
    ArrayList<String> _subscriptions = new ArrayList<>();

    public HeraclesActivationDetails (
            Document activationDocument,
            ActivationNode heraclesNode,
            String applicationVersion)
    {
        // The application version comes from the caller, not from the activation node.
        _applicationVersion = applicationVersion;
        _serverAddress = heraclesNode.evaluateRequiredString("server-address");
        _serverPort = heraclesNode.evaluateRequiredInteger("server-port");
        _messagePath = heraclesNode.evaluateRequiredString("message-path");
        _instanceIdentifier = heraclesNode.evaluateRequiredString("instance-identifier");

        _serverIdentifier = heraclesNode.evaluateOptionalString("server-identifier");
        if (_serverIdentifier == null)
            _serverIdentifier = "avance-server";

        // Subscriptions listed in the activation document:
        for(ActivationNode subsNode :ActivationNode.getNodes(activationDocument,"activation/heracles/subscriptions"))
        {
            String messageUri = subsNode.evaluateOptionalString("message-path");
            String messageGroup =subsNode.evaluateOptionalString("message-group");
            String instanceIdentifier = subsNode.evaluateOptionalString("instance-identifier");

            JsonObject subscription = new JsonObject();
            // For example, a node with only message-group "g1", under a top-level path "/x",
            // produces {"MessagePath":"/x","MessageGroup":"g1"}.
            subscription.addProperty("MessagePath", messageUri == null ? _messagePath : messageUri);
            if (messageGroup != null)
                subscription.addProperty("MessageGroup", messageGroup);
            if (instanceIdentifier != null)
                subscription.addProperty("Identity", instanceIdentifier);

            // Gson serializes the JsonObject with its properties in the order they were added.
            Gson gson = new Gson();
            String subscriptionJson = gson.toJson(subscription);
            _subscriptions.add(subscriptionJson);
        }
    }

    @Override
    public String get_serverIdentifier() {
        return _serverIdentifier;
    }

    @Override
    public String get_serverAddress() {
        return _serverAddress;
    }

    @Override
    public int get_serverPort() {
        return _serverPort;
    }

    @Override
    public String get_instanceIdentifier() {
        return _instanceIdentifier;
    }

    @Override
    public String get_messagePath() {
        return _messagePath;
    }

    @Override
    public ArrayList<String> get_subscriptions() {
        // This returns the live list, so callers that add entries change the context itself.
        return _subscriptions;
    }

    @Override
    public String get_applicationVersion() {
        return _applicationVersion;
    }

}
