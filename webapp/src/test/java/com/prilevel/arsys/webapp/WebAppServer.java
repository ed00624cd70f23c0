/*
 * Test fixture that runs the web application once per JVM in embedded Jetty and gives the tests
 * HTTP helpers around it. start() is the one entry point. On first call it rebuilds the config
 * folder from src/main/resources, points the application at it through system properties, loads
 * the in-memory servers from DATA plus two JSON files, and starts Jetty on a free loopback port.
 * Later calls just return the base URL. Each client() keeps its session in its own cookie manager,
 * and demo(), restDemo() and action() build logon and CSRF-token steps on top of get() and post().
 */
package com.prilevel.arsys.webapp;

import com.zaldetra.arsys.api.memserver.MemServers;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.apache.tomcat.InstanceManager;
import org.apache.tomcat.SimpleInstanceManager;
import org.eclipse.jetty.annotations.ServletContainerInitializersStarter;
import org.eclipse.jetty.apache.jsp.JettyJasperInitializer;
import org.eclipse.jetty.plus.annotation.ContainerInitializer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Starts the web application of src/main/webapp (its web.xml and views) once per test run in Jetty on a
 * loopback port, with its configuration folder (src/main/resources) copied to target/test-config and a
 * small in-memory server; and calls it over HTTP with a session per client.
 */
public final class WebAppServer {

    /**
     * Made absolute once, so the value put in arsys.config.dir and the paths the tests resolve
     * against it always agree.
     */
    public static final Path CONFIG_DIR = Path.of("target", "test-config").toAbsolutePath();

    /** Server localhost (users Demo/demo, MidTier Service/midtier, the CCS forms, a form with a French view) and a reporting server. */
    private static final String DATA = "{ 'reporting': [ { 'url': 'http://localhost/reporting/',"
            + " 'admins': [ { 'name': 'radmin', 'password': 'radmin' } ], 'customers': [ 'demo' ],"
            + " 'users': { 'Demo@demo': [ 'Demo Org' ] } } ],"
            + " 'servers': [ { 'name': 'localhost', 'users': [ { 'name': 'MidTier Service', 'password': 'midtier', 'admin': true },"
            + " { 'name': 'Demo', 'password': 'demo' } ], 'forms': ["
            + " { 'name': 'AR System Configuration Component', 'fields': [ { 'id': 7, 'name': 'Status', 'type': 'ENUM',"
            + " 'values': ['Active', 'Inactive'] }, { 'id': 8, 'name': 'Description', 'type': 'CHAR' }, { 'id': 179, 'name': 'GUID',"
            + " 'type': 'CHAR' }, { 'id': 3200, 'name': 'Name', 'type': 'CHAR' }, { 'id': 3201, 'name': 'Type', 'type': 'CHAR' } ] },"
            + " { 'name': 'AR System Configuration Component Setting', 'fields': [ { 'id': 179, 'name': 'GUID', 'type': 'CHAR' },"
            + " { 'id': 3200, 'name': 'Name', 'type': 'CHAR' }, { 'id': 3201, 'name': 'Type', 'type': 'CHAR' },"
            + " { 'id': 3204, 'name': 'Setting', 'type': 'CHAR' }, { 'id': 3205, 'name': 'Value', 'type': 'CHAR' } ] },"
            + " { 'name': 'Ticket', 'views': [ { 'id': 1, 'name': 'Default', 'locale': '', 'default': true },"
            + " { 'id': 2, 'name': 'French', 'locale': 'fr' } ], 'fields': [ { 'id': 7, 'name': 'Status', 'type': 'ENUM',"
            + " 'values': [ 'New', 'Closed' ], 'display': { '1': { '20': 'Status' },"
            + " '2': { '20': 'Statut', '230': '2\\\\0\\\\Nouveau\\\\1\\\\Ferm\u00e9' } } } ] } ] } ] }";

    /**
     * Set once by start() and shared by all tests. They are written only inside the synchronized
     * start().
     */
    private static Server server;
    private static WebAppContext context;
    private static String base;

    private WebAppServer() {
    }

