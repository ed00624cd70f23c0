/*
 * Exercises the REST authentication paths of the running web application over HTTP. It covers the
 * JWT login that returns a token, and the JWT logout that takes that token from a header or a
 * cookie. It also checks that session-based REST calls need both a session and a server-side flag,
 * and that the session timeout comes from configuration. Every request goes through WebAppServer,
 * whose start() boots the shared Jetty instance on first use. Tests that change server info or
 * configuration put it back in a finally block, so later tests see the defaults.
 */
package com.prilevel.arsys.webapp;

import static com.prilevel.arsys.webapp.WebAppServer.*;
import static org.junit.jupiter.api.Assertions.*;

import com.prilevel.arsys.config.Configuration;
import com.zaldetra.arsys.api.Value;
import com.zaldetra.arsys.api.memserver.MemServers;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.eclipse.jetty.server.session.SessionHandler;
import org.junit.jupiter.api.Test;

/** The REST filters of web.xml and the JWT login and logout. */
class RestAuthTest {

    /**
     * Posts an empty body to the JWT logout URL and adds the one header only when header is
     * non-null, so the same helper covers token-in-header, token-in-cookie and no-credentials
     * cases.
     */
    private static HttpResponse<String> jwtLogout(String header, String value) throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(start() + "/rest/jwt/logout"))
                .POST(HttpRequest.BodyPublishers.noBody());
        if (header != null) {
            request.header(header, value);
        }
        return client().send(request.build(), HttpResponse.BodyHandlers.ofString());
    }

    @Test
    void jwtLoginGivesATokenThatJwtCallsNeed() throws Exception {
        HttpResponse<String> login = post(client(), "/rest/jwt/login", "username", "Demo", "password", "demo");
        assertEquals(200, login.statusCode());
        String token = login.body();
        // A JWT has three dot-separated parts; the token text is the failure message, so a
        // malformed token shows up in the report.
        assertEquals(3, token.split("\\.").length, token);
        assertEquals(401, post(client(), "/rest/jwt/login", "username", "Demo", "password", "wrong").statusCode());

        // The same token is sent twice, first as an Authorization header and then as a cookie, and
        // the test expects 204 both times.
        assertEquals(204, jwtLogout("Authorization", "AR-JWT " + token).statusCode());
        assertEquals(204, jwtLogout("Cookie", "AR-JWT=" + token).statusCode());
        HttpResponse<String> none = jwtLogout(null, null);
        assertEquals(401, none.statusCode());
        assertEquals("Unauthorized Request.", none.body());
        // A value with three dot parts that is not a valid token gives 400 with a parse message,
        // unlike the 401 for no credentials at all.
        HttpResponse<String> junk = jwtLogout("Authorization", "AR-JWT not.a.token");
        assertEquals(400, junk.statusCode());
        assertEquals("Not able to parse Authorization Header parameter.", junk.body());
    }

    @Test
    void sessionCallsNeedTheRestFlagAndASession() throws Exception {
        assertEquals(401, get(client(), "/rest/auth/keepalive").statusCode());
        assertEquals(401, get(client(), "/rest/v1.0/form/localhost/Sample:Ticket").statusCode());
        // Server info 643 is set to F only for this block; with it, both a logged-on session and
        // the REST login itself get 404. The finally block restores T so other tests still reach
        // the REST services.
        MemServers.get("localhost").info().put(643, new Value("F"));
        try {
            assertEquals(404, get(demo(), "/rest/auth/keepalive").statusCode());
            assertEquals(404, post(client(), "/rest/auth/login").statusCode());
        } finally {
            MemServers.get("localhost").info().put(643, new Value("T"));
        }
    }

    @Test
    void aRestSessionTimesOutAfterTheConfiguredMinutes() throws Exception {
        start();
        // The 45-minute timeout only has to hold while restDemo creates the session, so it is put
        // back to 90 right after, the value StartupAndCacheTest expects.
        Configuration.getInstance().setProperty("arsystem.session_timeout", "45");
        HttpClient client;
        try {
            client = restDemo("en-US");
        } finally {
            Configuration.getInstance().setProperty("arsystem.session_timeout", "90");
        }
        SessionHandler sessions = context().getSessionHandler();
        // The Jetty session is looked up from the client's JSESSIONID cookie through the id
        // manager's getId. Its max inactive interval is in seconds, so 45 minutes is 2700.
        assertEquals(45 * 60, sessions.getSession(sessions.getSessionIdManager().getId(sessionId(client))).getMaxInactiveInterval());
    }
}
