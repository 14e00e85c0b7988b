/*
 * Stand-in for the socket.io 0.9 Java client's SocketIOException, which no package registry serves. Written from its
 * callers in com.quamevel.heracles; the transport is this folder's own (see SocketIO).
 */
package io.socket;

/** A connection that failed. */
public class SocketIOException extends Exception {
    private static final long serialVersionUID = 1L;

    public SocketIOException(String message, Exception cause) {
        super(message, cause);
    }
}
