/*
 * Stand-in for the error-reporting service: an HTTP endpoint on loopback that keeps each report posted to it. The app
 * is pointed at it with the "error-report-url" setting. Part of the back-office stand-in (see BackOffice).
 */
package com.quamevel.backoffice;

import com.google.common.io.ByteStreams;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class ErrorReportServer {
    private final HttpServer _server;
    private final List<String> _reports = new ArrayList<>();

    public ErrorReportServer() throws IOException {
        _server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        _server.createContext("/reporting/error-report", this::handle);
        _server.start();
    }

    /** The address the reports are posted to. */
    public String address() {
        return "http://127.0.0.1:" + _server.getAddress().getPort() + "/reporting/error-report";
    }

    /** The reports received, in order. */
    public synchronized List<String> reports() {
        return new ArrayList<>(_reports);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String report = new String(ByteStreams.toByteArray(exchange.getRequestBody()), StandardCharsets.UTF_8);
        synchronized (this) {
            _reports.add(report);
        }
        exchange.sendResponseHeaders(200, -1);
        exchange.close();
    }
}
