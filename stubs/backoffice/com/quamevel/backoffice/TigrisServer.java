/*
 * Stand-in for the back office's Tigris message server: a TCP server on loopback speaking the token protocol
 * (CRLF-ended lines of quoted tokens, read and written with the project's own Line codec). It authenticates terminals
 * against their records, accepts "set" and "ping", keeps every message a terminal sends and acknowledges it, and
 * delivers the messages queued for the terminal, which the terminal acknowledges in turn. What the back office does with
 * a message is BackOffice's part. Part of the back-office stand-in (see BackOffice).
 */
package com.quamevel.backoffice;

import com.google.gson.JsonParser;
import com.quamevel.envoy.formats.EnvoyEnvelope;
import com.quamevel.json.messages.JsonMessageType;
import com.quamevel.tigris.tokenprotocols.Line;
import com.quamevel.tigris.tokenprotocols.LineTypes;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class TigrisServer extends LoopbackServer<TigrisServer.Connection> {
    public static final int ENVELOPE = 0xBA;
    public static final int SYNCHRONISATION_ENVELOPE = 0xBB;

    /** A message as it crossed the link. */
    public static class Message {
        public final int source;
        public final int destination;
        public final byte[] id;
        public final int type;
        public final byte[] data;

        Message(int source, int destination, byte[] id, int type, byte[] data) {
            this.source = source;
            this.destination = destination;
            this.id = id;
            this.type = type;
            this.data = data;
        }

        public EnvoyEnvelope envelope() {
            return EnvoyEnvelope.fromArray(data);
        }

        /** The envelope's body as text. */
        public String body() {
            return new String(envelope().getBody(), StandardCharsets.UTF_8);
        }
    }

    private final BackOffice _backOffice;
    private final List<Message> _received = new ArrayList<>();
    private final List<Message> _queued = new ArrayList<>();
    private final List<Message> _acknowledged = new ArrayList<>();
    private short _sequence;

    public TigrisServer(BackOffice backOffice) throws IOException {
        super("tigris stand-in");
        _backOffice = backOffice;
    }

    @Override
    Connection connect(Socket socket) throws IOException {
        return new Connection(socket);
    }

    /** Everything terminals have sent, in order. */
    public synchronized List<Message> received() {
        return new ArrayList<>(_received);
    }

    /** The bodies of the envelopes terminals have sent whose root element has this name. */
    public List<String> bodies(String root) {
        List<String> bodies = new ArrayList<>();
        for (Message message : received()) {
            if (message.type == ENVELOPE || message.type == SYNCHRONISATION_ENVELOPE) {
                String body = message.body();
                if (body.matches("(?s)(<\\?xml[^>]*>)?\\s*<" + root + "[\\s/>].*")) {
                    bodies.add(body);
                }
            }
        }
        return bodies;
    }

    /** The JSON messages of this type that terminals have sent in json-message envelopes. */
    public List<String> jsonMessages(JsonMessageType type) {
        List<String> messages = new ArrayList<>();
        for (String body : bodies("json-message")) {
            String json = json(body);
            if (type(json) == type.getValue()) {
                messages.add(json);
            }
        }
        return messages;
    }

    /** The type number a JSON message carries. */
    static int type(String json) {
        return JsonParser.parseString(json).getAsJsonObject().get("MessageTypeEnum").getAsInt();
    }

    /** The JSON message a json-message body carries. */
    static String json(String body) {
        String json = body.substring(body.indexOf("<message>") + 9, body.indexOf("</message>"));
        return json.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
    }

    /** The queued messages the terminal has acknowledged. */
    public synchronized List<Message> acknowledged() {
        return new ArrayList<>(_acknowledged);
    }

    /** Queues an envelope for the terminal with this host number; it is sent as soon as the terminal is connected. */
    public void queue(int hostNumber, int type, EnvoyEnvelope envelope) {
        Message message;
        synchronized (this) {
            ByteBuffer id = ByteBuffer.allocate(10).putLong(System.currentTimeMillis()).putShort(_sequence++);
            BackOfficeData.Terminal terminal = _backOffice.data.terminal(hostNumber);
            message = new Message(terminal.defaultDestination, hostNumber, id.array(), type, envelope.toArray());
            _queued.add(message);
        }
        deliver();
    }

    /** Queues a message that was already sent, with the same identifier, as a server does after a lost receipt. */
    public void queueAgain(Message message) {
        synchronized (this) {
            _queued.add(message);
        }
        deliver();
    }

    private void deliver() {
        for (Connection connection : connections()) {
            connection.deliver();
        }
    }

    class Connection extends LoopbackServer.Connection {
        private final InputStream _in;
        private final OutputStream _out;
        private int _hostNumber;
        private int _act;
        private final List<Message> _sent = new ArrayList<>();

        Connection(Socket socket) throws IOException {
            super(socket);
            _in = socket.getInputStream();
            _out = socket.getOutputStream();
        }

        @Override
        public void run() {
            try {
                for (byte[] bytes; (bytes = readLine()) != null; ) {
                    Line line = new Line();
                    line.unmarshal(bytes);
                    if (line.getLineType() == LineTypes.Command) {
                        handle(line);
                    }
                }
            } catch (IOException e) {
                // The terminal went away.
            }
        }

        private void handle(Line command) throws IOException {
            switch (command.getCommand()) {
                case "authenticate":
                    BackOfficeData.Terminal terminal = _backOffice.data.terminal(command.getIntegerArgument(2));
                    if (terminal != null && terminal.password.equals(command.getStringArgument(3))) {
                        _hostNumber = terminal.hostNumber;
                        respond(command, "success");
                        deliver();
                    } else {
                        respond(command, "failure", "authentication-failed");
                    }
                    break;
                case "set":
                case "ping":
                    respond(command, "success");
                    break;
                case "send":
                    Message message = new Message(command.getIntegerArgument(0), command.getIntegerArgument(1), command.getArgument(2),
                            command.getIntegerArgument(3), command.getArgument(5));
                    synchronized (TigrisServer.this) {
                        _received.add(message);
                    }
                    respond(command, "success");
                    write(Line.encodeString(Integer.toString(_act++)), "acknowledge", message.source, message.destination, message.id, 0);
                    _backOffice.received(_hostNumber, message);
                    break;
                case "acknowledge":
                    synchronized (TigrisServer.this) {
                        for (Message sent : _sent) {
                            if (java.util.Arrays.equals(sent.id, command.getArgument(2))) {
                                _acknowledged.add(sent);
                            }
                        }
                    }
                    respond(command, "success");
                    break;
                case "quit":
                    close();
                    break;
                default:
                    respond(command, "failure", "unknown-command");
            }
        }

        /** Sends the queued messages for this connection's terminal. */
        void deliver() {
            if (_hostNumber == 0) {
                return;
            }
            try {
                while (true) {
                    Message message = null;
                    synchronized (TigrisServer.this) {
                        for (Message queued : _queued) {
                            if (queued.destination == _hostNumber) {
                                message = queued;
                                break;
                            }
                        }
                        if (message == null) {
                            return;
                        }
                        _queued.remove(message);
                        _sent.add(message);
                    }
                    write(Line.encodeString(Integer.toString(_act++)), "send", message.source, message.destination, message.id,
                            message.type, 0, message.data);
                }
            } catch (IOException e) {
                close();
            }
        }

        private void respond(Line command, String result, Object... arguments) throws IOException {
            Line response = new Line();
            response.setLineType(LineTypes.Response);
            response.setAct(command.getAct());
            response.set(result, arguments);
            send(response);
        }

        private void write(byte[] act, String command, Object... arguments) throws IOException {
            Line line = new Line();
            line.setLineType(LineTypes.Command);
            line.setAct(act);
            line.set(command, arguments);
            send(line);
        }

        private synchronized void send(Line line) throws IOException {
            _out.write(line.marshal());
            _out.write(new byte[] { '\r', '\n' });
            _out.flush();
        }

        private byte[] readLine() throws IOException {
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            int previous = -1;
            for (int b; (b = _in.read()) != -1; previous = b) {
                if (previous == '\r' && b == '\n') {
                    byte[] bytes = line.toByteArray();
                    return java.util.Arrays.copyOf(bytes, bytes.length - 1);
                }
                line.write(b);
            }
            return null;
        }
    }
}
