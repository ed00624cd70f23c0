/*
 * Checks work done when the web application starts and when sessions begin and end. It also covers
 * several shared services: the cache-folder lock, validation of the configuration folder, session
 * attributes and their cleanup, shared server settings read from a settings form, localized texts,
 * reference-count caches, and per-server admin users with field permissions. Most tests call
 * start() first, because these services read the configuration folder and the in-memory server
 * that WebAppServer sets up. Files and properties that a test changes are put back in finally
 * blocks.
 */
package com.prilevel.arsys.webapp;

import static com.prilevel.arsys.webapp.WebAppServer.*;
import static org.junit.jupiter.api.Assertions.*;

import com.prilevel.arsys.config.Configuration;
import com.prilevel.arsys.goat.cache.Utility;
import com.prilevel.arsys.goat.field.FieldGraph;
import com.prilevel.arsys.rest.service.SharedServerCSSParamService;
import com.prilevel.arsys.share.Cache;
import com.prilevel.arsys.share.ConfigValidator;
import com.prilevel.arsys.share.MessageTranslation;
import com.prilevel.arsys.share.RefCountCacheManager;
import com.prilevel.arsys.support.SessionWrapper;
import com.zaldetra.arsys.api.ARServerUser;
import com.zaldetra.arsys.api.Entry;
import com.zaldetra.arsys.api.LocalizedRequestInfo;
import com.zaldetra.arsys.api.LocalizedValueInfo;
import com.zaldetra.arsys.api.Value;

import java.net.http.HttpClient;
import java.nio.channels.FileChannel;
import java.nio.channels.OverlappingFileLockException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpSession;

import org.eclipse.jetty.server.session.SessionHandler;
import org.junit.jupiter.api.Test;

/** The context listener's start-up work, the session listener, the shared server settings, texts and the caches. */
class StartupAndCacheTest {

    @Test
    void startupTakesTheCacheFolderAndChecksTheConfigFolder() throws Exception {
        start();
        // The running application holds the lock on cache.lck. tryLock from the same JVM therefore
        // throws OverlappingFileLockException instead of returning a lock, which shows the lock is
        // held inside this process.
        try (FileChannel lock = FileChannel.open(CONFIG_DIR.resolve("cache/cache.lck"), StandardOpenOption.WRITE)) {
            assertThrows(OverlappingFileLockException.class, lock::tryLock);
        }
        ConfigValidator validator = new ConfigValidator();
        assertTrue(validator.isValidConfig(CONFIG_DIR.toString(), false));
        // Deleting one message properties file makes the folder invalid. Its bytes are read first
        // and written back in finally, so the copied configuration stays whole for the other
        // tests.
        Path file = CONFIG_DIR.resolve("LocalizedMessages_ja.properties");
        byte[] kept = Files.readAllBytes(file);
        Files.delete(file);
        try {
            assertFalse(validator.isValidConfig(CONFIG_DIR.toString(), false));
        } finally {
            Files.write(file, kept);
        }
    }

    @Test
    void sessionsGetTimeOutAttributesAndTheirStateGoesWithThem() throws Exception {
        // The property is only needed while the logon creates the session, and is deleted right
        // after it.
        Configuration.getInstance().setProperty("arsystem.exclude_table_autorefresh", "true");
        HttpClient client;
        try {
            client = demo();
        } finally {
            Configuration.getInstance().deleteProperty("arsystem.exclude_table_autorefresh");
        }
        SessionHandler sessions = context().getSessionHandler();
        HttpSession session = sessions.getSession(sessions.getSessionIdManager().getId(sessionId(client)));
        // 90 minutes in milliseconds is 5,400,000. The end time stamp must lie more than 89
        // minutes ahead, which leaves a minute for the test's own running time.
        assertEquals(90 * 60000L, session.getAttribute("SessionTimeOutInMillis"));
        assertTrue((Long) session.getAttribute("SessionEndTimeStamp") > System.currentTimeMillis() + 89 * 60000L);
        assertNotNull(SessionWrapper.getInstance().getAttribute(session, "usercredentials"));
        // Invalidating the session must also drop the credentials SessionWrapper keeps for it.
        session.invalidate();
        assertNull(SessionWrapper.getInstance().getAttribute(session, "usercredentials"));
    }

    @Test
    void sharedServerSettingsAreReadFromTheServerAndRefreshed() throws Exception {
        start();
        // Writes the settings straight into the in-memory server as the admin user, without going
        // through the web application.
        ARServerUser admin = new ARServerUser("MidTier Service", "midtier", null, "localhost", 0);
        String form = "AR System Configuration Component Setting";
        Entry setting = new Entry();
        setting.put(3201, new Value("com.zaldetra.arsys.server.shared"));
        setting.put(3204, new Value("Enable-Progressive-Views"));
        setting.put(3205, new Value("T"));
        String id = admin.createEntry(form, setting);
        // The same Entry is reused, so the second row keeps 3201 and only 3204 and 3205 change.
        setting.put(3204, new Value("arsystem.enableAnalytics"));
        setting.put(3205, new Value("yes"));
        admin.createEntry(form, setting);
        SharedServerCSSParamService settings = SharedServerCSSParamService.getInstance();
        assertTrue(settings.isPWAEnable("localhost"));
        // The analytics value yes is expected to read as false.
        assertFalse(settings.isEnableAnalytics("localhost"));

        Entry change = new Entry();
        change.put(3205, new Value("0"));
        admin.setEntry(form, id, change);
        // After the value changes to 0 the service still answers true from what it read earlier,
        // until syncSharedCCSParam reloads it.
        assertTrue(settings.isPWAEnable("localhost"));
        settings.syncSharedCCSParam();
        assertFalse(settings.isPWAEnable("localhost"));
    }

