/*
 * Stand-in for the socket.io 0.9 Java client's IOCallback, which no package registry serves. Written from its
 * callers in com.quamevel.heracles; the transport is this folder's own (see SocketIO).
 */
package io.socket;

import org.json.JSONObject;

/** What a connection reports, on its own thread. */
public interface IOCallback {
    void onMessage(JSONObject json, IOAcknowledge ack);

    void onMessage(String data, IOAcknowledge ack);

    void on(String event, IOAcknowledge ack, Object... args);

    void onConnect();

    void onDisconnect();

    void onError(SocketIOException socketIOException);
}