    /**
     * The data with the plugin forms of stubs/data/server.json added to localhost: the visualizer module (its JAR as
     * 004_visualizer's build writes it), its types, styles, properties, images and flows; the plugin definitions; the
     * flashboards' source, history and summary forms. Also the sample's pre-7.0 server (legacy), not configured.
     */
    private static String withVisualizerSample(String data) throws IOException {
        // Resolved from the webapp module's directory and normalized, so the sibling paths built
        // from it below hold no .. segments.
        Path sample = Path.of("../stubs/data/server.json").toAbsolutePath().normalize();
        JSONObject json = new JSONObject(data);
        JSONArray forms = json.getJSONArray("servers").getJSONObject(0).getJSONArray("forms");
        JSONArray servers = new JSONObject(Files.readString(sample)).getJSONArray("servers");
        // The sample's second server, legacy, is appended whole; only the first server's forms are
        // filtered into localhost.
        json.getJSONArray("servers").put(servers.getJSONObject(1));
        for (Object form : servers.getJSONObject(0).getJSONArray("forms")) {
            // Keeps only forms named Sample:Visualizer, Sample:Flow or Sample:Plugin followed by
            // more text, Sample:Incident, or FB:…; the sample's other forms are skipped.
            if (((JSONObject) form).getString("name").matches("Sample:(Visualizer|Flow|Plugin) .*|Sample:Incident|FB:.*")) {
                for (Object entry : ((JSONObject) form).optJSONArray("entries", new JSONArray())) {
                    for (String field : ((JSONObject) entry).keySet()) {
                        JSONObject file = ((JSONObject) entry).optJSONObject(field);
                        if (file != null && file.has("file")) {
                            // A field value that is an object with a file key names a file
                            // relative to server.json. It is rewritten to an absolute path, so the
                            // in-memory server finds the file from this module's directory.
                            file.put("file", sample.resolveSibling(file.getString("file")).normalize().toString());
                        }
                    }
                }
                forms.put(form);
            }
        }
        return json.toString();
    }

    /** The base URL of the web application (http://127.0.0.1:port/arsys), started on first use. */
    public static synchronized String start() throws Exception {
        // The null check, together with synchronized, makes the set-up run only once even when
        // tests call start() from several threads.
        if (server == null) {
            if (Files.exists(CONFIG_DIR)) {
                try (Stream<Path> files = Files.walk(CONFIG_DIR)) {
                    // Reverse order puts children before their parents, so each directory is
                    // already empty when it is deleted. Leftovers from an earlier run never reach
                    // this one.
                    files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
                }
            }
            Files.createDirectories(CONFIG_DIR);
            try (Stream<Path> files = Files.list(Path.of("src/main/resources"))) {
                for (Path file : (Iterable<Path>) files::iterator) {
                    // Only the folder's direct entries are copied. Files.copy of a directory
                    // creates an empty directory, so subfolders arrive without their contents.
                    Files.copy(file, CONFIG_DIR.resolve(file.getFileName()), StandardCopyOption.REPLACE_EXISTING);
                }
            }
            // Set before the servers load and Jetty starts, so the application reads the fresh
            // folder.
            System.setProperty("arsys.config.dir", CONFIG_DIR.toString());
            System.setProperty("zaldetra.companion.interval", "1");
            MemServers.reset();
            // withRestForms runs before withVisualizerSample, and both add to the first server,
            // localhost.
            MemServers.load(withVisualizerSample(withRestForms(DATA.replace('\'', '"'))));
            // Port 0 lets the system choose a free port; the real port is read back from the
            // connector once the server has started.
            server = new Server(new InetSocketAddress("127.0.0.1", 0));
            context = new WebAppContext("src/main/webapp", "/arsys");
            // Parent-first loading makes the web application use the classes on the test
            // classpath.
            context.setParentLoaderPriority(true);
            context.setTempDirectory(new File("target/jetty-tmp"));
            // Registers Jasper's initializer as a container initializer, run by the
            // ServletContainerInitializersStarter bean, so the application's JSP pages compile and
            // run.
            context.setAttribute("org.eclipse.jetty.containerInitializers",
                    List.of(new ContainerInitializer(new JettyJasperInitializer(), null)));
            context.setAttribute(InstanceManager.class.getName(), new SimpleInstanceManager());
            context.addBean(new ServletContainerInitializersStarter(context), true);
            server.setHandler(context);
            server.start();
            base = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/arsys";
        }
        return base;
    }

    /** The data with the forms, menus, resources and guides of src/test/resources/rest-forms.json added to localhost. */
    private static String withRestForms(String data) throws IOException {
        JSONObject all = new JSONObject(data);
        JSONObject localhost = all.getJSONArray("servers").getJSONObject(0);
        JSONObject rest = new JSONObject(Files.readString(Path.of("src/test/resources/rest-forms.json")));
        // putAll appends the REST forms after those from DATA, while menus, resources and guides
        // replace any keys localhost already has.
        localhost.getJSONArray("forms").putAll(rest.getJSONArray("forms"));
        for (String key : List.of("menus", "resources", "guides")) {
            localhost.put(key, rest.get(key));
        }
        return all.toString();
    }

    /** The started web application. */
    public static WebAppContext context() throws Exception {
        start();
        return context;
    }

    /** A client with its own session (cookies) that follows redirects. */
    public static HttpClient client() {
        // Each client gets its own CookieManager, so its JSESSIONID cookie, and with it the
        // session, belongs to that client alone.
        return HttpClient.newBuilder().cookieHandler(new CookieManager(null, CookiePolicy.ACCEPT_ALL))
                .followRedirects(HttpClient.Redirect.NORMAL).build();
    }

