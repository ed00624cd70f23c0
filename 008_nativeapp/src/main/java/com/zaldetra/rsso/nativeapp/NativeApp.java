package com.zaldetra.rsso.nativeapp;

import com.zaldetra.rsso.nativeapp.exceptions.RssoNativeAppException;
import com.zaldetra.rsso.nativeapp.model.AuthStatus;
import com.zaldetra.rsso.nativeapp.model.AuthStatusImpl;
import com.zaldetra.rsso.nativeapp.model.ResponseMsg;
import com.zaldetra.rsso.nativeapp.model.ResponseMsgImpl;

import java.awt.Desktop;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Class to obtain token information from RSSO server.
 */
public final class NativeApp {

    /**
     * Loopback callback address. The port is filled in from the bound server, so with port 0 the
     * redirect carries the port the OS actually assigned.
     */
    private static final String REDIRECT_URL_PATTERN = "http://127.0.0.1:%d/callback";
    private static final String AUTHORIZE_ENDPOINT = "/oauth2/authorize";
    private static final String TOKEN_ENDPOINT = "/oauth2/v1.1/token";
    private static final String INTROSPECT_ENDPOINT = "/oauth2/introspect";
    private static final String REVOKE_ENDPOINT = "/oauth2/revoke";

    private static final String PARAM_OAUTH_ACCESS_TOKEN = "access_token";
    private static final String PARAM_OAUTH_AUTHORIZATION_CODE = "authorization_code";
    private static final String PARAM_OAUTH_CLAIM_USERNAME = "username";
    private static final String PARAM_OAUTH_CLIENT_ID = "client_id";
    private static final String PARAM_OAUTH_CODE_CHALLENGE = "code_challenge";
    private static final String PARAM_OAUTH_CODE_CHALLENGE_METHOD = "code_challenge_method";
    private static final String PARAM_OAUTH_CODE_CHALLENGE_METHOD_VALUE = "S256";
    private static final String PARAM_OAUTH_CODE_VERIFIER = "code_verifier";
    private static final String PARAM_OAUTH_GRANT_TYPE = "grant_type";
    private static final String PARAM_OAUTH_REDIRECT_URI = "redirect_uri";
    private static final String PARAM_OAUTH_RESPONSE_TYPE = "response_type";
    private static final String PARAM_OAUTH_TOKEN = "token";
    private static final String PARAM_OAUTH_TOKEN_EXPIRATION = "exp";
    private static final String PARAM_OAUTH_TOKEN_TYPE = "token_type";
    private static final String PARAM_OAUTH_TOKEN_TYPE_HINT = "token_type_hint";
    private static final String PARAM_TOKEN_TYPE_BEARER = "Bearer";
    private static final String PARAM_OAUTH_ERROR_DESCRIPTION = "error_description";
    static final String PARAM_OAUTH_CODE = "code";
    static final String PARAM_OAUTH_ERROR = "error";
    static final String PARAM_OAUTH_STATE = "state";

    private static final String HEADER_AUTHORIZATION = "Authorization";
    private static final String HEADER_CONTENT_TYPE = "Content-Type";
    private static final String HEADER_CONTENT_LENGTH = "Content-Length";

    private static final String ERROR_PATTERN = "%s Error '%s'. Error description '%s'";
    private static final String BASIC_AUTHORIZATION = "Basic";
    private static final String FORM_URLENCODED = "application/x-www-form-urlencoded";
    private static final String POST = "POST";

    private final String rssoExternalUrl;
    private final String rssoInternalUrl;
    private final String clientId;
    private final String authString;
    private final int port;
    private final long timeout;
    private final TimeUnit timeUnit;
    private final ResponseMsg responseMsg;

    private NativeApp(String rssoExternalUrl, String rssoInternalUrl, String clientId, String clientSecret,
                      int port, long timeout, TimeUnit timeUnit, ResponseMsg responseMsg) {

        // The three required values are checked here. The internal URL is optional and handled
        // below.
        Util.requireNonNullAndNonEmpty(rssoExternalUrl, clientId, clientSecret);

        this.rssoExternalUrl = rssoExternalUrl.endsWith("/") ? rssoExternalUrl.substring(0, rssoExternalUrl.length() - 1) : rssoExternalUrl;

        // A null or blank internal URL falls back to the external one. Only the browser authorize
        // link uses the external URL; token, introspect and revoke calls use the internal one.
        if (rssoInternalUrl == null || rssoInternalUrl.trim().isEmpty()) {
            this.rssoInternalUrl = this.rssoExternalUrl;
        }
        else {
            this.rssoInternalUrl = rssoInternalUrl.endsWith("/") ? rssoInternalUrl.substring(0, rssoInternalUrl.length() - 1) : rssoInternalUrl;
        }

        this.clientId = clientId;
        // Basic credentials are precomputed once as Base64 of "clientId:clientSecret" in UTF-8.
        // For example, "app:pw" becomes "YXBwOnB3".
        this.authString = new String(Base64.getEncoder().encode((clientId + ":" + clientSecret).getBytes(StandardCharsets.UTF_8)));
        this.port = port;
        this.timeout = timeout;
        this.timeUnit = Objects.requireNonNull(timeUnit);
        this.responseMsg = Objects.requireNonNull(responseMsg);
    }

