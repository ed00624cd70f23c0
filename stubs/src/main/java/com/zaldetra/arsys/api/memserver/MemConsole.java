/* Stand-in for the server's administration console (not available here): deploys packages on the in-memory servers. */
package com.zaldetra.arsys.api.memserver;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.zaldetra.arsys.api.ARException;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * A loopback HTTP console, started by MemServers when the system property zaldetra.arsys.console names its port:
 * POST /deploy?server=localhost&amp;name=P&amp;version=1&amp;type=Full deploys a package (MemServer.deployPackage) and
 * answers its entry id.
 */
final class MemConsole {

    private MemConsole() {
    }

    static void start(int port) {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            http.createContext("/deploy", MemConsole::deploy);
            http.start();
        } catch (IOException e) {
            throw new UncheckedIOException("cannot start the console on port " + port, e);
        }
    }

    private static void deploy(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] nv = pair.split("=", 2);
            query.put(URLDecoder.decode(nv[0], UTF_8), nv.length < 2 ? "" : URLDecoder.decode(nv[1], UTF_8));
        }
        MemServer server = MemServers.get(query.get("server"));
        int status = 200;
        String body;
        if (!"POST".equals(exchange.getRequestMethod()) || server == null || query.get("name") == null) {
            status = 400;
            body = "POST /deploy?server=<server>&name=<package>[&version=<v>&type=<t>]";
        } else {
            try {
                body = server.deployPackage(query.get("name"), query.get("version"), query.get("type"));
            } catch (ARException e) {
                status = 500;
                body = e.getMessage();
            }
        }
        byte[] bytes = (body + "\n").getBytes(UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
