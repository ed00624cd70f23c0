/*
 * Tests the REST session login with its keep-alive and logout. It then checks that deploying a
 * package on the in-memory server makes the web application drop its cached form, field and
 * active-link data for that server alone. login() posts JSON credentials and parses the JSON
 * reply. changed() probes three REST metadata calls for markers that only the newer definitions
 * carry. The package test stages changed definitions on two servers, deploys on localhost only and
 * waits for its sync time to move, then expects new data on localhost and the old cached data on
 * legacy.
 */
package com.prilevel.arsys.webapp;

import static com.prilevel.arsys.webapp.WebAppServer.*;
import static org.junit.jupiter.api.Assertions.*;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.prilevel.arsys.config.Configuration;
import com.prilevel.arsys.share.ServerSyncTimesManager;
import com.zaldetra.arsys.api.ActiveLink;
import com.zaldetra.arsys.api.DataType;
import com.zaldetra.arsys.api.DisplayInstanceMap;
import com.zaldetra.arsys.api.DisplayPropertyMap;
import com.zaldetra.arsys.api.memserver.MemServer;
import com.zaldetra.arsys.api.memserver.MemServers;

import java.net.http.HttpClient;
import java.net.http.HttpResponse;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The REST session login, keep-alive and logout, and the cache flush of a package deployed on the server. */
class RestLoginAndPackageTest {

    /**
     * Checks the status, with the body as the failure message, then parses the body as JSON even
     * for a failed login, since that reply also carries a status field.
     */
    private static JsonNode login(HttpClient client, String user, String password, int status) throws Exception {
        HttpResponse<String> r = postJson(client, "/rest/auth/login",
                "{\"userName\":\"" + user + "\",\"password\":\"" + password + "\"}");
        assertEquals(status, r.statusCode(), r.body());
        return new ObjectMapper().readTree(r.body());
    }

    @Test
    void sessionLoginKeepAliveAndLogout() throws Exception {
        HttpClient client = client();
        get(client, "/shared/config/config.jsp");
        String before = sessionId(client);
        JsonNode result = login(client, "Demo", "demo", 200);
        // The session id must differ after login, so the session opened by the config page is not
        // reused once the user is signed in.
        assertNotEquals(before, sessionId(client));
        assertTrue(result.get("status").asBoolean());
        assertEquals("localhost", result.get("homeServer").asText());
        assertEquals("Authentication Successful", result.get("info").get("message").asText());
        assertEquals(200, get(client, "/rest/auth/keepalive").statusCode());
        // The report share servlet, called with this REST session, is expected to answer with a
        // page whose heading starts with ARERR [943.
        String page = get(client, "/servlet/ReportShareServlet?arhost=localhost").body();
        assertTrue(page.contains("<h4>ARERR [943"), page);
        assertEquals(200, post(client, "/rest/auth/logout").statusCode());
        assertEquals(401, get(client, "/rest/auth/keepalive").statusCode());

        // A fresh client with a wrong password gets 401 and a JSON body whose status is false.
        assertFalse(login(client(), "Demo", "wrong", 401).get("status").asBoolean());
    }

    /** Whether the form, field-tree and active-link calls on the form Flush show its field 8 and its active link's order 2. */
    private static List<Boolean> changed(HttpClient client, String server) throws Exception {
        // Each probe looks for a marker that exists only after the staged change: field 8 in the
        // form and fields calls, execution order 2 in the active-link call. The result holds three
        // booleans in that order.
        String path = "/" + server + "/Flush";
        return List.of(get(client, "/rest/v1.0/form" + path).body().contains("\"id\":8"),
                get(client, "/rest/v1.0/fields" + path).body().contains("\"id\":8"),
                get(client, "/rest/v1.0/activelink" + path).body().contains("\"executionOrder\":2"));
    }

    private static ActiveLink activeLink(int order) {
        // Only the execution order varies between calls, which is what changed() looks for in the
        // active-link reply.
        return new ActiveLink("Flush:Open", List.of("Flush"), order, true, 1, 0, 0, 0, null, List.of(), List.of());
    }

    @Test
    void aDeployedPackageFlushesTheServersCache() throws Exception {
        HttpClient demo = restDemo("en-US");
        Configuration cfg = Configuration.getInstance();
        // Only localhost gets a sync interval. Legacy is added to the server list with port 0 and
        // the localhost password, and gets no interval; the test expects its cached data to
        // survive the deploy.
        cfg.setProperty("arsystem.arservers.localhost.sync_cache_interval", "60");
        cfg.setProperty("arsystem.arservers_list", "localhost,legacy");
        cfg.setProperty("arsystem.arservers.legacy.port", "0");
        cfg.setProperty("arsystem.arservers.legacy.password", cfg.getProperty("arsystem.arservers.localhost.password"));
        try {
            for (String server : List.of("localhost", "legacy")) {
                MemServer mem = MemServers.get(server);
                mem.addForm("Flush").addView(1, "Default", "", true).addActiveLink("Flush:Open");
                mem.addActiveLink(activeLink(1));
                // Fetching before the change fills the caches with the old definitions, so a later
                // true can only come from a reload.
                assertEquals(List.of(false, false, false), changed(demo, server));
                DisplayInstanceMap inView = new DisplayInstanceMap();
                inView.put(1, new DisplayPropertyMap());
                mem.form("Flush").addField(8, "Summary", DataType.CHAR, 2, null, inView);
                mem.addActiveLink(activeLink(2));
            }
            long before = ServerSyncTimesManager.getInstance().getServerSyncTimes("localhost");
            MemServers.get("localhost").deployPackage("Sample Package", "1.0", "Full");
            // The flush happens after the deploy returns, so the sync time is polled up to 100
            // times at 100 ms, about ten seconds, before the assertion below.
            for (int i = 0; i < 100 && ServerSyncTimesManager.getInstance().getServerSyncTimes("localhost") == before; i++) {
                Thread.sleep(100);
            }
            assertNotEquals(before, ServerSyncTimesManager.getInstance().getServerSyncTimes("localhost"));
            assertEquals(List.of(true, true, true), changed(demo, "localhost"));
            assertEquals(List.of(false, false, false), changed(demo, "legacy"));
        } finally {
            // Restores the one-server list and deletes the three added keys, so later tests see
            // only localhost.
            cfg.setProperty("arsystem.arservers_list", "localhost");
            for (String name : new String[] { "localhost.sync_cache_interval", "legacy.port", "legacy.password" }) {
                cfg.deleteProperty("arsystem.arservers." + name);
            }
        }
    }
}
