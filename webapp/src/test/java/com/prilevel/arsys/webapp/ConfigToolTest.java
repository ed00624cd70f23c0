/*
 * Drives the configuration servlet over HTTP the way a browser would, with one test per group of
 * actions. Each test checks two things: the view the action lands on, and what the action stored
 * in the properties files, the central configuration or the Configuration singleton. Clients,
 * posts and file reads come from the statically imported WebAppServer helpers, and config(...) and
 * ccs(...) read stored results back after each action. Several tests change shared settings such
 * as the password, the server list, tenants and CCS settings. changePassword and generalSettings
 * put their values back at the end so that later tests start from the same settings.
 */
package com.prilevel.arsys.webapp;

import static com.prilevel.arsys.webapp.WebAppServer.*;
import static org.junit.jupiter.api.Assertions.*;

import static com.prilevel.arsys.config.CCSConfigurationService.CCS_MIDTIER_COMPONENT_TYPE;

import com.prilevel.arsys.config.Configuration;
import com.prilevel.arsys.support.PwdUtility;
import com.zaldetra.arsys.api.ARServerUser;
import com.zaldetra.arsys.util.ARUtilEgcp;
import com.zaldetra.arsys.util.CentralConfigFactory;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.Test;

/** The configuration tool (ConfigServlet and its views) through web.xml, one test per group of actions. */
class ConfigToolTest {

    /** The response is the page named, showing the text. */
    private static void shows(HttpResponse<String> page, String name, String text) {
        // Actions post to /servlet/ConfigServlet, so a path ending in the view's name means the
        // client ended on the view's own URI. The full URI is the failure message.
        assertTrue(page.uri().getPath().endsWith("/shared/config/" + name), page.uri().toString());
        // The whole body is the failure message, so a failed match prints the page that was
        // actually shown.
        assertTrue(page.body().contains(text), page.body());
    }

    /** The settings of a mid-tier component (type name + suffix) in the server's central configuration. */
    private static Map<String, String> ccs(String component) throws Exception {
        // Each returned row is a name/value pair: s[0] is the setting name and s[1] its value. A
        // repeated name keeps its last value.
        Map<String, String> settings = new HashMap<>();
        // The component is the mid-tier type name plus a suffix: ".acme" for a tenant and "-c1"
        // for a cluster id in the tests below. The settings are read as the mid-tier service user
        // on localhost.
        for (String[] s : CentralConfigFactory.newInstance(new ARServerUser("MidTier Service", "midtier", null, "localhost", 0))
                .newArrayCentralConfig().getConfigSettingsAsList(CCS_MIDTIER_COMPONENT_TYPE + component, CCS_MIDTIER_COMPONENT_TYPE, null)) {
            settings.put(s[0], s[1]);
        }
        return settings;
    }

    @Test
    void logonChecksTheUserAndEachActionTheToken() throws Exception {
        HttpClient client = client();
        // A good logon lands on the general settings page, and the same client is used for the
        // checks that follow.
        shows(logon(client, "Demo", "demo"), "config_general.jsp", "General Settings");
        // Even for a logged-on client, a token that is not the session's is refused with 400
        // before any action runs.
        assertEquals(400, post(client, "/servlet/ConfigServlet", "action", "General", "cfgStok", "forged").statusCode());
        // A post from the logged-on client with no action and no token still gets 200.
        assertEquals(200, post(client, "/servlet/ConfigServlet", "session_timeout", "5").statusCode());

        // Three failed logons: a wrong password, an empty password and an empty user name. Each
        // uses a fresh client.
        for (String[] bad : new String[][] { { "Demo", "wrong" }, { "Demo", "" }, { "", "demo" } }) {
            HttpClient other = client();
            shows(logon(other, bad[0], bad[1]), "config.jsp", "Logon failed.");
            // After a failed logon the same client's next action gets the authentication-failed
            // page, so the failed attempt leaves no usable session.
            shows(action(other, "General", "session_timeout", "5"), "config_auth_failed.jsp", "Authentication failed");
        }
        // A fresh client posting action=logon without credentials is refused the same way.
        shows(post(client(), "/servlet/ConfigServlet", "action", "logon"), "config_auth_failed.jsp", "Authentication failed");
        // Requesting a view directly without logging on is also refused.
        shows(get(client(), "/shared/config/config_tenant.jsp"), "config_auth_failed.jsp", "Authentication failed");
    }

