package com.prilevel.arsys.webapp;

import static com.prilevel.arsys.webapp.WebAppServer.*;
import static org.junit.jupiter.api.Assertions.*;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.prilevel.arsys.config.Configuration;
import com.prilevel.arsys.share.ServerSyncTimesManager;
import com.zaldetra.arsys.api.memserver.MemServers;

import java.net.http.HttpClient;
import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;

/** The REST session login, keep-alive and logout, and the cache flush of a package deployed on the server. */
class RestLoginAndPackageTest {

    private static JsonNode login(HttpClient client, String user, String password, int status) throws Exception {
        HttpResponse<String> r = postJson(client, "/rest/auth/login",
                "{\"userName\":\"" + user + "\",\"password\":\"" + password + "\"}");
        assertEquals(status, r.statusCode(), r.body());
        return new ObjectMapper().readTree(r.body());
    }

    @Test
    void sessionLoginKeepAliveAndLogout() throws Exception {
        HttpClient client = client();
        JsonNode result = login(client, "Demo", "demo", 200);
        assertTrue(result.get("status").asBoolean());
        assertEquals("localhost", result.get("homeServer").asText());
        assertEquals("Authentication Successful", result.get("info").get("message").asText());
        assertEquals(200, get(client, "/rest/auth/keepalive").statusCode());
        String page = get(client, "/servlet/ReportShareServlet?arhost=localhost").body();
        assertTrue(page.contains("<h4>ARERR [943"), page);
        assertEquals(200, post(client, "/rest/auth/logout").statusCode());
        assertEquals(401, get(client, "/rest/auth/keepalive").statusCode());

        assertFalse(login(client(), "Demo", "wrong", 401).get("status").asBoolean());
    }

    @Test
    void aDeployedPackageFlushesTheServersCache() throws Exception {
        start();
        Configuration.getInstance().setProperty("arsystem.arservers.localhost.sync_cache_interval", "60");
        try {
            long before = ServerSyncTimesManager.getInstance().getServerSyncTimes("localhost");
            MemServers.get("localhost").deployPackage("Sample Package", "1.0", "Full");
            for (int i = 0; i < 100 && ServerSyncTimesManager.getInstance().getServerSyncTimes("localhost") == before; i++) {
                Thread.sleep(100);
            }
            assertNotEquals(before, ServerSyncTimesManager.getInstance().getServerSyncTimes("localhost"));
        } finally {
            Configuration.getInstance().deleteProperty("arsystem.arservers.localhost.sync_cache_interval");
        }
    }
}