    /**
     * Make a call to the RSSO server to obtain token information.
     * <p>
     * Use information provided by the user to call RSSO and obtain information about token.
     *
     * @return token information obtained from the RSSO server
     * @throws RssoNativeAppException if failed to obtain token information.
     */
    public AuthStatus auth() throws RssoNativeAppException {

        // Checked before the callback server starts, so no port is bound when no browser can be
        // opened.
        checkForDesktopSupported();

        // Capacity 1, since one auth call expects a single callback result, either a code or an
        // error.
        BlockingQueue<Map<String, String>> blockingQueue = new LinkedBlockingDeque<>(1);

        // The state ties the callback to this request. The server rejects callbacks whose state
        // differs.
        String state = Util.generateRandomString(10);
        Server callbackServer = new Server(state, blockingQueue, port, responseMsg);

        try {
            // The server must be bound before the redirect URL is built, because getServerPort
            // reports the real port.
            callbackServer.start();

            // PKCE: the verifier stays local and is sent only to the token endpoint. The S256
            // challenge derived from it goes in the browser URL.
            String codeVerifier = Util.generateRandomString(32);
            String codeChallenge = Util.buildChallenge(codeVerifier);
            String redirectUrl = String.format(REDIRECT_URL_PATTERN, callbackServer.getServerPort());

            Map<String, String> params = new HashMap<>(5);
            params.put(PARAM_OAUTH_RESPONSE_TYPE, PARAM_OAUTH_CODE);
            params.put(PARAM_OAUTH_CLIENT_ID, clientId);
            params.put(PARAM_OAUTH_STATE, state);
            params.put(PARAM_OAUTH_REDIRECT_URI, redirectUrl);
            params.put(PARAM_OAUTH_CODE_CHALLENGE, codeChallenge);
            params.put(PARAM_OAUTH_CODE_CHALLENGE_METHOD, PARAM_OAUTH_CODE_CHALLENGE_METHOD_VALUE);

            String authorizeUrl = rssoExternalUrl + AUTHORIZE_ENDPOINT + "?" + Util.buildParams(params);
            openLinkInBrowser(authorizeUrl);

            // Blocks for at most the timeout. A null result means no matching callback arrived in
            // time.
            Map<String, String> response = blockingQueue.poll(timeout, timeUnit);
            String code = (response != null ? response.get(PARAM_OAUTH_CODE) : null);

            if (code == null) {
                String error = (response != null) ? response.get(PARAM_OAUTH_ERROR) : null;

                // The server queues the error parameter as the server returned it, so that text
                // becomes the exception message.
                if (error != null) {
                    throw new RssoNativeAppException(error);
                }

                throw new RssoNativeAppException("The timeout was reached.");
            }

            AuthStatus authStatus = exchangeCodeForToken(code, redirectUrl, codeVerifier);

            return authStatus;
        }
        catch (RssoNativeAppException e) {
            // rethrow exception from internal methods if it was thrown
            throw e;
        }
        catch (Exception e) {
            // Other failures are wrapped here: interruption, server start I/O, browser errors, and
            // JSONException from a missing or mistyped response field.
            throw new RssoNativeAppException("Could not obtain the token.", e);
        }
        finally {
            // Runs on every path, including timeout and error, so the callback port is always
            // released.
            callbackServer.stop();
        }
    }

    void openLinkInBrowser(String authorizeUrl) throws IOException, URISyntaxException {
        Desktop.getDesktop().browse(new URI(authorizeUrl));
    }