    @Test
    void changePassword() throws Exception {
        HttpClient client = demo();
        shows(action(client, "change_password", "oldpass", "wrong", "newpass", "secret1"), "config_password.jsp",
                "The current password is wrong.");
        // The old password still logs on after the refused change, so the refused change stored
        // nothing.
        assertTrue(Configuration.getInstance().login("arsystem"));
        shows(action(client, "change_password", "oldpass", "arsystem", "newpass", "secret1"), "config_password.jsp",
                "Successfully modified the password.");
        // The stored value is not the plain password; GCPUtil turns it back into "secret1".
        assertEquals("secret1", new ARUtilEgcp().GCPUtil(config("config.properties").getProperty("arsystem.password")));
        // Puts the password back so that later logons with "arsystem" still work.
        action(client, "change_password", "oldpass", "secret1", "newpass", "arsystem");
    }

    @Test
    void generalSettings() throws Exception {
        // The inputs test several rules at once: " 45 " needs trimming, "LOCALHOST,nowhere" mixes
        // a known server with an unknown one, "NONE" stands for no home page server, and "on" is a
        // ticked checkbox.
        HttpResponse<String> page = action(demo(), "General", "session_timeout", " 45 ", "licenserelease_timeout", "20",
                "preference_servers_list", "LOCALHOST,nowhere", "homepage_server", "NONE", "objectlist", "on");
        // The unknown preference server is reported, yet the other fields are still saved, as the
        // following asserts show.
        shows(page, "config_general.jsp", "Preference Server(s):nowhere not present in the list of configured AR Servers.");
        Properties cfg = config("config.properties");
        assertEquals("45", cfg.getProperty("arsystem.session_timeout"));
        // The submitted 20 is not stored; the value is 60, the same value the last line posts
        // back.
        assertEquals("60", cfg.getProperty("arsystem.licenserelease_timeout"));
        // "LOCALHOST" is stored lower-cased, and "nowhere" is dropped from the list.
        assertEquals("localhost", cfg.getProperty("arsystem.preference_servers_list"));
        assertEquals("", cfg.getProperty("arsystem.homepage_server"));
        assertEquals("true", cfg.getProperty("arsystem.objectlist"));
        // enableSkins was not in the form, so it is stored as false.
        assertEquals("false", cfg.getProperty("arsystem.enableSkins"));
        // Restores the general settings with a new logged-on client.
        action(demo(), "General", "session_timeout", "90", "licenserelease_timeout", "60", "preference_servers_list", "");
    }

    @Test
    void serverListKeepsServersInUse() throws Exception {
        // Adds a second server, "spare", directly through the Configuration singleton rather than
        // through the tool.
        Configuration.getInstance().setProperty("arsystem.arservers_list", "localhost,spare");
        Configuration.getInstance().setProperty("arsystem.arservers.spare.port", "2020");
        HttpClient client = demo();
        shows(action(client, "arslist", "op_type", "Edit", "serverCheckbox", "spare"), "config_edit_arservers.jsp",
                "AR Server spare");
        // Both servers are selected for deletion, yet localhost stays listed, marked
        // "(Authentication)".
        shows(action(client, "arslist", "op_type", "Delete", "serverCheckbox", "localhost", "serverCheckbox", "spare"),
                "config_arslist.jsp", "localhost(Authentication)");
        Properties cfg = config("config.properties");
        assertEquals("localhost", cfg.getProperty("arsystem.arservers_list"));
        // spare is removed from the list, and its port setting is removed with it.
        assertNull(cfg.getProperty("arsystem.arservers.spare.port"));
    }

