/*
 * Told whether the server accepted the client, with the socket involved.
 */
package com.quamevel.heracles;

import io.socket.SocketIO;

public interface IHeraclesAuthenticationResultListener {
    void HeraclesAuthenticationSuccess(SocketIO socket);
    void HeraclesAuthenticationFailure(SocketIO socket);
}
