/* Stand-in for the companion notification client (not available here). */
package com.zaldetra.arsys.companion.client.notification;

import com.zaldetra.arsys.api.ARException;
import com.zaldetra.arsys.api.ARServerUser;
import com.zaldetra.arsys.api.Entry;
import com.zaldetra.arsys.api.memserver.MemServer;
import com.zaldetra.arsys.companion.client.Poller;
import com.zaldetra.arsys.companion.client.d2ppackage.D2PPackageClient;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Watches the package form of a server (MemServer.D2P_FORM): after start(), every interval it reads the entries
 * again and hands each created or changed one to the listeners, on its own daemon thread.
 */
public class NotificationClient {

    private final ARServerUser user;
    private final List<D2PPackageClient> listeners = new CopyOnWriteArrayList<>();
    private final Poller poller;

    NotificationClient(String server, ARServerUser user, int intervalSeconds) {
        this.user = user;
        this.poller = new Poller("notification client " + server, intervalSeconds);
    }

    public void addListener(D2PPackageClient c) {
        listeners.add(c);
    }

    public void start() {
        poller.start(this::check);
    }

    public void stop() {
        poller.stop();
    }

    /** A check against the entries read now: each poll passes on those created or changed since the last. */
    private Runnable check() {
        AtomicReference<Map<String, Entry>> known = new AtomicReference<>(read(new HashMap<>()));
        return () -> {
            Map<String, Entry> last = known.get();
            Map<String, Entry> now = read(last);
            for (Map.Entry<String, Entry> e : now.entrySet()) {
                if (!e.getValue().equals(last.get(e.getKey())) && poller.isPolling()) {
                    listeners.forEach(l -> l.received(e.getValue()));
                }
            }
            known.set(now);
        };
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
