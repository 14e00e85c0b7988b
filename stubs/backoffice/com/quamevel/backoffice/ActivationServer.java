/*
 * Stand-in for the back office's activation service: an HTTP server on loopback that answers
 * GET /activation/<host-number> with the activation document built from that terminal's record, pointing the terminal
 * at this stand-in's own message, tracking and media servers. A terminal it does not know gets a document without a
 * terminal section. Part of the back-office stand-in (see BackOffice).
 */
package com.quamevel.backoffice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class ActivationServer {
    private final BackOffice _backOffice;
    private final HttpServer _server;

    public ActivationServer(BackOffice backOffice) throws IOException {
        _backOffice = backOffice;
        _server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        _server.createContext("/activation/", this::handle);
        _server.start();
    }

    public int port() {
        return _server.getAddress().getPort();
    }

    /** The address a user gives the app to activate the terminal with this host number. */
    public String address(int hostNumber) {
        return "http://127.0.0.1:" + port() + "/activation/" + hostNumber;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        BackOfficeData.Terminal terminal = null;
        try {
            terminal = _backOffice.data.terminal(Integer.parseInt(path.substring(path.lastIndexOf('/') + 1)));
        } catch (NumberFormatException e) {
            // Not a host number: answered like an unknown terminal.
        }
        byte[] document = document(terminal).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml");
        exchange.sendResponseHeaders(200, document.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(document);
        }
    }

    String document(BackOfficeData.Terminal terminal) {
        StringBuilder xml = new StringBuilder("<activation>");
        if (terminal != null) {
            xml.append("<terminal><host-number>").append(terminal.hostNumber)
                .append("</host-number><default-destination>").append(terminal.defaultDestination)
                .append("</default-destination><password>").append(terminal.password)
                .append("</password><server-address>127.0.0.1</server-address><server-port>").append(_backOffice.tigris.port())
                .append("</server-port></terminal><company-wide-settings/>");
            if (terminal.tracking) {
                xml.append("<tracking><server-address>127.0.0.1</server-address><server-port>").append(_backOffice.tracking.port())
                    .append("</server-port><host-number>").append(terminal.hostNumber)
                    .append("</host-number><seconds-between-records>5</seconds-between-records>")
                    .append("<seconds-between-transmissions>10</seconds-between-transmissions></tracking>");
            }
            if (terminal.heracles) {
                xml.append("<media-transfer-mode><heracles>true</heracles></media-transfer-mode>")
                    .append("<heracles><server-address>127.0.0.1</server-address><server-port>").append(_backOffice.heracles.port())
                    .append("</server-port><message-path>terminals</message-path><instance-identifier>terminal-").append(terminal.hostNumber)
                    .append("</instance-identifier><server-identifier>").append(HeraclesServer.IDENTITY)
                    .append("</server-identifier></heracles>");
            }
            for (String[] addin : _backOffice.data.addins) {
                if (Integer.parseInt(addin[0]) == terminal.hostNumber) {
                    xml.append("<addin><tag>").append(addin[1]).append("</tag></addin>");
                }
            }
        }
        return xml.append("</activation>").toString();
    }
}
