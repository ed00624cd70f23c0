/* Stand-in for the companion notification client (not available here). */
package com.zaldetra.arsys.companion.client.notification;

import com.zaldetra.arsys.api.ARException;
import com.zaldetra.arsys.api.ARServerUser;
import com.zaldetra.arsys.api.Entry;
import com.zaldetra.arsys.api.memserver.MemServer;
import com.zaldetra.arsys.companion.client.d2ppackage.D2PPackageClient;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Watches the package form of a server (MemServer.D2P_FORM): after start(), every interval it reads the entries
 * again and hands each created or changed one to the listeners, on its own daemon thread.
 */
public class NotificationClient {

    private final String server;
    private final ARServerUser user;
    private final int intervalSeconds;
    private final List<D2PPackageClient> listeners = new CopyOnWriteArrayList<>();
    private volatile Thread poller;

    NotificationClient(String server, ARServerUser user, int intervalSeconds) {
        this.server = server;
        this.user = user;
        this.intervalSeconds = Math.max(intervalSeconds, 1);
    }

    public void addListener(D2PPackageClient c) {
        listeners.add(c);
    }

    public synchronized void start() {
        if (poller == null) {
            Map<String, Entry> known = read(new HashMap<>());
            poller = new Thread(() -> poll(known), "notification client " + server);
            poller.setDaemon(true);
            poller.start();
        }
    }

    public synchronized void stop() {
        if (poller != null) {
            poller.interrupt();
            poller = null;
        }
    }

    private void poll(Map<String, Entry> known) {
        Thread self = Thread.currentThread();
        try {
            while (poller == self) {
                Thread.sleep(intervalSeconds * 1000L);
                Map<String, Entry> now = read(known);
                for (Map.Entry<String, Entry> e : now.entrySet()) {
                    if (!e.getValue().equals(known.get(e.getKey())) && poller == self) {
                        listeners.forEach(l -> l.received(e.getValue()));
                    }
                }
                known = now;
            }
        } catch (InterruptedException e) {
            // stopped
        }
    }

    /** The package entries by id, or the last ones known when they cannot be read. */
    private Map<String, Entry> read(Map<String, Entry> last) {
        try {
            Map<String, Entry> entries = new HashMap<>();
            for (Entry e : user.getListEntryObjects(MemServer.D2P_FORM, null, 0, 0, null, null, false, null)) {
                entries.put(e.getEntryId(), e);
            }
            return entries;
        } catch (ARException e) {
            return last;
        }
    }
}