    @Test
    void textsInTheUsersLanguage() throws Exception {
        start();
        // A French text comes from the message catalog. Height has no translation and comes back
        // unchanged.
        assertEquals("(aucune entr\u00e9e dans le menu)", MessageTranslation.getLocalizedText("fr_FR", "(no entries in menu)"));
        assertEquals("Height", MessageTranslation.getLocalizedText("fr_FR", "Height"));
        Map<String, LocalizedRequestInfo> requests = new LinkedHashMap<>();
        // Three requests on field 7 of Ticket: the label and the alias of value 1 resolve from the
        // French view (Statut, Fermé). The altText has no French value and is left out, so the map
        // holds 2 entries.
        requests.put("7label", new LocalizedRequestInfo("Ticket_7_label", 0, 7));
        requests.put("71alias", new LocalizedRequestInfo("Ticket_7_1_alias", 0, 7));
        requests.put("7altText", new LocalizedRequestInfo("Ticket_7_altText", 0, 7));
        Map<String, LocalizedValueInfo> texts = MessageTranslation.getServerMultipleLocalizedValues("localhost", "fr_FR", requests);
        assertEquals("Statut", texts.get("7label").getValue().toString());
        assertEquals("Ferm\u00e9", texts.get("71alias").getValue().toString());
        assertEquals(2, texts.size());
    }

    @Test
    void referenceCountsAreKeptPerServerSavedAndResetByAFlush() throws Exception {
        start();
        RefCountCacheManager refs = new RefCountCacheManager();
        // Two counts for handle h1 on two servers and two localhost values; save(true) persists
        // them so that a new manager reads them back.
        refs.incrementRefCount("h1", "al:localhost/Sample:Ticket");
        refs.incrementRefCount("h1", "al:other/Sample:Ticket");
        refs.addToServerSpecificMap("h1", "localhost", RefCountCacheManager.PROP_GRANTED_KEYS, "k1");
        refs.addToServerSpecificMap("h1", "localhost", RefCountCacheManager.ACTIVELINK_CHANGE_TIMESTAMP, 5L);
        refs.save(true);

        RefCountCacheManager saved = new RefCountCacheManager();
        assertEquals("k1", saved.getServerSpecificMapProperty("h1", "localhost", RefCountCacheManager.PROP_GRANTED_KEYS));
        // The flush is called with LocalHost in different case and still clears localhost's
        // granted keys, while the active-link change time survives it.
        Cache.flush(true, "LocalHost");
        assertNull(saved.getServerSpecificMapProperty("h1", "localhost", RefCountCacheManager.PROP_GRANTED_KEYS));
        assertEquals(5L, saved.getServerSpecificMapProperty("h1", "localhost", RefCountCacheManager.ACTIVELINK_CHANGE_TIMESTAMP));

        // The first decrement returns false and the second returns true, after which h1 has no
        // localhost map at all.
        assertFalse(saved.decrementRefCount("al:localhost/Sample:Ticket", "h1"));
        assertTrue(saved.decrementRefCount("al:other/Sample:Ticket", "h1"));
        assertNull(saved.getServerSpecificMap("h1", "localhost"));
    }

    @Test
    void adminUsersAreKeptPerServerAndFieldsPassByPermission() throws Exception {
        start();
        // The admin user is MidTier Service and is cached, so the second call returns the same
        // object. An unknown server gives null.
        ARServerUser admin = Utility.getAdminUser("localhost", null);
        assertEquals("MidTier Service", admin.getUser());
        assertSame(admin, Utility.getAdminUser("localhost", null));
        assertNull(Utility.getAdminUser("nowhere", null));
        FieldGraph graph = FieldGraph.get("localhost", "Sample:Ticket", null);
        graph.getField(8);
        // Field 8 is searched three levels below the root, among the children of the root's
        // grandchildren.
        FieldGraph.Node summary = java.util.Arrays.stream(graph.getRoot().getChildren(null, false))
                .flatMap(n -> java.util.Arrays.stream(n.getChildren(null, false))).flatMap(n -> java.util.Arrays.stream(n.getChildren(null, false)))
                .filter(n -> n.fldID == 8).findFirst().orElseThrow();
        // The root passes with no permission map. Field 8 passes only with a map that holds 8, and
        // fails with a map lacking it or with none.
        assertTrue(Utility.checkPermission(graph.getRoot(), null));
        assertTrue(Utility.checkPermission(summary, Map.of(8, 8)));
        assertFalse(Utility.checkPermission(summary, Map.of(7, 7)));
        assertFalse(Utility.checkPermission(summary, null));
    }
}