    @Test
    void addEditAndDeleteServer() throws Exception {
        HttpClient client = demo();
        // A wrong password is reported on the server list page, naming the server.
        shows(action(client, "add_server", "servername", "legacy", "port", "2020", "password", "wrong"), "config_arslist.jsp",
                "ARServer (legacy)");
        shows(action(client, "add_server", "servername", "legacy", "port", "2020", "password", "midtier"), "config_arslist.jsp",
                "Successfully saved AR Server legacy.");
        // The new server is appended to the end of the list.
        assertEquals("localhost,legacy", config("config.properties").getProperty("arsystem.arservers_list"));
        assertEquals("midtier", Configuration.getInstance().getARServerPassword("legacy"));
        shows(action(client, "arslist", "op_type", "Edit", "serverCheckbox", "legacy"), "config_edit_arservers.jsp",
                "name=\"port\" value=\"2020\"");
        // The asterisks are the masked password shown by the form; posting them back keeps the
        // stored password, as the next assert checks.
        action(client, "edit_server", "servername", "legacy", "port", "2021", "password", "*********");
        assertEquals(2021, Configuration.getInstance().getServerInformation("legacy").getPort());
        assertEquals("midtier", Configuration.getInstance().getARServerPassword("legacy"));
        // Deleting legacy returns the list to localhost alone.
        action(client, "arslist", "op_type", "Delete", "serverCheckbox", "legacy");
        assertEquals("localhost", config("config.properties").getProperty("arsystem.arservers_list"));
    }

    @Test
    void taskList() throws Exception {
        HttpClient client = demo();
        // An unknown server is reported as "ARERR:" followed by the server name.
        shows(action(client, "add_task", "servername", "nowhere", "taskname", "T"), "config_tasklist.jsp", "ARERR:nowhere");
        // The task name " Open " carries spaces, which the table below shows trimmed.
        action(client, "add_task", "servername", "Localhost", "taskname", " Open ", "viewname", "Default", "taskalias", "o",
                "viewalias", "d");
        // The table keeps the server name as typed ("Localhost") and shows the task added before.
        shows(action(client, "add_task", "servername", "Localhost", "taskname", "Close"), "config_tasklist.jsp",
                "<td>Localhost</td><td>Open</td><td>Default</td><td>o</td><td>d</td>");
        // Each task is stored as task;view;task alias;view alias, and tasks are joined by commas.
        // Missing fields stay empty, so "Close" becomes "Close;;;".
        assertEquals("Open;Default;o;d,Close;;;", config("config.properties").getProperty("arsystem.wireless.Localhost"));
    }

