/*
 * Stand-in for the sign-in (RSSO) server that the native-app login library (008) talks to: a loopback
 * OAuth 2 authorization server with the authorization code grant and PKCE S256, token introspection and
 * revocation, for the clients it is started with and one signed-in user.
 */
package com.zaldetra.rsso.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Loopback sign-in server: {@code /oauth2/authorize}, {@code /oauth2/v1.1/token}, {@code /oauth2/introspect}
 * and {@code /oauth2/revoke}. The user who signs in at the authorize endpoint is the one it was started with.
 */
public final class SignInServer {

    private static final long TOKEN_SECONDS = 3600;
    private static final SecureRandom RANDOM = new SecureRandom();

    /** What a code or a token was issued for. */
    private record Grant(String clientId, String redirectUri, String challenge, long exp) {
    }

    /** A client-authenticated POST endpoint. */
    private interface Endpoint {
        void handle(HttpExchange exchange, String clientId, Map<String, String> form) throws IOException;
    }

    private final Map<String, String> clients;
    private final String user;
    private final Map<String, Grant> codes = new ConcurrentHashMap<>();
    private final Map<String, Grant> tokens = new ConcurrentHashMap<>();
    private final HttpServer httpServer;

    /**
     * Starts the server on 127.0.0.1.
     *
     * @param port    the port, 0 for a free one
     * @param clients client id to client secret
     * @param user    the signed-in user's login name
     */
    public SignInServer(int port, Map<String, String> clients, String user) throws IOException {
        this.clients = clients;
        this.user = user;
        httpServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        httpServer.createContext("/oauth2/authorize", this::authorize);
        httpServer.createContext("/oauth2/v1.1/token", exchange -> post(exchange, this::token));
        httpServer.createContext("/oauth2/introspect", exchange -> post(exchange, this::introspect));
        httpServer.createContext("/oauth2/revoke", exchange -> post(exchange, this::revoke));
        httpServer.start();
    }

    /** The base URL, e.g. {@code http://127.0.0.1:8085}. */
    public String getUrl() {
        return "http://127.0.0.1:" + httpServer.getAddress().getPort();
    }

    /** Stops the server. */
    public void stop() {
        httpServer.stop(0);
    }

    private void authorize(HttpExchange exchange) throws IOException {
        Map<String, String> q = form(exchange.getRequestURI().getRawQuery());
        String redirect = q.get("redirect_uri");
        // Without a known client and a redirect URI there is nowhere safe to send the browser.
        if (!clients.containsKey(q.get("client_id")) || redirect == null) {
            send(exchange, 400, error("invalid_request", "Unknown client or no redirect_uri."));
            return;
        }
        String answer;
        if ("code".equals(q.get("response_type")) && "S256".equals(q.get("code_challenge_method")) && q.get("code_challenge") != null) {
            String code = random();
            codes.put(code, new Grant(q.get("client_id"), redirect, q.get("code_challenge"), 0));
            answer = "code=" + code;
        }
        else {
            answer = "error=invalid_request";
        }
        if (q.get("state") != null) {
            answer += "&state=" + URLEncoder.encode(q.get("state"), StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Location", redirect + (redirect.contains("?") ? "&" : "?") + answer);
        send(exchange, 302, "");
    }

    private void token(HttpExchange exchange, String clientId, Map<String, String> form) throws IOException {
        Grant grant = codes.remove(form.getOrDefault("code", ""));
        if (!"authorization_code".equals(form.get("grant_type"))) {
            send(exchange, 400, error("unsupported_grant_type", "Only authorization_code is supported."));
        }
        else if (grant == null || !grant.clientId().equals(clientId) || !grant.redirectUri().equals(form.get("redirect_uri"))
                || !grant.challenge().equals(s256(form.getOrDefault("code_verifier", "")))) {
            send(exchange, 400, error("invalid_grant", "Unknown code, or its client, redirect_uri or code_verifier differ."));
        }
        else {
            String token = random();
            tokens.put(token, new Grant(clientId, null, null, System.currentTimeMillis() / 1000 + TOKEN_SECONDS));
            send(exchange, 200, new JSONObject().put("access_token", token).put("token_type", "Bearer")
                    .put("expires_in", TOKEN_SECONDS).toString());
        }
    }

    private void introspect(HttpExchange exchange, String clientId, Map<String, String> form) throws IOException {
        Grant grant = tokens.get(form.getOrDefault("token", ""));
        JSONObject answer = new JSONObject().put("active", false);
        if (grant != null && grant.exp() > System.currentTimeMillis() / 1000) {
            answer.put("active", true).put("username", user).put("sub", user).put("client_id", grant.clientId())
                    .put("token_type", "Bearer").put("exp", grant.exp()).put("iat", grant.exp() - TOKEN_SECONDS);
        }
        send(exchange, 200, answer.toString());
    }

    private void revoke(HttpExchange exchange, String clientId, Map<String, String> form) throws IOException {
        // A client can revoke only its own tokens; an unknown token is not an error.
        tokens.computeIfPresent(form.getOrDefault("token", ""), (token, grant) -> grant.clientId().equals(clientId) ? null : grant);
        send(exchange, 200, "");
    }

    /** Checks the method and the client's Basic credentials, then hands the form body to the endpoint. */
    private void post(HttpExchange exchange, Endpoint endpoint) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            send(exchange, 405, "");
            return;
        }
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        String[] idSecret = new String[0];
        if (auth != null && auth.startsWith("Basic ")) {
            idSecret = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8).split(":", 2);
        }
        if (idSecret.length != 2 || !idSecret[1].equals(clients.get(idSecret[0]))) {
            exchange.getResponseHeaders().set("WWW-Authenticate", "Basic");
            send(exchange, 401, error("invalid_client", "Client authentication failed."));
            return;
        }
        endpoint.handle(exchange, idSecret[0], form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
    }

    private static Map<String, String> form(String raw) {
        Map<String, String> values = new HashMap<>();
        for (String pair : raw == null || raw.isEmpty() ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            values.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return values;
    }

    private static String error(String error, String description) {
        return new JSONObject().put("error", error).put("error_description", description).toString();
    }

    private static String s256(String verifier) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(StandardCharsets.US_ASCII));
            return Base64.getUrlEncoder().withoutPadding().encodeToString(digest);
        }
        catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String random() {
        byte[] bytes = new byte[24];
        RANDOM.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        if (bytes.length > 0) {
            exchange.getResponseHeaders().set("Content-Type", "application/json");
        }
        exchange.sendResponseHeaders(status, bytes.length > 0 ? bytes.length : -1);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }

    /**
     * Starts a server until the process ends: {@code <port> <clientId>:<clientSecret> <user>}.
     */
    public static void main(String[] args) throws IOException {
        String[] client = args[1].split(":", 2);
        SignInServer server = new SignInServer(Integer.parseInt(args[0]), Map.of(client[0], client[1]), args[2]);
        System.out.println("Sign-in server stand-in at " + server.getUrl() + " (client " + client[0] + ", user " + args[2] + ")");
    }
}
