/*
 * Stand-in for the back office's Heracles media server. It speaks the transport of the socket.io replacement in
 * stubs/socketio (TCP on loopback, one JSON object a line: {"name": event, "args": [...]}). It hands each connection
 * an "auth" token and authenticates the terminal's "auth-request" against the terminal records, answers
 * availability requests with the first chunk of the file that it does not hold yet, puts the "filechunk" messages
 * back together into the photograph and its description, checks the hash, and says "file-received". It also sends
 * version and pending-photo-count requests and keeps the answers. Part of the back-office stand-in (see BackOffice).
 */
package com.quamevel.backoffice;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

public class HeraclesServer extends LoopbackServer<HeraclesServer.Connection> {
    public static final String IDENTITY = "avance-server";

    /** A photograph put back together from its chunks. */
    public static class Photo {
        public final String identity;
        public final byte[] data;
        public final String description;

        Photo(String identity, byte[] data, String description) {
            this.identity = identity;
            this.data = data;
            this.description = description;
        }
    }

    private final BackOffice _backOffice;
    private final List<Photo> _photos = new ArrayList<>();
    private final List<JsonObject> _answers = new ArrayList<>();
    /** The chunks held of each file not yet whole, by its identity. */
    private final Map<String, TreeMap<Integer, String>> _chunks = new HashMap<>();

    public HeraclesServer(BackOffice backOffice) throws IOException {
        super("heracles stand-in");
        _backOffice = backOffice;
    }

    @Override
    Connection connect(Socket socket) {
        return new Connection(socket);
    }

    /** The photographs received whole, in order. */
    public synchronized List<Photo> photos() {
        return new ArrayList<>(_photos);
    }

    /** The answers terminals gave to this server's requests. */
    public synchronized List<JsonObject> answers() {
        return new ArrayList<>(_answers);
    }

    /** Asks every authenticated terminal something ("version-request", "pending-photo-count-request"). */
    public void request(String messageTag) {
        JsonObject payload = new JsonObject();
        payload.addProperty("MessageTag", messageTag);
        for (Connection connection : connections()) {
            if (connection._identity != null) {
                connection.message(connection._address, payload);
            }
        }
    }

    /** The terminal's record, when this identity is a terminal whose media server account is open. */
    private BackOfficeData.Terminal terminal(String identity) {
        for (BackOfficeData.Terminal terminal : _backOffice.data.terminals) {
            if (terminal.heracles && !terminal.heraclesRefused && ("terminal-" + terminal.hostNumber).equals(identity)) {
                return terminal;
            }
        }
        return null;
    }

    /** The first chunk of this file that the server does not hold. */
    private synchronized int nextExpectedChunk(String identity) {
        int next = 0;
        while (_chunks.containsKey(identity) && _chunks.get(identity).containsKey(next)) {
            next++;
        }
        return next;
    }

    static String hash(String data) {
        try {
            return new BigInteger(1, MessageDigest.getInstance("MD5").digest(data.getBytes(StandardCharsets.UTF_8))).toString(16);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    class Connection extends LoopbackServer.Connection {
        private final String _token = UUID.randomUUID().toString();
        private String _identity;
        private JsonObject _address;

        Connection(Socket socket) {
            super(socket);
        }

        @Override
        public void run() {
            try {
                JsonObject token = new JsonObject();
                token.addProperty("Token", _token);
                emit("auth", token);
                BufferedReader reader = new BufferedReader(new InputStreamReader(_socket.getInputStream(), StandardCharsets.UTF_8));
                for (String line; (line = reader.readLine()) != null; ) {
                    JsonObject frame = JsonParser.parseString(line).getAsJsonObject();
                    JsonArray args = frame.getAsJsonArray("args");
                    handle(frame.get("name").getAsString(), JsonParser.parseString(args.get(0).getAsString()).getAsJsonObject());
                }
            } catch (IOException e) {
                // The terminal went away.
            }
        }

        private void handle(String event, JsonObject message) throws IOException {
            if (event.equals("auth-request")) {
                JsonObject data = JsonParser.parseString(message.get("Data").getAsString()).getAsJsonObject();
                boolean passed = _token.equals(data.get("Token").getAsString()) && terminal(data.get("Identity").getAsString()) != null;
                if (passed) {
                    _identity = data.get("Identity").getAsString();
                    _address = new JsonObject();
                    _address.addProperty("Identity", _identity);
                    _address.addProperty("MessagePath", data.get("MessagePath").getAsString());
                }
                JsonObject result = new JsonObject();
                result.addProperty("ResultEnum", passed ? 1 : 2);
                emit("auth-result", result);
            } else if (event.equals("message") && _identity != null) {
                JsonObject payload = JsonParser.parseString(message.get("Payload").getAsString()).getAsJsonObject();
                String tag = payload.get("MessageTag").getAsString();
                if (tag.equals("availability-request")) {
                    JsonObject answer = new JsonObject();
                    answer.addProperty("MessageTag", "availability-response");
                    answer.addProperty("NextExpectedChunk", nextExpectedChunk(payload.get("FileName").getAsString()));
                    message(message.getAsJsonObject("Source"), answer);
                } else if (tag.equals("filechunk")) {
                    chunk(payload);
                } else {
                    synchronized (HeraclesServer.this) {
                        _answers.add(payload);
                    }
                }
            }
        }

        private void chunk(JsonObject chunk) {
            JsonObject metadata = chunk.getAsJsonObject("Metadata");
            String identity = metadata.get("Identity").getAsString();
            String data;
            synchronized (HeraclesServer.this) {
                TreeMap<Integer, String> parts = _chunks.computeIfAbsent(identity, key -> new TreeMap<>());
                parts.put(metadata.get("Index").getAsInt(), chunk.get("Data").getAsString());
                if (parts.size() < metadata.get("Parts").getAsInt()) {
                    return;
                }
                data = String.join("", parts.values());
                _chunks.remove(identity);
            }
            if (!hash(data).equals(metadata.get("Hash").getAsString())) {
                return;
            }
            String description = new String(Base64.getMimeDecoder().decode(metadata.get("EncodedDescription").getAsString()), StandardCharsets.UTF_8);
            synchronized (HeraclesServer.this) {
                _photos.add(new Photo(identity, Base64.getMimeDecoder().decode(data), description));
            }
            JsonObject received = new JsonObject();
            received.addProperty("MessageTag", "file-received");
            received.addProperty("Identity", identity);
            message(_address, received);
        }

        /** Sends a targeted message from this server to a terminal. */
        void message(JsonObject destination, JsonObject payload) {
            JsonObject source = new JsonObject();
            source.addProperty("Identity", IDENTITY);
            source.add("MessagePath", destination.get("MessagePath"));
            JsonObject targeted = new JsonObject();
            targeted.add("Source", source);
            targeted.add("Destination", destination);
            targeted.addProperty("Payload", new Gson().toJson(payload));
            emit("message", targeted);
        }

        private synchronized void emit(String event, JsonObject argument) {
            JsonObject frame = new JsonObject();
            frame.addProperty("name", event);
            JsonArray args = new JsonArray();
            args.add(argument);
            frame.add("args", args);
            try {
                OutputStream out = _socket.getOutputStream();
                out.write((frame + "\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
            } catch (IOException e) {
                close();
            }
        }
    }
}