    /** The id of the client's session (its JSESSIONID cookie). */
    public static String sessionId(HttpClient client) {
        // Throws NoSuchElementException when the client has no JSESSIONID yet, so call it only
        // after a request that created a session.
        return ((CookieManager) client.cookieHandler().orElseThrow()).getCookieStore().getCookies().stream()
                .filter(c -> c.getName().equals("JSESSIONID")).findFirst().orElseThrow().getValue();
    }

    /** A client with the session of another that does not follow redirects. */
    public static HttpClient noRedirects(HttpClient client) {
        // Sharing the cookie handler shares the session. The builder's default redirect policy is
        // NEVER, so 3xx responses come back as they are.
        return HttpClient.newBuilder().cookieHandler(client.cookieHandler().orElseThrow()).build();
    }

    /** A GET with the headers given as name, value pairs. */
    public static HttpResponse<String> get(HttpClient client, String path, String... headers) throws Exception {
        return client.send(request(path, headers).build(), HttpResponse.BodyHandlers.ofString());
    }

    private static HttpRequest.Builder request(String path, String... headers) throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(start() + path));
        // Header arguments are name, value pairs handed to headers(), which rejects an odd count;
        // with none, the builder is returned unchanged.
        return headers.length == 0 ? request : request.headers(headers);
    }

    /** Posts a form of name, value pairs. */
    public static HttpResponse<String> post(HttpClient client, String path, String... nameValues) throws Exception {
        StringBuilder body = new StringBuilder();
        // Pairs are URL-encoded in UTF-8 and joined with &, so (username, Demo, password, a b)
        // gives username=Demo&password=a+b. An odd count fails when reading nameValues[i + 1].
        for (int i = 0; i < nameValues.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(URLEncoder.encode(nameValues[i], StandardCharsets.UTF_8)).append('=')
                    .append(URLEncoder.encode(nameValues[i + 1], StandardCharsets.UTF_8));
        }
        return client.send(request(path).header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString(body.toString())).build(), HttpResponse.BodyHandlers.ofString());
    }

    /** Posts the JSON text (or JSON object), with the headers given as name, value pairs. */
    public static HttpResponse<String> postJson(HttpClient client, String path, Object json, String... headers) throws Exception {
        // Sends json.toString(), so a JSONObject and a plain String are sent the same way.
        return client.send(request(path, headers).header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(json.toString())).build(), HttpResponse.BodyHandlers.ofString());
    }

    /** A client signed in as Demo over the REST login, in the language's locale (e.g. fr-FR). */
    public static HttpClient restDemo(String language) throws Exception {
        HttpClient client = client();
        // The reply is not checked, so a failed login leaves a client without a REST session.
        postJson(client, "/rest/auth/login", "{\"userName\":\"Demo\",\"password\":\"demo\"}", "Accept-Language", language);
        return client;
    }

    /** Logs on to the configuration tool from its logon page; the response is the page it leads to. */
    public static HttpResponse<String> logon(HttpClient client, String user, String password) throws Exception {
        get(client, "/shared/config/config.jsp");
        // The logon page is fetched first, so a session exists before the post. The client follows
        // redirects, so the response is the page the logon leads to.
        return post(client, "/servlet/ConfigServlet", "action", "logon", "username", user, "password", password);
    }

    /** A client logged on as Demo. */
    public static HttpClient demo() throws Exception {
        HttpClient client = client();
        logon(client, "Demo", "demo");
        return client;
    }

    /** The session's CSRF token, as the configuration pages give it. */
    public static String token(HttpClient client) throws Exception {
        Matcher m = Pattern.compile("name=\"cfgStok\" value=\"([^\"]*)\"")
                .matcher(get(client, "/shared/config/config_general.jsp").body());
        // Returns an empty string when the page has no token field, for example when the client is
        // not logged on.
        return m.find() ? m.group(1) : "";
    }

    /** Posts an action of the configuration tool with the session's CSRF token. */
    public static HttpResponse<String> action(HttpClient client, String action, String... nameValues) throws Exception {
        // Four slots for the action and token pairs come first; the caller's pairs are copied in
        // after them.
        String[] form = new String[nameValues.length + 4];
        form[0] = "action";
        form[1] = action;
        form[2] = "cfgStok";
        form[3] = token(client);
        System.arraycopy(nameValues, 0, form, 4, nameValues.length);
        return post(client, "/servlet/ConfigServlet", form);
    }

    /** The configuration file as the web application wrote it. */
    public static Properties config(String name) throws IOException {
        Properties props = new Properties();
        // Reads the file from CONFIG_DIR on every call, so it sees what the application last wrote
        // there.
        try (InputStream in = Files.newInputStream(CONFIG_DIR.resolve(name))) {
            props.load(in);
        }
        return props;
    }
}
