/*
 * Carries one socket event for handlers to read: the socket it came from, its name and its
 * argument array, stored as received without copying.
 */
package com.quamevel.heracles;

import io.socket.SocketIO;

public class SocketIoEvent {
    private SocketIO _client;
    private String _eventName;
    private Object[] _data;

    public SocketIoEvent(SocketIO client, String eventName, Object[] data) {
        _client = client;
        _eventName = eventName;
        _data = data;
    }

    public SocketIO get_client() {
        return _client;
    }

    public String get_eventName() {
        return _eventName;
    }

    public Object[] get_data() {
        return _data;
    }
}
