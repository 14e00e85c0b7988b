/*
 * Receives errors reported by the client, except filtered heartbeat and handshaking errors.
 */
package com.quamevel.heracles;

public interface IErrorListener {
    void OnError(Throwable e);
}
