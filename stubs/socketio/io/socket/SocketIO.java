/*
 * Stand-in for the socket.io 0.9 Java client's SocketIO, which no package registry serves. Written from its callers
 * in com.quamevel.heracles. It keeps that client's API (connect with a callback, emit events, disconnect) over a
 * transport of its own, which the Heracles stand-in in stubs/backoffice speaks: a TCP connection to the URL's host
 * and port carrying one JSON object a line, {"name": event, "args": [...]}, in each direction.
 */
package io.socket;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** A connection to an event server; callbacks arrive on the connection's own thread. */
public class SocketIO {
    private final URL _url;
    private volatile Socket _socket;
    private volatile boolean _closing;

    public SocketIO(String url) throws MalformedURLException {
        _url = new URL(url);
    }

    public void connect(final IOCallback callback) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    _socket = new Socket(_url.getHost(), _url.getPort());
                } catch (IOException e) {
                    callback.onError(new SocketIOException("Error while handshaking", e));
                    return;
                }
                if (_closing) {
                    // Disconnected while connecting: the socket made since is closed at once.
                    close();
                    return;
                }
                callback.onConnect();
                try {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(_socket.getInputStream(), StandardCharsets.UTF_8));
                    for (String line; (line = reader.readLine()) != null; ) {
                        JSONObject frame = new JSONObject(line);
                        JSONArray array = frame.optJSONArray("args");
                        Object[] args = new Object[array == null ? 0 : array.length()];
                        for (int i = 0; i < args.length; i++) {
                            args[i] = array.get(i);
                        }
                        callback.on(frame.getString("name"), null, args);
                    }
                    close();
                    callback.onDisconnect();
                } catch (IOException | JSONException e) {
                    close();
                    if (_closing) {
                        callback.onDisconnect();
                    } else {
                        callback.onError(new SocketIOException(e.toString(), e));
                    }
                }
            }
        }, "socket.io " + _url);
        thread.setDaemon(true);
        thread.start();
    }

    public void emit(String event, Object... args) {
        Socket socket = _socket;
        if (socket == null) {
            return;
        }
        try {
            JSONObject frame = new JSONObject().put("name", event).put("args", new JSONArray(args));
            byte[] line = (frame.toString() + "\n").getBytes(StandardCharsets.UTF_8);
            synchronized (this) {
                OutputStream out = socket.getOutputStream();
                out.write(line);
                out.flush();
            }
        } catch (IOException | JSONException e) {
            close();
        }
    }

    public void disconnect() {
        _closing = true;
        close();
    }

    private void close() {
        Socket socket = _socket;
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }
}