    /**
     * Revoke a given token using RSSO server to make it invalid.
     *
     * @throws RssoNativeAppException if token revocation was unsuccessful.
     */
    public void revoke(String token) throws RssoNativeAppException {
        // Revocation is sent to the internal URL and authenticated with the client's Basic
        // credentials.
        Util.requireNonNullAndNonEmpty(token);

        Map<String, String> headers = new HashMap<>(2);
        headers.put(HEADER_CONTENT_TYPE, FORM_URLENCODED);
        headers.put(HEADER_AUTHORIZATION, BASIC_AUTHORIZATION + " " + authString);

        Map<String, String> params = new HashMap<>(2);
        params.put(PARAM_OAUTH_TOKEN, token);
        params.put(PARAM_OAUTH_TOKEN_TYPE_HINT, PARAM_OAUTH_ACCESS_TOKEN);

        sendRequest(rssoInternalUrl + REVOKE_ENDPOINT, headers, Util.buildParams(params), "Token was not revoked. Response from the RSSO server '%s'.");
    }

    /**
     * Exchanges the authorization code for an access token at the RSSO token endpoint
     * and introspects the token to obtain the user info.
     */
    private AuthStatus exchangeCodeForToken(String code, String redirectUrl, String codeVerifier) throws RssoNativeAppException {

        // Build body
        Map<String, String> params = new HashMap<>(4);
        // redirect_uri must be the same string used in the authorize request. code_verifier must
        // be the one whose challenge was sent there.
        params.put(PARAM_OAUTH_GRANT_TYPE, PARAM_OAUTH_AUTHORIZATION_CODE);
        params.put(PARAM_OAUTH_CODE, code);
        params.put(PARAM_OAUTH_REDIRECT_URI, redirectUrl);
        params.put(PARAM_OAUTH_CODE_VERIFIER, codeVerifier);

        // Make request
        Map<String, String> headers = new HashMap<>(2);
        headers.put(HEADER_CONTENT_TYPE, FORM_URLENCODED);
        headers.put(HEADER_AUTHORIZATION, BASIC_AUTHORIZATION + " " + authString);
        // These headers are reused for the introspect call below.
        JSONObject tokenInfo = new JSONObject(sendRequest(rssoInternalUrl + TOKEN_ENDPOINT, headers, Util.buildParams(params),
                                                          "Could not obtain token. Response from the RSSO server '%s'."));

        String tokenType = tokenInfo.getString(PARAM_OAUTH_TOKEN_TYPE);

        if (tokenType == null) {
            throw new RssoNativeAppException("Token type is not provided.");
        } else if (!tokenType.equals(PARAM_TOKEN_TYPE_BEARER))  {
            throw new RssoNativeAppException(String.format("Token type '%s' is unsupported. The token type must be Bearer.", tokenType));
        }

        // Call introspect
        params = new HashMap<>(2);
        // Introspects the access token just issued, to learn who it belongs to.
        params.put(PARAM_OAUTH_TOKEN, tokenInfo.getString(PARAM_OAUTH_ACCESS_TOKEN));
        params.put(PARAM_OAUTH_TOKEN_TYPE_HINT, PARAM_OAUTH_ACCESS_TOKEN);

        String response = sendRequest(rssoInternalUrl + INTROSPECT_ENDPOINT, headers, Util.buildParams(params),
                                      "Could not obtain user info. Response from the RSSO server '%s'.");
        JSONObject clientInfo = new JSONObject(response);

        // The expiration is read as an int, and the full introspection response is kept as the
        // claims map.
        return new AuthStatusImpl(tokenInfo.getString(PARAM_OAUTH_ACCESS_TOKEN), clientInfo.getString(PARAM_OAUTH_CLAIM_USERNAME),
                                  clientInfo.getInt(PARAM_OAUTH_TOKEN_EXPIRATION), clientInfo.toMap());
    }

    void checkForDesktopSupported() throws RssoNativeAppException {
        // Requires an AWT desktop that supports BROWSE. Headless environments fail here.
        if (!Desktop.isDesktopSupported() || !Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
            throw new RssoNativeAppException("Could not open link in browser");
        }
    }

