package com.quamevel.tigris.client;

/**
 * Client lifecycle states; the two request states record a start or stop made mid-connect.
 */
public enum TigrisClientState
{
    Stopped,
    PendingActivation,
    Connecting,
    ConnectingWithRestartRequest,
    ConnectingWithShutdownRequest,
    Retrying,
    Running
}
