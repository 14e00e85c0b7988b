/*
 * Called once per disconnection, after which the client drops the listener.
 */
package com.quamevel.heracles;

public interface IHeraclesDisconnectionListener {
    void handleHeraclesDisconnection();
}
