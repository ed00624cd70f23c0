/*
 * Tests the report servlets, which redirect a signed-in user to the reporting server with a login
 * token, or answer with an error page carrying a code. withSettings puts the four arsystem
 * reporting properties into the shared Configuration and removes them again in a finally block, so
 * each test starts without them. redirectsDemo parses the Location header and asks the in-memory
 * reporting server which user the token was issued to. The last test serves a tenant from its own
 * virtual host and its own properties file.
 */
package com.prilevel.arsys.webapp;

import static com.prilevel.arsys.webapp.WebAppServer.*;
import static org.junit.jupiter.api.Assertions.*;

import com.prilevel.arsys.config.Configuration;
import com.zaldetra.arsys.api.memserver.MemServers;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/** The report servlets: a signed-in user goes to the reporting server; missing settings give coded error pages. */
class ReportServletsTest {

    private static final String URL = "http://localhost/reporting/";

    /** Runs the checks for a signed-in user with the reporting settings given (url, admin password), removed afterwards. */
    private static void withSettings(String url, String password, Check check) throws Exception {
        // Redirects are not followed, so the 302 and its Location header reach the assertions.
        HttpClient signedIn = noRedirects(demo());
        Configuration cfg = Configuration.getInstance();
        // Map.of rejects null keys and values, so both url and password must be non-null.
        cfg.setProperty(Map.of("arsystem.reportingURL", url, "arsystem.radminuser", "radmin", "arsystem.radminpass",
                password, "arsystem.rtenantid", "demo"));
        try {
            check.run(signedIn);
        } finally {
            // Runs even when a check fails, so a failing test leaves no reporting settings behind
            // for later tests.
            for (String name : new String[] { "reportingURL", "radminuser", "radminpass", "rtenantid" }) {
                cfg.deleteProperty("arsystem." + name);
            }
        }
    }

    private interface Check {
        void run(HttpClient signedIn) throws Exception;
    }

    /** The redirect's login token was issued to Demo@demo, and the URL goes on as given. */
    private static void redirectsDemo(HttpResponse<String> r, String rest) {
        assertEquals(302, r.statusCode(), r.body());
        // Group 1 is the token up to the first ampersand and group 2 is everything after it, which
        // the caller compares whole.
        Matcher m = Pattern.compile(Pattern.quote(URL) + "logon\\.i4\\?LoginWebserviceId=([^&]+)(.*)")
                .matcher(r.headers().firstValue("Location").orElse(""));
        assertTrue(m.matches(), r.headers().toString());
        assertEquals("Demo@demo", MemServers.reporting(URL).userOfToken(m.group(1)));
        assertEquals(rest, m.group(2));
    }

    @Test
    void signedInUserIsRedirectedWithAToken() throws Exception {
        withSettings("http://localhost/reporting", "radmin", signedIn -> {
            // dashUUID d%201 comes back decoded and re-encoded as d+1 under both parameter names,
            // and the extra x=y is kept.
            redirectsDemo(get(signedIn, "/servlet/ReportShareServlet?arhost=localhost&dashUUID=d%201&x=y"),
                    "&entry=VIEWONEDASHBOARD&dashUUID=d+1&dashboardUUID=d+1&x=y");
            // A bare flag parameter comes out as flag= after re-encoding.
            redirectsDemo(get(signedIn, "/servlet/ReportShareServlet?arhost=localhost&reportUUID=r1&flag"),
                    "&entry=VIEWREPORT&reportUUID=r1&flag=");
            redirectsDemo(get(signedIn, "/servlet/YellowFinReportServlet?S=localhost"), "&app=midtier");
            redirectsDemo(get(signedIn, "/servlet/YellowFinReportServlet?S=localhost&R=CMDB%20Dashboard&O=2"),
                    "&clientOrg=Demo+Org&dashboard=CMDB+Dashboard");
        });
    }

    @Test
    void missingSettingsGiveCodedErrorPages() throws Exception {
        // With a wrong admin password both servlets answer 9430; a missing arhost answers 9433;
        // after reportingURL is removed both answer 9432.
        withSettings(URL, "wrong", s -> {
            assertTrue(get(s, "/servlet/ReportShareServlet?arhost=localhost").body().contains("<h4>ARERR [9430]"));
            assertTrue(get(s, "/servlet/YellowFinReportServlet?S=localhost").body().contains("<h4>ARERR [9430]"));
            assertTrue(get(s, "/servlet/ReportShareServlet").body().contains("<h4>ARERR [9433]"));
            Configuration.getInstance().deleteProperty("arsystem.reportingURL");
            assertTrue(get(s, "/servlet/ReportShareServlet?arhost=localhost").body().contains("<h4>ARERR [9432]"));
            assertTrue(get(s, "/servlet/YellowFinReportServlet?S=localhost").body().contains("<h4>ARERR [9432]"));
        });
        // Anonymous requests get 401 from both servlets, but the AppList.html page still answers
        // with a script that carries ARERR 9201 in Msg.
        assertEquals(401, get(client(), "/servlet/YellowFinReportServlet?S=localhost").statusCode());
        assertEquals(401, get(client(), "/servlet/ReportShareServlet?arhost=localhost").statusCode());
        String page = get(client(), "/servlet/ReportShareServlet/AppList.html").body();
        assertTrue(page.matches("<html><head><script>var Msg=\".*ARERR \\[9201\\][^\"]*\";</script>.*\\s*"), page);
    }

    @Test
    void aTenantsVirtualHostIsServedWithItsSettings() throws Exception {
        Configuration cfg = Configuration.getInstance();
        Files.createDirectories(CONFIG_DIR.resolve("tenants"));
        // The tenant's own properties list acme.example.com and localhost as its hosts, and hold
        // the full reporting settings.
        Files.writeString(CONFIG_DIR.resolve("tenants/config_acme.properties"), "arsystem.virtualhost=acme.example.com,localhost\n"
                + "arsystem.arservers_list=,localhost\narsystem.reportingURL=" + URL + "\narsystem.radminuser=radmin\n"
                + "arsystem.radminpass=radmin\narsystem.rtenantid=demo\n");
        cfg.setProperty("arsystem.tenants_list", ",acme");
        cfg.loadSingleTenant("acme", false);
        try {
            String acme = start().replace("127.0.0.1", "localhost");
            HttpClient signedIn = noRedirects(client());
            // Login and report request both go to the tenant address, so the session and the
            // reporting settings come from acme.
            signedIn.send(HttpRequest.newBuilder(URI.create(acme + "/rest/auth/login")).header("Content-Type", "application/json")
                    .POST(HttpRequest.BodyPublishers.ofString("{\"userName\":\"Demo\",\"password\":\"demo\"}")).build(),
                    HttpResponse.BodyHandlers.ofString());
            redirectsDemo(signedIn.send(HttpRequest.newBuilder(URI.create(acme + "/servlet/ReportShareServlet?arhost=localhost&reportUUID=r1"))
                    .build(), HttpResponse.BodyHandlers.ofString()), "&entry=VIEWREPORT&reportUUID=r1");
            // The main server has no reportingURL, so the tenant's settings must not reach it and
            // it still answers 9432.
            assertTrue(get(demo(), "/servlet/ReportShareServlet?arhost=localhost").body().contains("<h4>ARERR [9432]"));
        } finally {
            // Removes the tenant in finally so later tests see only the main configuration.
            cfg.deleteTenant("acme");
        }
    }
}
