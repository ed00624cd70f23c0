/*
 * Tests the flashboard plugin through the web application by requesting its params URL with a
 * server, a flashboard name and a size. Each test then checks what comes back: image-map markup,
 * the PNG chart, data XML from plugin events, or the script-data text of the HTML pages. page(...)
 * builds the URL and requires a 200, and find(...) pulls one captured value out of a page. Plugin
 * events go through VisualizerTest.event. Some tests add definitions to the Sample:Plugin
 * Definition form through define(...) or copied entries. preVersion70Server adds a second server
 * name to the configuration and restores it in a finally block.
 */
package com.prilevel.arsys.webapp;

import static com.prilevel.arsys.webapp.WebAppServer.*;
import static org.junit.jupiter.api.Assertions.*;

import com.prilevel.arsys.config.Configuration;
import com.prilevel.arsys.fbmidtier.servlet.FBImageUtil;
import com.prilevel.arsys.plugincontainer.DefinitionKey;
import com.zaldetra.arsys.api.ARServerUser;
import com.zaldetra.arsys.api.Entry;
import com.zaldetra.arsys.api.Timestamp;
import com.zaldetra.arsys.api.Value;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

/**
 * The flashboards plugin (003) in the plugin container, through web.xml, with the sample flashboards of
 * stubs/data/server.json: image pages (the configured mode 0), Flash pages (debugflashdisplay=X999) and HTML pages
 * (the server group schema).
 */
class FlashboardTest {

    private static final String FB = "/plugins/Flashboard/";
    private static final String FLASH = "&debugflashdisplay=X999";
    /**
     * Already URL-encoded, because page() encodes only the flashboard name and appends its last
     * argument as given.
     */
    private static final String HTML = "&schema=AR%20System%20Server%20Group%20Dashboard";

    /**
     * The server and the extra parameters go into the URL unencoded, so callers pass them already
     * encoded, as the qualification and filter tests do.
     */
    private static HttpResponse<String> page(HttpClient client, String server, String flashboard, String more) throws Exception {
        return get(client, FB + "params?server=" + server + "&flashboard=" + URLEncoder.encode(flashboard, StandardCharsets.UTF_8)
                + "&width=400&height=300" + more);
    }

    /**
     * Uses localhost, fails with the body as the message when the status is not 200, and returns
     * only the body.
     */
    private static String page(HttpClient client, String flashboard, String more) throws Exception {
        HttpResponse<String> r = page(client, "localhost", flashboard, more);
        assertEquals(200, r.statusCode(), r.body());
        return r.body();
    }

    /**
     * Returns group 1 of the first match, so every regex passed in needs a capturing group. When
     * nothing matches, the pattern and the text are the failure message.
     */
    private static String find(String regex, String text) {
        Matcher m = Pattern.compile(regex).matcher(text);
        assertTrue(m.find(), regex + " in " + text);
        return m.group(1);
    }

    @Test
    void staticResources() throws Exception {
        HttpClient client = restDemo("en-US");
        HttpResponse<String> js = get(client, FB + "resources/javascript/Flashboard.js");
        assertEquals("text/javascript", js.headers().firstValue("Content-Type").orElse(""));
        // Only the prefix of Cache-Control is checked, so any max-age value passes.
        assertTrue(js.headers().firstValue("Cache-Control").orElse("").startsWith("public,max-age="));
        assertTrue(js.body().contains("sendPluginEvent(\"get-key\""));
        // Replaying Last-Modified as If-Modified-Since gets 304 for an unchanged resource.
        assertEquals(304, get(client, FB + "resources/javascript/Flashboard.js", "If-Modified-Since",
                js.headers().firstValue("Last-Modified").orElseThrow()).statusCode());
        assertEquals("application/x-shockwave-flash",
                get(client, FB + "resources/swf/Flashboard.swf").headers().firstValue("Content-Type").orElse(""));
    }

