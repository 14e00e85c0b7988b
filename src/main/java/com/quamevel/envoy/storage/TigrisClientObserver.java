/*
 * Called on the main thread after the processor stores a new client state.
 */
package com.quamevel.envoy.storage;

public interface TigrisClientObserver
{
    public void onClientStateChanged();
}