    /**
     * Sends request and returns response.
     */
    private String sendRequest(String url, Map<String, String> headers, String body, String exceptionMessage) throws RssoNativeAppException {
        try {
            URL rssoServerUrl = new URL(url);
            HttpURLConnection urlConnection = (HttpURLConnection) rssoServerUrl.openConnection();

            urlConnection.setRequestMethod(POST);
            // Redirects are not followed. A 3xx therefore fails the non-200 check below.
            urlConnection.setInstanceFollowRedirects(false);

            // Set headers
            headers.forEach(urlConnection::setRequestProperty);

            // Set body
            urlConnection.setDoOutput(true);

            // A null or blank body sends no payload and no Content-Length.
            if ((body != null) && !body.trim().isEmpty()) {
                urlConnection.setRequestProperty(HEADER_CONTENT_LENGTH, String.valueOf(body.getBytes().length));

                try (OutputStreamWriter osw = new OutputStreamWriter(urlConnection.getOutputStream(), StandardCharsets.UTF_8.name())) {
                    osw.write(body);
                    osw.flush();
                }
            }

            urlConnection.connect();

            if (urlConnection.getResponseCode() != 200) {
                // The status code fills the message's %s. For example, 401 gives "Could not obtain
                // token. Response from the RSSO server '401'."
                String error = String.format(exceptionMessage, urlConnection.getResponseCode());
                // Only a 400 body is read as OAuth error JSON. Its error and description are
                // appended only when both are present.
                if (urlConnection.getResponseCode() == 400) {
                    JSONObject errorMessage = new JSONObject(Util.getStringFromInputStream(urlConnection.getErrorStream()));
                    if (errorMessage.has(PARAM_OAUTH_ERROR) && errorMessage.has(PARAM_OAUTH_ERROR_DESCRIPTION)) {
                        error = String.format(ERROR_PATTERN, error, errorMessage.get(PARAM_OAUTH_ERROR), errorMessage.get(PARAM_OAUTH_ERROR_DESCRIPTION));
                    }                    
                }
                throw new RssoNativeAppException(error);
            }

            return Util.getStringFromInputStream(urlConnection.getInputStream());
        }
        catch (MalformedURLException e) {
            // The offending URL string is included in the message.
            throw new RssoNativeAppException(String.format("Invalid URL was provided '%s'", url), e);
        }
        catch (IOException e) {
            throw new RssoNativeAppException("Could not send request.", e);
        }
    }

    /**
     * A class to construct instance of {@code NativeApp}.
     */
    public static class NativeAppBuilder {

        private String rssoExternalUrl;
        private String rssoInternalUrl;
        private String clientId;
        private String clientSecret;
        /**
         * 0 lets the OS pick a free port.
         */
        private int port = 0;
        /**
         * Default wait for the browser callback is 180 seconds.
         */
        private long timeout = 180;
        private TimeUnit timeUnit = TimeUnit.SECONDS;
        private ResponseMsg responseMsg = new ResponseMsgImpl();

        /**
         * Creator of NativeAppBuilder.
         *
         * @param rssoExternalUrl the URL of the RSSO server that is accessible from the user's network.
         */
        public NativeAppBuilder(String rssoExternalUrl, String clientId, String clientSecret) {
            this.rssoExternalUrl = rssoExternalUrl;
            this.clientId = clientId;
            this.clientSecret = clientSecret;
        }

        /**
         * Set the URL of the RSSO server that is local to RSSO, for example: http://localhost:8080.
         * Optional (will use RSSO external URL).
         */
        public NativeAppBuilder setInternalUrl(String rssoInternalUrl) {
            this.rssoInternalUrl = rssoInternalUrl;
            return this;
        }

        /**
         * Set the port of the call back server.
         * Specify "0" if you do not need to use a specific port; a random port will be allocated.
         * The parameter must be in the range ("0" to "65535" inclusive). The default value is "0".
         */
        public NativeAppBuilder setPort(int port) {
            this.port = port;
            return this;
        }

        /**
         * Set the timeout parameter for getting a response back from RSSO server.
         * <p>The default value is 180 sec.
         *
         * @param timeout additional timeout from obtaining token on RSSO
         */
        public NativeAppBuilder setTimeout(long timeout, TimeUnit timeUnit) {
            this.timeout = timeout;
            this.timeUnit = timeUnit;
            return this;
        }

        /**
         * Set the success and error messages that will be shown to a user in a web browser.
         *
         * @param responseMessages a new {@link ResponseMsgImpl} instance
         */
        public NativeAppBuilder setResponseMessages(ResponseMsg responseMessages) {
            this.responseMsg = responseMessages;
            return this;
        }

        /**
         * Create a new NativeApp instance based on the parameters that have been set.
         *
         * @return a new NativeApp instance
         */
        public NativeApp build() {
            // Validation happens in the NativeApp constructor, so invalid settings surface here. A
            // null time unit or response messages object throws NullPointerException.
            return new NativeApp(rssoExternalUrl, rssoInternalUrl, clientId, clientSecret, port, timeout, timeUnit, responseMsg);
        }
    }
}
