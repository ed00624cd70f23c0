/*
 * Starts the callback server for state s1 on a free port and sends it one request per case,
 * checking each status and body and what lands in the queue that auth() would wait on. Each poll
 * empties the queue before the next request, so the final null poll shows that none of the
 * rejected requests queued anything.
 */
package com.zaldetra.rsso.nativeapp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.zaldetra.rsso.nativeapp.model.ResponseMsgImpl;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;

import org.junit.jupiter.api.Test;

/**
 * The callback server's answers and what it hands to the waiting auth() call.
 */
class ServerTest {

    /**
     * Uses a new client for each request; the body is read as a string whatever the status.
     */
    private static HttpResponse<String> send(String method, String url) throws Exception {
        HttpRequest request = HttpRequest.newBuilder(URI.create(url)).method(method, HttpRequest.BodyPublishers.noBody()).build();
        return HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString());
    }

    @Test
    void callbackAnswers() throws Exception {
        // Capacity one; each poll below empties the queue, so the next callback finds room.
        BlockingQueue<Map<String, String>> queue = new LinkedBlockingDeque<>(1);
        // Port 0 picks a free port, which is read back through getServerPort(); s1 is the state
        // the server expects.
        Server server = new Server("s1", queue, 0, new ResponseMsgImpl());
        server.start();
        String callback = "http://127.0.0.1:" + server.getServerPort() + "/callback";
        try {
            // A matching state with a code gives 200, and only the code is handed on, without the
            // state.
            HttpResponse<String> ok = send("GET", callback + "?state=s1&code=X");
            assertEquals(200, ok.statusCode());
            assertEquals("The authorization code was obtained. Please close this tab.", ok.body());
            assertEquals(Map.of("code", "X"), queue.poll());

            // The error is percent-decoded to <b>denied; the page shows it HTML-escaped, while the
            // queue receives the raw text.
            HttpResponse<String> denied = send("GET", callback + "?state=s1&error=%3Cb%3Edenied");
            assertEquals(401, denied.statusCode());
            assertEquals("The authorization code was not obtained. Error '&lt;b&gt;denied'", denied.body());
            assertEquals(Map.of("error", "<b>denied"), queue.poll());

            assertEquals(400, send("GET", callback + "?state=other&code=X").statusCode());
            assertEquals(404, send("GET", callback.replace("/callback", "/other")).statusCode());
            assertEquals(405, send("POST", callback + "?state=s1&code=X").statusCode());
            assertNull(queue.poll());
        }
        finally {
            server.stop();
        }
    }
}
