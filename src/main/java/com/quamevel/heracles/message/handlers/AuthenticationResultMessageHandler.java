/*
 * Handles the "auth-result" event by decoding its first data item as an authentication result. It
 * then tells each registered listener whether authentication succeeded or failed for the event's
 * client. Listeners are added through addAuthenticationResultListener and are called in the order
 * they were added.
 */
package com.quamevel.heracles.message.handlers;

import com.quamevel.heracles.IHeraclesAuthenticationResultListener;
import com.quamevel.heracles.SocketIoEvent;
import com.quamevel.heracles.message.authentication.AuthenticationResultDetails;

import java.util.ArrayList;
import java.util.List;

public class AuthenticationResultMessageHandler extends HeraclesMessageHandler {
    private List<IHeraclesAuthenticationResultListener> _authenticationListeners =
            new ArrayList<IHeraclesAuthenticationResultListener>();

    public AuthenticationResultMessageHandler() {
        super("auth-result");
    }

    @Override
    public void handleEvent(SocketIoEvent socketIoEvent) {
        AuthenticationResultDetails authenticationDetails =
                AuthenticationResultDetails.from(socketIoEvent.get_data()[0].toString(), AuthenticationResultDetails.class);

        // With no listeners registered, the result is decoded but nothing else happens. The
        // success check is repeated for each listener, so every listener gets the same outcome.
        for(IHeraclesAuthenticationResultListener listener : _authenticationListeners) {
            if(authenticationDetails.authenticationSucceeded()) {
                listener.HeraclesAuthenticationSuccess(socketIoEvent.get_client());
            } else {
                listener.HeraclesAuthenticationFailure(socketIoEvent.get_client());
            }
        }
    }

    public void addAuthenticationResultListener(IHeraclesAuthenticationResultListener listener) {
        _authenticationListeners.add(listener);
    }
}
