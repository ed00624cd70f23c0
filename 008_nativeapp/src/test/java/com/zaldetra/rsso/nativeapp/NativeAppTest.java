/*
 * Drives NativeApp end to end against one sign-in server that all tests share. The cases are a
 * successful browser login, revocation checked through the server's introspection endpoint, a
 * client the server never redirects (which must time out), and two token answers that the library
 * must turn into errors. The browser is supplied by the test setup, so auth() runs unattended.
 */
package com.zaldetra.rsso.nativeapp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.zaldetra.rsso.nativeapp.exceptions.RssoNativeAppException;
import com.zaldetra.rsso.nativeapp.model.AuthStatus;
import com.zaldetra.rsso.standin.SignInServer;

import java.net.InetSocketAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Instant;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Logs in through the browser stand-in (stubs/browser, set up by surefire) against the sign-in server stand-in.
 */
class NativeAppTest {

    /**
     * Started once for the whole class and stopped after the last test.
     */
    private static SignInServer signIn;

    @BeforeAll
    static void startSignIn() throws Exception {
        // Port 0 lets the system pick a free port, which is read back through getUrl(). The server
        // registers client app with secret pw, and the first test shows that logins come back as
        // alice.
        signIn = new SignInServer(0, Map.of("app", "pw"), "alice");
    }

    @AfterAll
    static void stopSignIn() {
        signIn.stop();
    }

    /**
     * Appends a trailing slash to the server URL. A non-null internalUrl sends the token request
     * to that address instead, which the last test relies on.
     */
    private static NativeApp app(String clientId, String secret, String internalUrl, long timeoutSeconds) {
        return new NativeApp.NativeAppBuilder(signIn.getUrl() + "/", clientId, secret)
                .setInternalUrl(internalUrl).setTimeout(timeoutSeconds, TimeUnit.SECONDS).build();
    }

    /**
     * Posts the token to the server's introspection endpoint with a fixed Basic authorization
     * header and returns the active flag from the JSON answer.
     */
    private static boolean active(String token) throws Exception {
        HttpRequest request = HttpRequest.newBuilder(URI.create(signIn.getUrl() + "/oauth2/introspect"))
                .header("Authorization", "Basic YXBwOnB3").header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString("token=" + token)).build();
        return new JSONObject(HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString()).body()).getBoolean("active");
    }

    @Test
    void authLogsInThroughTheBrowser() throws Exception {
        // Thirty seconds leave time for the browser round trip.
        AuthStatus status = app("app", "pw", null, 30).auth();
        assertEquals("alice", status.getLoginName());
        // The expiry must lie in the future at the moment of the check.
        assertTrue(status.getExpiresAt().isAfter(Instant.now()));
        assertEquals("app", status.getClaims().get("client_id"));
        // The server itself must report the issued token as active.
        assertTrue(active(status.getToken()));
    }

    @Test
    void revokedTokenNoLongerIntrospects() throws Exception {
        NativeApp app = app("app", "pw", null, 30);
        String token = app.auth().getToken();
        // After revoke, the same token string must introspect as inactive.
        app.revoke(token);
        assertFalse(active(token));
    }

    @Test
    void timeoutWhenTheBrowserNeverComesBack() {
        // The sign-in server does not know this client, so it does not send the browser to the callback.
        RssoNativeAppException e = assertThrows(RssoNativeAppException.class, () -> app("other", "pw", null, 1).auth());
        // With a one-second timeout, auth() gives up after that second and reports it with this
        // exact message.
        assertEquals("The timeout was reached.", e.getMessage());
    }

    @Test
    void rejectedTokenAnswersReachTheCaller() throws Exception {
        // The client id is known, so the browser step completes; the wrong secret then fails the
        // token request, and the message carries the server's 401 status.
        RssoNativeAppException e = assertThrows(RssoNativeAppException.class, () -> app("app", "wrong", null, 30).auth());
        assertEquals("Could not obtain token. Response from the RSSO server '401'.", e.getMessage());

        // The code comes from the sign-in server, the token answer from a server that issues another type.
        HttpServer tokenServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Answers every path with a 200 token response whose token_type is MAC, which the library
        // must refuse because it accepts only Bearer.
        tokenServer.createContext("/", exchange -> {
            byte[] body = "{\"access_token\":\"t\",\"token_type\":\"MAC\"}".getBytes();
            // The length is given up front, so the body is sent with a fixed Content-Length.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        tokenServer.start();
        try {
            e = assertThrows(RssoNativeAppException.class,
                    () -> app("app", "pw", "http://127.0.0.1:" + tokenServer.getAddress().getPort(), 30).auth());
            assertEquals("Token type 'MAC' is unsupported. The token type must be Bearer.", e.getMessage());
        }
        finally {
            // stop(0) closes the server at once, without waiting for open exchanges.
            tokenServer.stop(0);
        }
    }
}
