/* Stand-in for the reporting server's web service client (not available here), over the in-memory reporting servers. */
package com.zaldetra.inapp.reporting.tools.srwsclient;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.zaldetra.arsys.api.memserver.MemReporting;
import com.zaldetra.arsys.api.memserver.MemServers;
import com.zaldetra.inapp.reporting.tools.srwsclient.stubs.AdministrationClientOrg;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Calls the web service of the reporting server at a URL (MemServers.reporting) as one of its administrators.
 * Login URLs are the server URL plus logon.i4 with a token it issues for the user.
 */
public class SmartReportingWSClient {

    private final MemReporting server;
    private final String url;
    private final String adminUser;
    private final String adminPassword;

    public SmartReportingWSClient(String reportingUrl, String adminUser, String adminPassword, Boolean ssl)
            throws SmartReportingWSClientException {
        server = MemServers.reporting(reportingUrl);
        if (server == null) {
            throw new SmartReportingWSClientException("Cannot connect to the reporting web service at " + reportingUrl);
        }
        this.url = reportingUrl.endsWith("/") ? reportingUrl : reportingUrl + "/";
        this.adminUser = adminUser;
        this.adminPassword = adminPassword;
    }

    public boolean isValidAdminUser(String user, String password) {
        return server.isAdmin(user, password);
    }

    public boolean isCustomerOnboarded(String customer) throws SmartReportingWSClientException {
        authenticate();
        return server.isCustomer(customer);
    }

    public List<AdministrationClientOrg> getClientOrgsForUser(String user) throws SmartReportingWSClientException {
        authenticate();
        List<AdministrationClientOrg> orgs = new ArrayList<>();
        List<String> names = server.clientOrgs(user);
        if (names != null) {
            names.forEach(n -> orgs.add(new AdministrationClientOrg(n)));
        }
        return orgs;
    }

    public String getDashboardUrl(String user, String clientOrgName, String dashboardName)
            throws SmartReportingWSClientException {
        String token = getUserToken(user, null);
        if (!server.clientOrgs(user).contains(clientOrgName)) {
            throw new SmartReportingWSClientException("User " + user + " has no access to " + clientOrgName);
        }
        return url + "logon.i4?LoginWebserviceId=" + token + "&clientOrg=" + URLEncoder.encode(clientOrgName, UTF_8)
                + "&dashboard=" + URLEncoder.encode(dashboardName, UTF_8);
    }

    public String getCrosslaunchUrl(String user, String app) throws SmartReportingWSClientException {
        return url + "logon.i4?LoginWebserviceId=" + getUserToken(user, null) + "&app=" + URLEncoder.encode(app, UTF_8);
    }

    /** A new login token for a user the reporting server knows. */
    public String getUserToken(String user, String unused) throws SmartReportingWSClientException {
        authenticate();
        if (server.clientOrgs(user) == null) {
            throw new SmartReportingWSClientException("User not found: " + user);
        }
        return server.issueToken(user);
    }

    private void authenticate() throws SmartReportingWSClientException {
        if (!server.isAdmin(adminUser, adminPassword)) {
            throw new SmartReportingWSClientException("Web service login failed for " + adminUser);
        }
    }
}