    /** The image page: the chart's map with drill-down links, and the PNG fetched once by its key. */
    @Test
    void imagePageAndTheCachedChart() throws Exception {
        HttpClient client = restDemo("en-US");
        String page = page(client, "Sample:Open Incidents", "");
        // One rectangle per category, with its count in the title: Hardware 3, Network 2 and
        // Software 4.
        assertTrue(page.contains("<AREA SHAPE=\"RECT\"") && page.contains("TITLE=\"Hardware = 3\"")
                && page.contains("TITLE=\"Network = 2\"") && page.contains("TITLE=\"Software = 4\""), page);
        assertTrue(page.contains(" HREF=\"javascript:void PluginEventDispatcher.drillDownToForm(&quot;localhost&quot;,"), page);
        // The key is captured from the image URL, which the page gives relative to itself
        // ("../../plugins/...").
        String key = find("<IMG SRC=\"\\.\\./\\.\\./plugins/Flashboard/params\\?key=([^\"]+)\"", page);

        // The body is read as bytes because the response is a PNG.
        HttpResponse<byte[]> png = client.send(HttpRequest.newBuilder(URI.create(start() + FB + "params?key=" + key)).build(),
                HttpResponse.BodyHandlers.ofByteArray());
        assertEquals("image/png", png.headers().firstValue("Content-Type").orElse(""));
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(png.body()));
        Set<Integer> colors = new HashSet<>();
        // Samples every second pixel in each direction, a quarter of the pixels, and collects
        // their distinct RGB values. More than 8 colours shows that a chart was drawn rather than
        // a blank image.
        for (int x = 0; x < image.getWidth(); x += 2) {
            for (int y = 0; y < image.getHeight(); y += 2) {
                colors.add(image.getRGB(x, y));
            }
        }
        assertEquals(400, image.getWidth());
        assertTrue(colors.size() > 8, "colors: " + colors.size());
        // A second request for the same key gets 304 even without If-Modified-Since.
        assertEquals(304, get(client, FB + "params?key=" + key).statusCode());
    }

    /** Meter, text box, table (also of history, by date) and the customisation form posting a pie chart. */
    @Test
    void meterTextTableAndCustomisation() throws Exception {
        HttpClient client = restDemo("en-US");
        assertTrue(page(client, "Sample:Open Incidents Meter", "").contains("<IMG SRC=\"../../plugins/Flashboard/params?key="));
        // The text box shows the total of the three categories: 3 + 2 + 4 = 9.0.
        assertTrue(page(client, "Sample:Open Incidents Text", "").contains(">Open incidents 9.0</A>"));
        String table = page(client, "Sample:Open Incidents", "&displaytable=1");
        assertTrue(table.contains("<th scope=\"col\">Network</th>") && table.contains(">2.0</A>"), table);
        String history = page(client, "Sample:Incident History", "&displaytable=1");
        // The history table's column headers are dates in the en-US short format, hence "6/1/24,
        // ".
        assertTrue(history.contains("<th scope=\"col\">6/1/24, ") && history.contains("<A TITLE=\"5.0\">5.0</A>"),
                history);

        assertTrue(page(client, "Sample:Open Incidents", "").contains("NAME=\"customizeForm\" method=\"POST\""));
        // Posting chart type 5 through the customisation form gives polygon areas, one per pie
        // slice, with the same titles.
        String pie = post(client, FB + "params", "server", "localhost", "flashboard", "Sample:Open Incidents", "width", "400",
                "height", "300", "charttype", "5").body();
        assertTrue(pie.contains("<AREA SHAPE=\"POLY\"") && pie.contains("TITLE=\"Hardware = 3\""), pie);
    }

    /** The Flash page, whose data XML the get-key event hands out once; a locale without texts gets the default ones. */
    @Test
    void flashPageAndGetKey() throws Exception {
        HttpClient client = restDemo("en-US");
        String page = page(client, "Sample:Open Incidents", FLASH);
        // No ${...} placeholder is left unfilled in the Flash page.
        assertFalse(page.contains("${"), page);
        assertTrue(page.contains("resources/javascript/LocalizedMessages_en.js"), page);
        String key = find("Flashboard.showKey\\('([^']+)'", page);
        // In the Flash page the values are tab-separated with one decimal, after a leading space
        // and tab.
        assertTrue(page.contains("<data><![CDATA[ \t3.0\t2.0\t4.0]]></data>"), page);
        String xml = VisualizerTest.event(client, FB, "get-key", key).body();
        assertTrue(xml.startsWith("<flashboard name=\"Sample:Open Incidents\"") && xml.contains("Hardware\tNetwork\tSoftware"), xml);
        // A second get-key with the same key returns an empty body, so each key hands out its XML
        // once.
        assertEquals("", VisualizerTest.event(client, FB, "get-key", key).body());

        // fr-FR has no messages file of its own and gets the file without a language suffix.
        assertTrue(page(restDemo("fr-FR"), "Sample:Open Incidents", FLASH).contains("\"resources/javascript/LocalizedMessages.js\""));
    }

    /** HTML pages: statistics, history, history with the figures of now, and summaries, computed by the server. */
    @Test
    void htmlPagesOfEachKindOfData() throws Exception {
        HttpClient client = restDemo("en-US");
        String stats = page(client, "Sample:Incident Cost", HTML);
        // In HTML pages the values are joined with "|", with no decimals added.
        assertTrue(stats.contains("\"data\": \"555.5|240.5|235\"") && !stats.contains("${"), stats);
        String history = page(client, "Sample:Incident History", HTML);
        assertTrue(history.contains("\"seriesName\": \"Software\"") && history.contains("\"1717747200000\": 6"), history);
        String now = page(client, "Sample:Incident History Now", HTML);
        // Captures the first time key in the Hardware series that has the value 3 and is followed
        // by another time key.
        long latest = Long.parseLong(find("(?s)\"seriesName\": \"Hardware\".*?\"(17[0-9]{11})\": 3,\\s*\"17", now));
        // Raises latest to the largest 13-digit time anywhere in the page.
        Matcher times = Pattern.compile("\"(1[0-9]{12})\": ").matcher(now);
        while (times.find()) {
            latest = Math.max(latest, Long.parseLong(times.group(1)));
        }
        // The newest time must fall within the last 600000 ms, ten minutes, so the figures of now
        // were added at request time.
        assertTrue(latest > System.currentTimeMillis() - 600000, now);
        String summary = page(client, "Sample:Incident Summary", HTML);
        assertTrue(summary.contains("\"seriesName\": \"Network\"") && summary.contains(": 25"), summary);
    }

    /** The HTML page's script reads the names its data carries; its refresh (get-data) gets that data in the page's mode. */
    @Test
    void htmlPageScriptAndRefresh() throws Exception {
        HttpClient client = restDemo("en-US");
        String js = get(client, FB + "resources/javascript/Flashboard.js").body();
        String pages = page(client, "Sample:Incidents by Status", HTML) + page(client, "Sample:Incident History", HTML);
        // Each name must appear as a data key in one of the two pages and as a property read in
        // the script.
        for (String name : new String[] { "rowKeys", "data_info", "group_label", "seriesName" }) {
            assertTrue(pages.contains("\"" + name + "\": ") && js.contains("." + name), name);
        }
        String data = VisualizerTest.event(client, FB, "get-data", "<flashboard name=\"Sample:Open Incidents\" override=\"0\">"
                + "<prop name=\"schema\"><value>AR System Server Group Dashboard</value></prop></flashboard>").body();
        assertTrue(data.contains("<rowKeys><![CDATA[Hardware|Network|Software]]></rowKeys>")
                && data.contains("<data><![CDATA[3|2|4]]></data>"), data);
    }

    /** A history qualification alone keeps the variable's own query: the live figures count open incidents only. */
    @Test
    void historyQualificationKeepsTheQuery() throws Exception {
        HttpClient client = restDemo("en-US");
        // The history qualification is URL-encoded because page() appends it as given.
        String qual = "&varhistoryqual=" + URLEncoder.encode("0:'Value' > 4", StandardCharsets.UTF_8);
        // The live chart keeps Hardware at 3, so the variable's own query still applies.
        assertTrue(page(client, "Sample:Open Incidents", qual).contains("TITLE=\"Hardware = 3\""));
        String now = page(client, "Sample:Incident History Now", HTML + qual);
        // Hardware's data must hold exactly one time, with the value 3.
        assertTrue(now.matches("(?s).*\\{\"data\": \\{\"1[0-9]{12}\": 3}},\\s*\"seriesName\": \"Hardware\".*"), now);
    }

    /** Top 1 with the rest summed into Other: the series folded into Other keep their own values. */
    @Test
    void topSeriesWithOther() throws Exception {
        String page = page(restDemo("en-US"), "Sample:Incident History", HTML + "&topgbnum=1&topgbshowother=1");
        // At that time, Software|Other is expected to be 8 while Hardware keeps its own 3.
        assertTrue(page.matches("(?s).*\"1717574400000\": 8,[^}]*}},\\s*\"seriesName\": \"Software\\|Other\".*")
                && page.matches("(?s).*\"1717574400000\": 3,[^}]*}},\\s*\"seriesName\": \"Hardware\".*"), page);
    }

    /** A summary period spanning the whole timeframe is kept: the week of 8 to 14 June 2024 over 10 to 11 June. */
    @Test
    void summaryPeriodSpanningTheTimeframe() throws Exception {
        // startdate and enddate are 86400 apart, one day in seconds, while the page's time keys
        // are 13-digit milliseconds.
        String page = page(restDemo("en-US"), "Sample:Incident Summary", HTML + "&timeframe=custom&startdate=1718020800&enddate=1718107200");
        assertTrue(page.contains("\"1718409599000\": 18") && !page.contains("\"1717804799000\""), page);
    }

    /** A data filter keeps the rows of history (three columns) and what follows an OR. */
    @Test
    void dataFilter() throws Exception {
        String filtered = page(restDemo("en-US"), "Sample:Incident History", HTML + "&datafilter="
                + URLEncoder.encode("'40101' < 3 AND '40101' > 1 OR '40101' > 5", StandardCharsets.UTF_8));
        // The filter keeps 2 (below 3 and above 1) and values above 5, such as 6, and drops 3, 4
        // and 5. The \b keeps a longer number, such as 30, from counting as 3.
        assertTrue(filtered.contains("\"seriesName\": \"Hardware\"") && filtered.contains("\"seriesName\": \"Software\"")
                && filtered.contains("000\": 6") && !filtered.matches("(?s).*000\": [345]\\b.*"), filtered);
    }

    @Test
    void getDataAndGetMessageEvents() throws Exception {
        HttpClient client = restDemo("en-US");
        String data = VisualizerTest.event(client, FB, "get-data", "<flashboard name=\"Sample:Open Incidents\" override=\"0\">"
                + "<prop name=\"flashboard\"><value>Sample:Open Incidents</value></prop>"
                + "<prop name=\"debugflashdisplay\"><value>X999</value></prop></flashboard>").body();
        // In Flash mode, get-data returns one variable element with the same tab-separated values
        // as the Flash page.
        assertTrue(data.startsWith("<variables><variable name=\"Sample:Open Incidents by Category\"")
                && data.contains("<data><![CDATA[ \t3.0\t2.0\t4.0]]></data>"), data);
        String error = VisualizerTest.event(client, FB, "get-data", "<flashboard name=\"None\"/>").body();
        // An unknown flashboard comes back as a messages element holding ARERR [9200].
        assertTrue(error.startsWith("<variables><messages>") && error.contains("ARERR [9200]"), error);

        assertEquals("ARERR [3607] Required parameters are missing", VisualizerTest.event(client, FB, "get-message", "3607").body());
        // get-message returns an empty body for -1.
        assertEquals("", VisualizerTest.event(client, FB, "get-message", "-1").body());
        HttpResponse<String> missing = get(client, FB + "params?server=localhost&flashboard=Sample:Open%20Incidents");
        // A page request without width and height fails with 500, and the error lists the missing
        // parameter names.
        assertEquals(500, missing.statusCode());
        assertTrue(missing.body().contains("ARERR [3607] Required parameters are missing: width height"), missing.body());
    }

    /** The definitions are built by the plugin's factories from the server's text, again when it changes. */
    @Test
    void definitionFactories() throws Exception {
        // The plugin's definition factory returns null for this key of type TEXT.
        assertNull(new FBImageUtil().getDefinitionFactory().createFromString(null, new DefinitionKey("x", "TEXT"), "<x/>"));
        String form = "Sample:Plugin Definition";
        ARServerUser admin = new ARServerUser("MidTier Service", "midtier", null, "localhost", 0);
        String id = null;
        // Copies every definition whose name starts with "Sample:Incident Cost" under the name
        // "Test:Largest Cost". In the XML it also turns operation type 1 into 4 and renames the
        // title.
        for (Entry e : admin.getListEntryObjects(form, admin.parseQualification(form, "'Name' LIKE \"Sample:Incident Cost%\""),
                0, 0, null, new int[] { 41002, 41003, 41004 }, false, null)) {
            Entry copy = new Entry();
            copy.put(41001, new Value("Flashboard"));
            copy.put(41002, e.get(41002));
            copy.put(41003, new Value(e.get(41003).toString().replace("Sample:Incident Cost", "Test:Largest Cost")));
            copy.put(41004, new Value(e.get(41004).toString().replace("Sample:Incident Cost", "Test:Largest Cost")
                    .replace("operation type=\"1\"", "operation type=\"4\"").replace("\"Incident Cost\"", "\"Largest Cost\"")));
            String created = admin.createEntry(form, copy);
            // Keeps the id of the created FLASHBOARD entry so it can be changed below.
            id = "FLASHBOARD".equals(e.get(41002).toString()) ? created : id;
        }
        HttpClient client = restDemo("en-US");
        String page = page(client, "Test:Largest Cost", HTML);
        assertTrue(page.contains("\"title\": \"Largest Cost\"") && page.contains("\"data\": \"300|120|95\""), page);
        Entry changed = new Entry();
        changed.put(41004, new Value(admin.getEntry(form, id, new int[] { 41004 }).get(41004).toString()
                .replace("\"Largest Cost\"", "\"Largest Costs\"")));
        changed.put(6, new Value(new Timestamp(1)));
        admin.setEntry(form, id, changed);
        // The same client sees the new title, so the definition was built again from the changed
        // entry.
        assertTrue(page(client, "Test:Largest Cost", HTML).contains("\"title\": \"Largest Costs\""));
    }

    /** A server before 7.0: the flashboard, its variables and data source from the flashboard forms. */
    @Test
    void preVersion70Server() throws Exception {
        Configuration cfg = Configuration.getInstance();
        // Adds "legacy" to the server list with localhost's stored password.
        cfg.setProperty("arsystem.arservers_list", "localhost,legacy");
        cfg.setProperty("arsystem.arservers.legacy.port", "0");
        cfg.setProperty("arsystem.arservers.legacy.password", cfg.getProperty("arsystem.arservers.localhost.password"));
        try {
            String page = page(restDemo("en-US"), "legacy", "Sample:Legacy Incidents", "").body();
            assertTrue(page.contains("TITLE=\"Network = 2\"") && page.contains("TITLE=\"Hardware = 1\""), page);
        } finally {
            cfg.setProperty("arsystem.arservers_list", "localhost");
            cfg.deleteProperty("arsystem.arservers.legacy.port");
            cfg.deleteProperty("arsystem.arservers.legacy.password");
        }
    }

    /** AND binds tighter than OR in a data filter, also around and inside parens. */
    @Test
    void dataFilterPrecedence() throws Exception {
        HttpClient client = restDemo("en-US");
        // All three filters should keep 2 and 6 and drop 3, 4 and 5, the same as dataFilter. The
        // extra "> 0" and "> 1" terms only regroup the same conditions.
        for (String filter : new String[] { "'40101' < 3 AND '40101' > 0 AND '40101' > 1 OR '40101' > 5",
                "'40101' < 3 AND ('40101' > 1 AND '40101' > 0) OR '40101' > 5",
                "('40101' < 3 AND '40101' > 1 OR '40101' > 5) AND '40101' > 0" }) {
            String filtered = page(client, "Sample:Incident History",
                    HTML + "&datafilter=" + URLEncoder.encode(filter, StandardCharsets.UTF_8));
            assertTrue(filtered.contains("000\": 6") && !filtered.matches("(?s).*000\": [345]\\b.*"), filter + ": " + filtered);
        }
    }

    /** A resource that the plugin does not have is answered with 404, also to a client asking if it changed. */
    @Test
    void missingResource() throws Exception {
        HttpClient client = restDemo("en-US");
        assertEquals(404, get(client, FB + "resources/javascript/Missing.js").statusCode());
        // A conditional request for a missing resource also gets 404, not 304.
        assertEquals(404, get(client, FB + "resources/javascript/Missing.js", "If-Modified-Since",
                "Mon, 03 Jun 2024 00:00:00 GMT").statusCode());
    }

    /** A variable whose secondary group-by is empty is grouped by its primary one alone. */
    @Test
    void emptySecondaryGroupBy() throws Exception {
        HttpClient client = restDemo("en-US");
        // secondarygroupby is present but empty.
        define("VARIABLE", "Test:Grouped Cost by Category", "<variable name=\"Test:Grouped Cost by Category\" guid=\"SAMPLE-VAR-2\" form=\"Sample:Incident\" qual=\"'Cost' &gt; 0\">"
                + "<operation type=\"1\" expression=\"'Cost'\" primarygroupby=\"Category\" secondarygroupby=\"\"/></variable>");
        define("FLASHBOARD", "Test:Grouped Cost", "<flashboard name=\"Test:Grouped Cost\" title=\"Cost\" fbtype=\"0\" charttype=\"1\" color=\"ffffff\">"
                + "<timeframe type=\"0\" timeview=\"days\"/><variable enable=\"1\" name=\"Test:Grouped Cost by Category\"/></flashboard>");
        String page = page(client, "Test:Grouped Cost", HTML);
        assertTrue(page.contains("\"data\": \"555.5|240.5|235\""), page);
    }

    /**
     * Creates one definition entry as the mid-tier service user. It uses the same four fields as
     * the copies in definitionFactories: plugin name, type, name and XML.
     */
    private static void define(String type, String name, String xml) throws Exception {
        Entry e = new Entry();
        e.put(41001, new Value("Flashboard"));
        e.put(41002, new Value(type));
        e.put(41003, new Value(name));
        e.put(41004, new Value(xml));
        new ARServerUser("MidTier Service", "midtier", null, "localhost", 0).createEntry("Sample:Plugin Definition", e);
    }

    /** An average over a month of history is the mean of its days (Hardware: 2, 2, 3, 4, 3, 3, 2). */
    @Test
    void averagePerMonth() throws Exception {
        HttpClient client = restDemo("en-US");
        define("VARIABLE", "Test:Average Open", "<variable name=\"Test:Average Open\" guid=\"SAMPLE-VAR-1\" form=\"Sample:Incident\" qual=\"\">"
                + "<operation type=\"2\" expression=\"'Cost'\" primarygroupby=\"Category\"/><history enable=\"1\"/></variable>");
        define("FLASHBOARD", "Test:Average per Month", "<flashboard name=\"Test:Average per Month\" title=\"Average\" fbtype=\"0\" charttype=\"0\" color=\"ffffff\">"
                + "<options displaytype=\"1\"/><timeframe type=\"0\" timeview=\"months\"/><variable enable=\"1\" name=\"Test:Average Open\"/></flashboard>");
        String table = page(client, "Test:Average per Month", "&displaytable=1&xaxistime=1");
        // 2 + 2 + 3 + 4 + 3 + 3 + 2 = 19, and 19 / 7 = 2.714285714285714.
        assertTrue(table.contains("<th scope=\"row\">Hardware</th><td><A TITLE=\"2.714285714285714\">"), table);
    }

    /** History with the figures of now of a variable without group-by fields: the stored days and the count of now. */
    @Test
    void historyNowWithoutGroupBy() throws Exception {
        HttpClient client = restDemo("en-US");
        define("FLASHBOARD", "Test:Open Incidents Now", "<flashboard name=\"Test:Open Incidents Now\" title=\"Open\" fbtype=\"0\" charttype=\"0\" color=\"ffffff\">"
                + "<options displaytype=\"3\"/><timeframe type=\"0\" timeview=\"days\"/><variable enable=\"1\" name=\"Sample:Open Incidents\"/></flashboard>");
        String now = page(client, "Test:Open Incidents Now", HTML);
        long latest = 0;
        // Finds the newest time that has the value 9, the current open count of 3 + 2 + 4.
        Matcher nine = Pattern.compile("\"(1[0-9]{12})\": 9\\b").matcher(now);
        while (nine.find()) {
            latest = Math.max(latest, Long.parseLong(nine.group(1)));
        }
        // The stored day keeps its own 10, and the count of 9 is stamped within the last ten
        // minutes.
        assertTrue(now.contains("\"1717747200000\": 10") && latest > System.currentTimeMillis() - 600000, now);
    }
}
