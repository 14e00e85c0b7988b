package com.quamevel.heracles.message.authentication;

import com.quamevel.heracles.messages.HeraclesMessage;

/**
 * The token the server hands out with its "auth" event, to be returned in the authentication request.
 */
public class AuthenticationToken extends HeraclesMessage {
    private String Token;

    public String getToken() {
        return Token;
    }
}
