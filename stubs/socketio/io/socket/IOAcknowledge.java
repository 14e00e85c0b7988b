/*
 * Stand-in for the socket.io 0.9 Java client's IOAcknowledge, which no package registry serves. Written from its
 * callers in com.quamevel.heracles; the transport is this folder's own (see SocketIO).
 */
package io.socket;

/** Answers an event that asked for an acknowledgement; this transport asks for none. */
public interface IOAcknowledge {
}
