/*
 * Exercises the Visualizer plugin end to end over HTTP: the params page and its static resources,
 * module images, and the getdata, save and error events. Each event test posts an XML body to the
 * plugin's event path through a shared helper. The XML or text that comes back is checked for
 * fixed fragments. Tests that change server data through ARServerUser put it back in a finally
 * block. The log-capturing test attaches its handler only for the duration of one call.
 */
package com.prilevel.arsys.webapp;

import static com.prilevel.arsys.webapp.WebAppServer.*;
import static org.junit.jupiter.api.Assertions.*;

import com.zaldetra.arsys.api.ARServerUser;
import com.zaldetra.arsys.api.Entry;
import com.zaldetra.arsys.api.Value;

import java.io.StringReader;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.xml.sax.InputSource;

/** The visualizer plugin (004) in the plugin container, with the sample module SampleFlow, through web.xml. */
class VisualizerTest {

    /**
     * Plugin path prefix with a trailing slash, so relative parts such as "params?..." and
     * "event/" can be appended directly.
     */
    private static final String PLUGIN = "/plugins/Visualizer/";

    /** Posts an event as the container's event script does. */
    static HttpResponse<String> event(HttpClient client, String plugin, String type, String data) throws Exception {
        // The URL is start() + plugin + "event/" + type, always with server=localhost. For
        // example, type "getdata" on PLUGIN gives start() +
        // "/plugins/Visualizer/event/getdata?server=localhost". The data is sent as a UTF-8
        // text/plain POST body and the reply is read as a string.
        return client.send(HttpRequest.newBuilder(URI.create(start() + plugin + "event/" + type + "?server=localhost"))
                .header("Content-Type", "text/plain; charset=UTF-8").POST(HttpRequest.BodyPublishers.ofString(data)).build(),
                HttpResponse.BodyHandlers.ofString());
    }

    /**
     * props is inserted into the proplist as raw markup, so callers must pass already-escaped XML;
     * module becomes the context plugin name.
     */
    private static String getdata(String module, String props) throws Exception {
        return event(demo(), PLUGIN, "getdata", "<visualizer><request type=\"getdata\"/><proplist>" + props
                + "</proplist><context><plugin name=\"" + module + "\"/></context></visualizer>").body();
    }

    @Test
    void indexPageScriptsAndResources() throws Exception {
        HttpClient client = demo();
        String page = get(client, PLUGIN + "params?module=SampleFlow&type=Process&id=P1").body();
        // Requires the title, the support script reference carrying the server parameter, the
        // start call, and a page ending in the closing html tag plus a newline.
        assertTrue(page.contains("<title>Visualizer</title>") && page.contains("PluginSupport.js?server=localhost")
                && page.contains("Visualizer.start(\"localhost\", \"") && page.endsWith("</html>\n"), page);
        // A remaining "${" would mean a template placeholder was left unsubstituted.
        assertFalse(page.contains("${"), page);

        String script = get(client, PLUGIN + "visualizer/resources/javascript/PluginSupport.js?server=localhost").body();
        // The script must be served as bare JavaScript, not wrapped in a script tag, and must post
        // to the plugin's event path under /arsys.
        assertTrue(script.contains("function sendPluginEvent(eventType, data, callback)")
                && script.contains("/arsys/plugins/Visualizer/event/") && !script.contains("<script"), script);

        HttpResponse<String> css = get(client, PLUGIN + "visualizer/resources/css/Visualizer.css");
        assertEquals(200, css.statusCode());
        assertTrue(css.headers().firstValue("Content-Type").orElse("").startsWith("text/css"));
        // Replaying the Last-Modified value as If-Modified-Since must yield 304; orElseThrow fails
        // the test if that header is absent.
        HttpResponse<String> again = get(client, PLUGIN + "visualizer/resources/css/Visualizer.css", "If-Modified-Since",
                css.headers().firstValue("Last-Modified").orElseThrow());
        assertEquals(304, again.statusCode());
        assertEquals(404, get(client, PLUGIN + "visualizer/resources/javascript/none.js").statusCode());
    }

    @Test
    void moduleImage() throws Exception {
        HttpResponse<String> image = get(demo(), PLUGIN + "params?server=localhost&action=getimage&module=SampleFlow&imageid=step");
        assertEquals("image/svg+xml", image.headers().firstValue("Content-Type").orElse(""));
        assertTrue(image.body().startsWith("<svg") && image.body().contains("circle"), image.body());
    }

    /** An image made inactive on the server is gone from the module's images at their next update. */
    @Test
    void inactiveModuleImage() throws Exception {
        HttpClient client = demo();
        // The same URL is fetched before and after the status change, so only the server entry
        // differs between the two requests.
        String url = PLUGIN + "params?server=localhost&action=getimage&module=SampleFlow&locale=xx&imageid=blocked";
        assertTrue(get(client, url).body().startsWith("<svg"));
        String form = "Sample:Visualizer Image";
        ARServerUser admin = new ARServerUser("MidTier Service", "midtier", null, "localhost", 0);
        // Only the entry id of the first entry whose Image ID is "blocked" is used; get(0) throws
        // if nothing matches.
        String id = admin.getListEntryObjects(form, admin.parseQualification(form, "'Image ID' = \"blocked\""), 0, 0, null,
                new int[] { 1 }, false, null).get(0).getEntryId();
        Entry status = new Entry();
        status.put(7, new Value(1));
        admin.setEntry(form, id, status);
        try {
            // Once the status is changed, the image request returns an empty body instead of SVG.
            assertEquals("", get(client, url).body());
        } finally {
            // Writing 0 back in finally restores the entry even when the assertion fails, so later
            // tests still see the image.
            status.put(7, new Value(0));
            admin.setEntry(form, id, status);
        }
    }

