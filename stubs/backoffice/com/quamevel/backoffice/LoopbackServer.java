/*
 * Part of the back-office stand-in (see BackOffice): a TCP server on loopback that serves each connection on a thread
 * of its own.
 */
package com.quamevel.backoffice;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

abstract class LoopbackServer<C extends LoopbackServer.Connection> {
    /** One terminal's connection; it ends when run returns. */
    abstract static class Connection implements Runnable {
        final Socket _socket;

        Connection(Socket socket) {
            _socket = socket;
        }

        void close() {
            try {
                _socket.close();
            } catch (IOException e) {
                // Already closed.
            }
        }
    }

    private final ServerSocket _server;
    private final List<C> _connections = new ArrayList<>();

    LoopbackServer(String name) throws IOException {
        _server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(this::accept, name);
        accept.setDaemon(true);
        accept.start();
    }

    /** The connection that serves this socket. */
    abstract C connect(Socket socket) throws IOException;

    public int port() {
        return _server.getLocalPort();
    }

    synchronized List<C> connections() {
        return new ArrayList<>(_connections);
    }

    private void accept() {
        try {
            while (true) {
                C connection = connect(_server.accept());
                synchronized (this) {
                    _connections.add(connection);
                }
                Thread thread = new Thread(() -> {
                    try {
                        connection.run();
                    } finally {
                        connection.close();
                        synchronized (this) {
                            _connections.remove(connection);
                        }
                    }
                }, Thread.currentThread().getName() + " connection");
                thread.setDaemon(true);
                thread.start();
            }
        } catch (IOException e) {
            // The server socket failed: no more connections.
        }
    }
}
