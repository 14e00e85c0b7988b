/*
 * Answers the "auth" event by reading a token from its first data item and emitting an
 * "auth-request" back through the same client. The request uses the basic method code and carries
 * the token together with the path and identity given at construction.
 */
package com.quamevel.heracles.message.handlers;

import com.google.gson.Gson;
import com.quamevel.heracles.SocketIoEvent;
import com.quamevel.heracles.message.authentication.AuthenticationToken;
import com.quamevel.heracles.message.authentication.BasicAuthenticationData;
import com.quamevel.heracles.messages.AuthenticationRequestMessage;

public class AuthenticationTokenMessageHandler extends HeraclesMessageHandler {
    private Gson gson = new Gson();

    /**
     * These are fixed per handler and are sent as the message path and identity in every request.
     */
    private String _messagePath;
    private String _instanceIdentifier;

    public AuthenticationTokenMessageHandler(String messagePath, String instanceIdentifier) {
        super("auth");

        this._messagePath = messagePath;
        this._instanceIdentifier = instanceIdentifier;
    }

    @Override
    public void handleEvent(SocketIoEvent socketIoEvent) {
        AuthenticationToken authenticationToken =
                AuthenticationToken.from(socketIoEvent.get_data()[0].toString(), AuthenticationToken.class);

        AuthenticationRequestMessage authenticationRequest = new AuthenticationRequestMessage();
        authenticationRequest.setAuthenticationMethodEnum(AuthenticationRequestMessage.BasicAuthenticationEnum);

        BasicAuthenticationData authenticationData = new BasicAuthenticationData();
        authenticationData.set_token(authenticationToken.getToken());
        authenticationData.set_messagePath(_messagePath);
        authenticationData.set_identity(_instanceIdentifier);

        // Data is a JSON string nested inside the request, so the payload is serialised twice:
        // once here and again when serialise() encodes the outer message.
        authenticationRequest.setData(gson.toJson(authenticationData));
        socketIoEvent.get_client().emit("auth-request", authenticationRequest.serialise());
    }
}
