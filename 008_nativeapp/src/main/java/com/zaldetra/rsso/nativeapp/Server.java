package com.zaldetra.rsso.nativeapp;

import static com.zaldetra.rsso.nativeapp.NativeApp.PARAM_OAUTH_CODE;
import static com.zaldetra.rsso.nativeapp.NativeApp.PARAM_OAUTH_ERROR;
import static com.zaldetra.rsso.nativeapp.NativeApp.PARAM_OAUTH_STATE;

import com.zaldetra.rsso.nativeapp.model.ResponseMsg;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.stream.Collectors;

/**
 * The temporary web server to receive the call back.
 */
final class Server {

    private BlockingQueue<Map<String, String>> blockingQueue;
    private ResponseMsg responseMsg;
    private HttpServer httpServer;
    private String state;
    private int port;

    /**
     * Constructs a new callback server.
     *
     * @param state         the state which should be sent to the RSSO server and returned by it.
     *                      The state is used to prevent cross site forgery.
     *
     * @param blockingQueue the blocking queue to store either a code returned by the RSSO server or an error.
     *
     * @param port - the port of the call back server.
     *                      Use "0" to choose a random port.
     *
     * @param responseMsg - success and error messages that will be shown to a user in a web browser.
     */
    Server(String state, BlockingQueue<Map<String, String>> blockingQueue, int port, ResponseMsg responseMsg) {
        this.state = state;
        this.blockingQueue = blockingQueue;
        this.port = port;
        this.responseMsg = responseMsg;
    }

    /**
     * Starts the web server. Only '/callback' is served; any other path returns a 404 error.
     * <p>Passing a valid HTTP request to 'callback' will result a code or an error returned by the RSSO server.
     * <p>The method is not blocking.
     *
     * @throws IOException if an I/O error occurs
     */
    void start() throws IOException {

        // Binds to the loopback address only, so the callback cannot be reached from other hosts.
        // Backlog 0 uses the system default.
        httpServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        // A single context at "/" lets any path other than /callback get an explicit 404.
        httpServer.createContext("/", exchange -> {
            if (exchange.getRequestURI().getPath().equals("/callback")) {
                if (exchange.getRequestMethod().equals("GET")) {
                    if (blockingQueue != null) {
                        processCallback(exchange);
                    }
                    else {
                        sendResponse(exchange, HttpURLConnection.HTTP_INTERNAL_ERROR, "500 (Internal server error)\n");
                    }
                }
                else {
                    sendResponse(exchange, HttpURLConnection.HTTP_BAD_METHOD, "405 (Method Not Allowed)\n");
                }
            }
            else {
                sendResponse(exchange, HttpURLConnection.HTTP_NOT_FOUND, "404 (Not Found)\n");
            }
        });
        httpServer.start();
    }

    private void processCallback(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getQuery();
        // Values are kept as sent, without URL decoding. A repeated key makes toMap throw
        // IllegalStateException.
        Map<String, String> q = Arrays.stream(query.split("&"))
                                      .map(parameters -> parameters.split("="))
                                      .collect(Collectors.toMap(pp -> pp[0], pp -> pp[1]));
        String stateFromParam = q.get(PARAM_OAUTH_STATE);

        // A missing or different state gets a 400 and nothing is queued, so auth() keeps waiting.
        if ((stateFromParam != null) && stateFromParam.equals(state)) {
            Map<String, String> m;
            int status;
            String response;

            try {
                String code = q.get(PARAM_OAUTH_CODE);
                String errorMessage = q.get(PARAM_OAUTH_ERROR);

                if (code != null) {
                    m = Collections.singletonMap(PARAM_OAUTH_CODE, code);
                    response = responseMsg.getSuccessMessage();
                    status = HttpURLConnection.HTTP_OK;
                }
                else {
                    // The error parameter is escaped before being placed into the HTML page. The
                    // error as returned by the server is what gets queued.
                    response = responseMsg.getErrorMessage(escapeHtml(errorMessage));
                    status = HttpURLConnection.HTTP_UNAUTHORIZED;
                    m = Collections.singletonMap(PARAM_OAUTH_ERROR, errorMessage);
                }
                // put waits for space if the queue already holds a result.
                blockingQueue.put(m);

                sendResponse(exchange, status, response);
            }
            catch (InterruptedException e) {
                // Length 0 means chunked encoding, and the exchange is left without a body. The
                // interrupt flag is restored.
                exchange.sendResponseHeaders(HttpURLConnection.HTTP_INTERNAL_ERROR, 0);
                Thread.currentThread().interrupt();
            }
        }
        else {
            sendResponse(exchange, HttpURLConnection.HTTP_BAD_REQUEST, " (Bad request)\n");
        }
    }

    private static String escapeHtml(String value) {
        if (value == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (char c : value.toCharArray()) {
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    private void sendResponse(HttpExchange exchange, int statusCode, String message) throws IOException {
        // Encodes with the platform default charset.
        byte[] messageBytes = message.getBytes();
        exchange.sendResponseHeaders(statusCode, messageBytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(messageBytes);
        }
    }

    /**
     * Stops the web server.
     * The pending response, if any, may still be sent.
     */
    void stop() {
        // Waits up to 10 seconds for exchanges in progress before closing.
        httpServer.stop(10); // 10 sec
    }

    /**
     * Returns the port the server is listening.
     */
    int getServerPort() {
        // Reports the actually bound port, which differs from the requested one when 0 was given.
        return httpServer.getAddress().getPort();
    }
}
