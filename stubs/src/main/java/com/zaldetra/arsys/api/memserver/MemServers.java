/* Stand-in for the server client API (not available here): the registry of in-memory servers. */
package com.zaldetra.arsys.api.memserver;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The in-memory servers by name (names compare without case). On first use the JSON file named by the system
 * property zaldetra.arsys.data, else the environment variable ZALDETRA_ARSYS_DATA, is loaded (format: DataLoader).
 * Tests may reset() and load their own data, or build it with addServer(...).addForm(...). Reporting servers
 * (addReporting) are kept by URL. With the system property zaldetra.arsys.console the loopback console (MemConsole)
 * starts too.
 */
public final class MemServers {

    public static final String DATA_PROPERTY = "zaldetra.arsys.data";
    public static final String DATA_ENV = "ZALDETRA_ARSYS_DATA";
    /** The port of the loopback console (MemConsole) to start with the servers, if set. */
    public static final String CONSOLE_PROPERTY = "zaldetra.arsys.console";

    private static final Map<String, MemServer> SERVERS = new ConcurrentHashMap<>();
    private static final Map<String, MemReporting> REPORTING = new ConcurrentHashMap<>();
    private static volatile boolean initialised;

    private MemServers() {
    }

    /** The server of that name, or null. */
    public static MemServer get(String name) {
        init();
        return name == null ? null : SERVERS.get(name.trim().toLowerCase(Locale.ROOT));
    }

    /** A new empty server, replacing any of that name. */
    public static MemServer addServer(String name) {
        init();
        MemServer s = new MemServer(name);
        SERVERS.put(name.trim().toLowerCase(Locale.ROOT), s);
        return s;
    }

    /** The reporting server at that URL (a trailing / does not count), or null. */
    public static MemReporting reporting(String url) {
        init();
        return url == null ? null : REPORTING.get(reportingKey(url));
    }

    /** A new empty reporting server, replacing any at that URL. */
    public static MemReporting addReporting(String url) {
        init();
        MemReporting r = new MemReporting();
        REPORTING.put(reportingKey(url), r);
        return r;
    }

    private static String reportingKey(String url) {
        String key = url.trim().toLowerCase(Locale.ROOT);
        return key.endsWith("/") ? key.substring(0, key.length() - 1) : key;
    }

    /** Adds the servers of a data file, replacing those of the same names. */
    public static synchronized void load(Path file) throws IOException {
        initialised = true;
        DataLoader.load(Files.readString(file), file.toAbsolutePath().getParent());
    }

    /** Adds the servers of a JSON text, replacing those of the same names. */
    public static synchronized void load(String json) {
        initialised = true;
        DataLoader.load(json, Path.of(""));
    }

    /** Removes every server; the data file is not loaded again. */
    public static synchronized void reset() {
        initialised = true;
        SERVERS.clear();
        REPORTING.clear();
    }

    private static void init() {
        if (!initialised) {
            synchronized (MemServers.class) {
                if (!initialised) {
                    initialised = true;
                    if (Integer.getInteger(CONSOLE_PROPERTY) != null) {
                        MemConsole.start(Integer.getInteger(CONSOLE_PROPERTY));
                    }
                    String file = System.getProperty(DATA_PROPERTY, System.getenv(DATA_ENV));
                    if (file != null && !file.isBlank()) {
                        try {
                            load(Path.of(file));
                        } catch (IOException e) {
                            throw new UncheckedIOException("cannot read " + file, e);
                        }
                    }
                }
            }
        }
    }
}
