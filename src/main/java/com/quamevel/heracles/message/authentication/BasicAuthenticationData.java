/*
 * Adds a token to the inherited path and identity to form the payload of a basic authentication
 * request.
 */
package com.quamevel.heracles.message.authentication;

public class BasicAuthenticationData extends BaseAuthenticationData {
    private String Token;

    public String get_token() {
        return Token;
    }

    public void set_token(String token) {
        this.Token = token;
    }
}
