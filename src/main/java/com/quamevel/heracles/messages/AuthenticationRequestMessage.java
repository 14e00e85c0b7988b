/*
 * Outer authentication request that is serialised to JSON. AuthenticationMethodEnum selects the
 * method, with 25 meaning basic, and Data carries that method's payload as an already encoded JSON
 * string.
 */
package com.quamevel.heracles.messages;

public class AuthenticationRequestMessage extends HeraclesMessage {
    public static int BasicAuthenticationEnum = 25;

    private int AuthenticationMethodEnum;
    private String Data;

    public int getAuthenticationMethodEnum() {
        return AuthenticationMethodEnum;
    }

    public void setAuthenticationMethodEnum(int authenticationMethodEnum) {
        this.AuthenticationMethodEnum = authenticationMethodEnum;
    }

    public String getData() {
        return Data;
    }

    public void setData(String data) {
        this.Data = data;
    }
}
