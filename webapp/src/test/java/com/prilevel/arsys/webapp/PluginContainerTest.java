package com.prilevel.arsys.webapp;

import static com.prilevel.arsys.webapp.WebAppServer.*;
import static org.junit.jupiter.api.Assertions.*;

import com.prilevel.arsys.goat.FormContext;
import com.prilevel.arsys.plugincontainer.ARPluginContextEX;
import com.prilevel.arsys.plugincontainer.CacheableDefinition;
import com.prilevel.arsys.plugincontainer.Definition;
import com.prilevel.arsys.plugincontainer.DefinitionFactory;
import com.prilevel.arsys.plugincontainer.DefinitionKey;
import com.prilevel.arsys.plugincontainer.LocalizedStringID;
import com.prilevel.arsys.plugincontainer.NoPermissionException;
import com.prilevel.arsys.plugincontainer.Plugin;
import com.prilevel.arsys.plugincontainer.PluginConfig;
import com.prilevel.arsys.plugincontainer.PluginContext;
import com.prilevel.arsys.plugincontainer.PluginServlet;
import com.prilevel.arsys.stubs.SessionData;
import com.zaldetra.arsys.api.ARServerUser;
import com.zaldetra.arsys.api.Entry;
import com.zaldetra.arsys.api.Timestamp;
import com.zaldetra.arsys.api.Value;

import java.io.IOException;
import java.io.InputStream;
import java.net.http.HttpClient;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The plugin container's rules, with a plugin of its own registered on a second PluginServlet at /testplugins/*. */
class PluginContainerTest {

    static final AtomicInteger INITS = new AtomicInteger();

    /**
     * Shows the definition text (TEXT type) with its object's identity; with "strings", the localized strings 1 and 2.
     * Answers an event with its type and data, the signed-in user and the form context.
     */
    public static class TestPlugin implements Plugin, DefinitionFactory {

        public void init(PluginConfig config) {
            INITS.incrementAndGet();
        }

        public void processRequest(PluginContext pc) throws IOException, NoPermissionException {
            // The type TEXT must match the type stored with the definition entries created in the
            // test below.
            DefinitionKey key = new DefinitionKey(pc.getRequest().getParameter("name"), "TEXT");
            // Without the strings parameter the definition's toString is written; with it, strings
            // 1 and 2 are written as Arrays.toString, for example "[un, null]" when only the first
            // exists for the locale.
            pc.getResponse().getWriter().write(pc.getRequest().getParameter("strings") == null
                    ? ((ARPluginContextEX) pc).getDefinitionService().getDefinition(key).toString()
                    : Arrays.toString(pc.getLocaleService().getLocalizedStrings(
                            new LocalizedStringID[] { new LocalizedStringID(key, 1), new LocalizedStringID(key, 2) })));
        }

        public String handleEvent(PluginContext pc, String eventType, String data) {
            // For event get-key with data k1 and user Demo this yields "get-key:k1 for Demo at
            // ../../".
            return eventType + ":" + data + " for " + SessionData.get().getUserName() + " at "
                    + FormContext.get().getRelativeContextURL();
        }

        public DefinitionFactory getDefinitionFactory() {
            return this;
        }

        public void cleanup() {
        }

        public Definition createFromStream(PluginContext pc, DefinitionKey key, InputStream is) throws IOException {
            // Decodes the bytes with the platform default charset before taking the string path.
            return createFromString(pc, key, new String(is.readAllBytes()));
        }

        public Definition createFromString(PluginContext pc, DefinitionKey key, String text) {
            return new CacheableDefinition() {
                public String toString() {
                    // The identity hash makes two equal bodies prove the same cached Definition
                    // object was reused, and a different suffix proves a rebuild.
                    return text + "@" + System.identityHashCode(this);
                }
            };
        }
    }

    @BeforeAll
    static void registerTestPlugin() throws Exception {
        ServletHolder holder = new ServletHolder(PluginServlet.class);
        // The init parameter name Test is the plugin name the servlet matches against the first
        // path segment after /testplugins/.
        holder.setInitParameter("Test", TestPlugin.class.getName());
        // Registered in BeforeAll so the mapping exists before any test sends a request to it.
        context().addServlet(holder, "/testplugins/*");
    }

    /**
     * idValues alternates field id and value; Integer values become integer Values and anything
     * else is cast to String, so an odd count or another type throws. Returns the new entry's id.
     */
    private static String create(String form, Object... idValues) throws Exception {
        Entry entry = new Entry();
        for (int i = 0; i < idValues.length; i += 2) {
            entry.put((Integer) idValues[i], idValues[i + 1] instanceof Integer ? new Value((int) idValues[i + 1])
                    : new Value((String) idValues[i + 1]));
        }
        return new ARServerUser("MidTier Service", "midtier", null, "localhost", 0).createEntry(form, entry);
    }

    @Test
    void findsThePluginByTheFirstSegmentForASignedInUser() throws Exception {
        HttpClient demo = demo();
        // The signed-in check comes before the lookup: an anonymous client gets 401, while Demo
        // gets 404 for an unknown or empty plugin name.
        assertEquals(401, get(client(), "/plugins/Visualizer/params").statusCode());
        assertEquals(404, get(demo, "/plugins/Visualize/params").statusCode());
        assertEquals(404, get(demo, "/plugins/").statusCode());
        assertEquals("get-key:k1 for Demo at ../../", VisualizerTest.event(demo, "/testplugins/Test/", "get-key", "k1").body());
        assertEquals(401, VisualizerTest.event(client(), "/testplugins/Test/", "get-key", "k1").statusCode());
        assertEquals(1, INITS.get());
    }

    @Test
    void definitionsAreBuiltFromTheServerAndKeptWhileUnchanged() throws Exception {
        HttpClient demo = demo();
        String id = create("Sample:Plugin Definition", 41001, "Test", 41002, "TEXT", 41003, "one", 41004, "first");
        String first = get(demo, "/testplugins/Test/params?name=one").body();
        assertTrue(first.startsWith("first@"), first);
        // The second fetch returns the same identity suffix, so the definition was cached rather
        // than rebuilt.
        assertEquals(first, get(demo, "/testplugins/Test/params?name=one").body());
        Entry changed = new Entry();
        changed.put(41004, new Value("second"));
        changed.put(6, new Value(new Timestamp(1)));
        // After the stored text changes, the next fetch starts with second@, so the cache notices
        // the changed entry.
        new ARServerUser("MidTier Service", "midtier", null, "localhost", 0).setEntry("Sample:Plugin Definition", id, changed);
        assertTrue(get(demo, "/testplugins/Test/params?name=one").body().startsWith("second@"));
        // A name with no stored definition ends in a 500.
        assertEquals(500, get(demo, "/testplugins/Test/params?name=none").statusCode());

        create("Sample:Plugin Localized String", 41001, "Test", 41002, "TEXT", 41003, "one", 41011, "fr", 41012, 1, 41013, "un");
        create("Sample:Plugin Localized String", 41001, "Test", 41002, "TEXT", 41003, "one", 41011, "de", 41012, 2, 41013, "zwei");
        // The fr-FR client gets string 1 in French, and null for string 2, which exists only in
        // German.
        assertEquals("[un, null]", get(restDemo("fr-FR"), "/testplugins/Test/params?name=one&strings=1").body());
    }
}
