/* Stand-in for the companion package deployment client (not available here). */
package com.zaldetra.arsys.companion.client.d2ppackage;

import com.zaldetra.arsys.api.Entry;
import com.zaldetra.arsys.api.Value;
import com.zaldetra.arsys.api.memserver.MemServer;

/** Receives the package form's entry notifications of a NotificationClient and, while started, passes them on. */
public class D2PPackageClient {

    private final D2PPackageListener listener;
    private volatile boolean started;

    D2PPackageClient(D2PPackageListener listener) {
        this.listener = listener;
    }

    public void start() {
        started = true;
    }

    public void stop() {
        started = false;
    }

    /** A created or changed entry of the package form. */
    public void received(Entry e) {
        if (started) {
            listener.process(new D2PPackage(e.getEntryId(), text(e.get(MemServer.D2P_NAME)),
                    text(e.get(MemServer.D2P_VERSION)), text(e.get(MemServer.D2P_TYPE)),
                    text(e.get(MemServer.D2P_STATUS))));
        }
    }

    private static String text(Value v) {
        return v == null || v.getValue() == null ? null : v.toString();
    }
}