    /** The module loads from its 7.6.3 registration: the 7.0.1 one names a missing local JAR, the 8.0.0 one a future API. */
    @Test
    void getdataBuildsTheDiagramOfAnObject() throws Exception {
        String doc = getdata("SampleFlow", "<prop name=\"type\"><value>Process</value></prop><prop name=\"id\"><value>P1</value></prop>");
        // The image URL is matched with &amp; because it appears inside an XML attribute.
        for (String part : new String[] { "<title>SampleFlow</title>", "<type name=\"Step\"", "name=\"Request account\"",
                "<vertex", "id=\"S4\"", "<edge", "params?server=localhost&amp;action=getimage&amp;module=SampleFlow",
                "<style name=\"color\" value=\"#1f6feb\"" }) {
            assertTrue(doc.contains(part), part + " in " + doc);
        }
        assertFalse(doc.contains("type=\"ERROR\""), doc);

        // An unloaded module name and an unknown object id are both reported as message text in
        // the returned document.
        String missing = getdata("NoSuchModule", "<prop name=\"id\"><value>P1</value></prop>");
        assertTrue(missing.contains("NoSuchModule is not loaded"), missing);
        String unknown = getdata("SampleFlow", "<prop name=\"id\"><value>P9</value></prop>");
        assertTrue(unknown.contains("Could not find object - P9"), unknown);
    }

    /** A message text of the user's language with & and < is escaped in getdata's message catalog. */
    @Test
    void getdataEscapesLocalizedMessages() throws Exception {
        Entry text = new Entry();
        text.put(41001, new Value("Visualizer"));
        text.put(41002, new Value("Messages"));
        text.put(41003, new Value("DEFAULT"));
        text.put(41011, new Value("de"));
        // Code 3 here is the same code the assertion expects on the message element.
        text.put(41012, new Value(3));
        text.put(41013, new Value("Objekte & Typen <fehlen>"));
        new ARServerUser("MidTier Service", "midtier", null, "localhost", 0).createEntry("Sample:Plugin Localized String", text);
        // The client from restDemo with "de-DE" is expected to pick up the "de" text created
        // above.
        String doc = event(restDemo("de-DE"), PLUGIN, "getdata", "<visualizer><request type=\"getdata\"/><proplist><prop name=\"id\">"
                + "<value>P1</value></prop></proplist><context><plugin name=\"SampleFlow\"/></context></visualizer>").body();
        assertTrue(doc.contains("<message code=\"3\">Objekte &amp; Typen &lt;fehlen&gt;</message>"), doc);
        // parse throws on malformed XML, so an unescaped & or < anywhere in the reply fails the
        // test.
        DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(doc)));
    }

    @Test
    void saveStoresTheFlowThroughTheModule() throws Exception {
        // Saves parent P2 with two steps and one edge from S5 to S6.
        String doc = event(demo(), PLUGIN, "save", "<visualizer><request type=\"save\"/><context><plugin name=\"SampleFlow\"/>"
                + "<parentobject type=\"Process\" name=\"Offboarding\" id=\"P2\"/></context><flowinfo><vertices>"
                + "<vertex type=\"Step\" name=\"Return laptop\" objid=\"S5\" id=\"S5\" start=\"1\"/>"
                + "<vertex type=\"Step\" name=\"Notify team\" objid=\"S6\" id=\"S6\"/></vertices>"
                + "<edges><edge first=\"S5\" second=\"S6\"/></edges></flowinfo></visualizer>").body();
        assertTrue(doc.contains("Saved."), doc);
        List<String> links = new ArrayList<>();
        // Every Sample:Flow Link entry is read, and only those whose field 536870913 is P2 are
        // kept, each formatted as "from>to". Comparing against a single-element list also rules
        // out duplicate links.
        for (Entry link : new ARServerUser("Demo", "demo", null, "localhost", 0).getListEntryObjects("Sample:Flow Link", null,
                0, 0, null, null, false, null)) {
            if ("P2".equals(link.get(536870913).toString())) {
                links.add(link.get(536870914) + ">" + link.get(536870915));
            }
        }
        assertEquals(List.of("S5>S6"), links);
    }

    @Test
    void errorEventIsLogged() throws Exception {
        List<String> logged = new ArrayList<>();
        // Only each record's message is collected; flush and close have nothing to do.
        Handler handler = new Handler() {
            public void publish(LogRecord record) {
                logged.add(record.getMessage());
            }

            public void flush() {
            }

            public void close() {
            }
        };
        // The handler is removed in finally so it stops collecting once this test ends.
        Logger.getLogger("com.prilevel.arsys.SERVLET").addHandler(handler);
        try {
            assertEquals("Logged", event(demo(), PLUGIN, "error",
                    "<errors><message type=\"warn\" code=\"3\">boxes &amp; crates</message></errors>").body());
        } finally {
            Logger.getLogger("com.prilevel.arsys.SERVLET").removeHandler(handler);
        }
        // Exactly one record is expected: the plugin names, the message type, the catalog text for
        // code 3, then a newline and the body text with &amp; decoded to &.
        assertEquals(List.of("Visualizer: Visualizer - warn : Document name not found\nboxes & crates"), logged);
    }
}