    @Test
    void tenants() throws Exception {
        HttpClient client = demo();
        String boundary = "b0undary";
        StringBuilder body = new StringBuilder();
        // The token comes from token(client) because this multipart body is built by hand.
        String[] form = { "cfgStok", token(client), "tenantname", "Acme", "virtualip", "acme.example.com",
            "arsystem.baseUrl", "http://acme.example.com/", "ccsServer", "localhost", "addccsToList", "on",
            "cfgFileLocation", "acme.properties", "reportingURL", "", "radminuser", "", "radminpass", "", "rtenantid", "" };
        // Each pair of names and values in form becomes one part of the body, framed by the
        // boundary.
        for (int i = 0; i < form.length; i += 2) {
            body.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"").append(form[i])
                    .append("\"\r\n\r\n").append(form[i + 1]).append("\r\n");
        }
        // The last part is the uploaded configuration file, with one setting. The closing boundary
        // ends with "--".
        body.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"cfgFile\"; filename=\"acme.properties\"")
                .append("\r\nContent-Type: text/plain\r\n\r\narsystem.session_timeout=30\r\n--").append(boundary).append("--\r\n");
        // The action goes in the query string because the body is multipart.
        HttpResponse<String> page = client.send(HttpRequest.newBuilder(URI.create(start() + "/servlet/ConfigServlet?action=add_tenant"))
                .header("Content-Type", "multipart/form-data; boundary=" + boundary)
                .POST(HttpRequest.BodyPublishers.ofString(body.toString())).build(), HttpResponse.BodyHandlers.ofString());
        shows(page, "config_tenant.jsp", "acme");
        // The tenant file is named with the lower-cased tenant name, and the uploaded file's
        // setting is in it.
        Properties tenant = config("tenants/config_acme.properties");
        assertEquals("30", tenant.getProperty("arsystem.session_timeout"));
        assertEquals(",localhost", tenant.getProperty("arsystem.arservers_list"));
        assertEquals(",acme", config("config.properties").getProperty("arsystem.tenants_list"));
        // The tenant's CCS component, ".acme", stores the virtual IP under arsystem.virtualhost.
        assertEquals("acme.example.com", ccs(".acme").get("arsystem.virtualhost"));

        // "ACME" finds the same tenant, and the change goes to both the tenant file and CCS.
        shows(action(client, "edit_tenant", "op_type", "edit_tenant", "tenantname", "ACME", "arsystem.session_timeout", "45"),
                "config_edit_tenants.jsp", "Successfully saved tenant properties.");
        assertEquals("45", config("tenants/config_acme.properties").getProperty("arsystem.session_timeout"));
        assertEquals("45", ccs(".acme").get("arsystem.session_timeout"));
        shows(action(client, "edit_tenant", "op_type", "edit_tenant", "tenantname", "acme", "arsystem.reportingURL",
                "http://localhost/reporting/", "arsystem.radminuser", "radmin", "arsystem.radminpass", "radmin",
                "arsystem.rtenantid", "demo"), "config_edit_tenants.jsp", "Successfully saved tenant properties.");
        String stored = config("tenants/config_acme.properties").getProperty("arsystem.radminpass");
        // Posting back the already stored radminpass leaves it unchanged, so the tool does not
        // encrypt it a second time.
        shows(action(client, "edit_tenant", "op_type", "edit_tenant", "tenantname", "acme", "arsystem.radminpass", stored),
                "config_edit_tenants.jsp", "Successfully saved tenant properties.");
        assertEquals(stored, config("tenants/config_acme.properties").getProperty("arsystem.radminpass"));
        // localhost cannot be removed from the tenant because it is the tenant's primary server.
        shows(action(client, "edit_tenant", "op_type", "delete_tenant_servers", "tenantname", "Acme", "delServers", "localhost"),
                "config_edit_tenants.jsp", "being used as Primary Server");
        // The global list also refuses to delete a server while a tenant uses it.
        shows(action(client, "arslist", "op_type", "Delete", "serverCheckbox", "localhost"), "config_arslist.jsp",
                "ARERR: Selected server cannot be deleted as it is mapped to a tenant");

        // Deleting the tenant empties the tenant list, removes the tenant's file and drops its
        // Configuration instance.
        shows(action(client, "tenant", "op_type", "Delete", "tenantCheckbox", "acme"), "config_tenant.jsp", "Tenants");
        assertEquals("", config("config.properties").getProperty("arsystem.tenants_list"));
        assertFalse(Files.exists(CONFIG_DIR.resolve("tenants/config_acme.properties")));
        assertNull(Configuration.getInstance("acme"));
    }

    @Test
    void ccsSettings() throws Exception {
        HttpClient client = demo();
        // A server that is not CCS compliant is refused.
        shows(action(client, "ccs_settings", "op_type", "Save", "servername", "nowhere", "clusterId", "c1", "admin_password",
                "midtier", "port", "", "rpc", ""), "config_ccs.jsp", "Specified server is not CCS compliant");
        shows(action(client, "ccs_settings", "op_type", "Save", "servername", "localhost", "clusterId", "c1", "admin_password",
                "midtier", "port", "", "rpc", ""), "config_ccs.jsp", "Successfully modified CCS settings.");
        Properties ccsFile = config("ccs.properties");
        assertEquals("c1", ccsFile.getProperty("arsystem.cluster.id"));
        // The admin password is stored in encrypted form, and GCPUtil gives back "midtier".
        assertEquals("midtier", new ARUtilEgcp().GCPUtil(ccsFile.getProperty("arsystem.ccs.admin_password")));
        // The cluster's CCS component, "-c1", gets the local server list.
        assertEquals("localhost", ccs("-c1").get("arsystem.arservers_list"));

        // Once CCS is configured, an ordinary settings action is also written to the cluster's
        // component.
        action(client, "wireless", "device_id", "pda");
        assertEquals("pda", ccs("-c1").get("arsystem.wireless.device_id"));
        shows(action(client, "ccs_settings", "op_type", "publishToCCS"), "config_ccs.jsp",
                "Successfully published configuration to CCS.");
        shows(action(client, "ccs_settings", "op_type", "restoreFromCCS"), "config_ccs.jsp",
                "Successfully restored configuration from CCS to local config.properties.");
        // Restoring from CCS writes the cluster's device_id back into config.properties.
        assertEquals("pda", config("config.properties").getProperty("arsystem.wireless.device_id"));

        // Saving with every field empty clears the CCS settings.
        shows(action(client, "ccs_settings", "op_type", "Save", "servername", "", "clusterId", "", "admin_password", "",
                "port", "", "rpc", ""), "config_ccs.jsp", "Successfully cleared CCS settings.");
        assertEquals("", config("ccs.properties").getProperty("arsystem.cluster.id"));
        // Once the settings are cleared, publishing has no server to send to.
        shows(action(client, "ccs_settings", "op_type", "publishToCCS"), "config_ccs.jsp", "No valid CCS server configured");
    }

    @Test
    void reportSettingsTestTheReportingServer() throws Exception {
        HttpClient client = demo();
        // With the test checkbox ticked, a wrong reporting password is rejected against the
        // reporting server.
        shows(action(client, "Report", "type", "midtier", "reportingURL", "http://localhost/reporting/", "radminuser", "radmin",
                "radminpass", "wrong", "rtenantid", "demo", "testReportingCheckbox", "on"), "config_report.jsp",
                "Provided username or password is not valid");
        // The refused test saved nothing, so reportingURL is still unset.
        assertNull(config("config.properties").getProperty("arsystem.reportingURL"));
        // Type "combined" answers with its own view, and it also stores the crt_working_dir field.
        shows(action(client, "Report", "type", "combined", "reportingURL", "http://localhost/reporting/", "radminuser", "radmin",
                "radminpass", "radmin", "rtenantid", "demo", "testReportingCheckbox", "on", "crt_working_dir", "/tmp"),
                "config_report_combined.jsp", "Successfully modified Report Settings.");
        Properties cfg = config("config.properties");
        assertEquals("http://localhost/reporting/", cfg.getProperty("arsystem.reportingURL"));
        assertEquals("/tmp", cfg.getProperty("arsystem.crt_working_dir"));
        String stored = cfg.getProperty("arsystem.radminpass");
        // The stored password is neither empty nor the plain text that was entered.
        assertFalse(stored.isEmpty() || stored.equals("radmin"));
        // Posting the masked password keeps the stored value.
        shows(action(client, "Report", "type", "midtier", "reportingURL", "http://localhost/reporting/", "radminuser", "radmin",
                "radminpass", "*********", "rtenantid", "demo", "testReportingCheckbox", "on"), "config_report.jsp",
                "Successfully modified Report Settings.");
        assertEquals(stored, config("config.properties").getProperty("arsystem.radminpass"));
        // Type "report" answers with the configreport_report.jsp view.
        shows(action(client, "Report", "type", "report"), "configreport_report.jsp", "Successfully modified Report Settings.");
    }

    @Test
    void wirelessAndLoadBalanceSettings() throws Exception {
        HttpClient client = demo();
        // A spaced "<" that opens no tag is accepted and stored trimmed.
        shows(action(client, "wireless", "prefs_form", " a < b ", "query_chunk", "25"), "config_wireless.jsp",
                "Wireless Settings");
        Properties cfg = config("config.properties");
        assertEquals("a < b", cfg.getProperty("arsystem.wireless.prefs_form"));
        // Each value that begins like a tag, end tag, comment or processing instruction is refused
        // with 403.
        for (String tag : new String[] { "<script>", "</x", "<!--", "<?x" }) {
            assertEquals(403, action(client, "wireless", "prefs_form", tag).statusCode());
        }
        // cfg was loaded before the refused posts, so this checks the value saved by the first
        // post.
        assertEquals("25", cfg.getProperty("arsystem.wireless.query_chunk"));

        shows(action(client, "loadbalance", "load_balance_interval_flag", "true", "load_balance_interval", "30",
                "connection_pooling_limit1", "10", "connection_pooling_limit2", "2", "connection_pooling_limit3", "15"),
                "config_loadbalance.jsp", "Connection Settings");
        cfg = config("config.properties");
        // load_balance_interval is stored as use_loadbalanceinterval_limit, and
        // connection_pooling_limit3 as proxy_idle_time_per_server.
        assertEquals("30", cfg.getProperty("arsystem.use_loadbalanceinterval_limit"));
        assertEquals("15", cfg.getProperty("arsystem.proxy_idle_time_per_server"));
        // A post without load_balance_interval_flag stores use_loadbalanceinterval as false.
        action(client, "loadbalance", "load_balance_interval", "20");
        assertEquals("false", config("config.properties").getProperty("arsystem.use_loadbalanceinterval"));
        // With balance_button_click and the flag, the interval is turned on again and the limit
        // becomes 20.
        action(client, "loadbalance", "balance_button_click", "1", "load_balance_interval_flag", "true", "load_balance_interval", "20");
        cfg = config("config.properties");
        assertEquals("true", cfg.getProperty("arsystem.use_loadbalanceinterval"));
        assertEquals("20", cfg.getProperty("arsystem.use_loadbalanceinterval_limit"));
    }

    @Test
    void fileDeployerSettings() throws Exception {
        HttpClient client = demo();
        // A wrong password is reported as wrong details or an unavailable server.
        shows(action(client, "fileDeployer_settings", "servername", "localhost", "port", "0", "password", "wrong"),
                "config_file_deployer.jsp", "Either the details provided is wrong or AR Server is unavailable.");
        shows(action(client, "fileDeployer_settings", "servername", "localhost", "port", "0", "password", "midtier"),
                "config_file_deployer.jsp", "Successfully submitted.");
        // Posting the masked password shows the form again with the saved server filled in.
        shows(action(client, "fileDeployer_settings", "servername", "localhost", "port", "0", "password", "*********"),
                "config_file_deployer.jsp", "name=\"servername\" value=\"localhost\"");
        // The deployer's own file holds the password as plain text.
        assertEquals("midtier", config("filedeployer/ardeployer.properties").getProperty("arserver.password"));
        // config.properties records the deployer's server and port first, comma-separated.
        assertTrue(config("config.properties").getProperty("filedeployer.arserver.info").startsWith("localhost,0,"));
    }

    @Test
    void cacheLogAndWebServiceSettings() throws Exception {
        HttpClient client = demo();
        // " 300 " is shown trimmed in the form.
        shows(action(client, "Cache", "cache_update_interval", " 300 ", "cache_update_needed", "on"), "config_cache.jsp",
                "name=\"cache_update_interval\" value=\"300\"");
        assertEquals("true", config("config.properties").getProperty("arsystem.cache_update_needed"));
        // An interval of 0 with the checkbox left out stores cache_update_needed as false.
        action(client, "Cache", "cache_update_interval", "0");
        assertEquals("false", config("config.properties").getProperty("arsystem.cache_update_needed"));
        shows(action(client, "log", "log_level", "FINE"), "config_logs.jsp", "name=\"log_level\" value=\"FINE\"");
        shows(action(client, "WebServiceAuthentication", "ws_anonymous_user", "anon", "ws_anonymous_pwd", "pw"),
                "config_webservice.jsp", "name=\"ws_anonymous_user\" value=\"anon\"");
        String stored = config("config.properties").getProperty("arsystem.ws_anonymous_pwd");
        // The anonymous web service password is stored as its Blowfish encryption from PwdUtility.
        assertEquals(PwdUtility.encryptPswdUsingBlowfish("pw"), stored);
        // Posting the stored, encrypted value back leaves it unchanged.
        action(client, "WebServiceAuthentication", "ws_anonymous_pwd", stored);
        assertEquals(stored, config("config.properties").getProperty("arsystem.ws_anonymous_pwd"));
    }
}
