package com.quamevel.tigris.client;

/**
 * Receives the new state after every TigrisClient state change.
 */
public interface TigrisStateObserver
{
    void onTigrisClientStateChanged(TigrisClientState state);
}
