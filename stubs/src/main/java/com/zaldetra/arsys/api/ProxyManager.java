/* Stand-in for the server client API (not available here), backed by the in-memory server in memserver. */
package com.zaldetra.arsys.api;

/** Connection-pool settings. The in-memory server needs no connections, so they are only kept. */
public class ProxyManager {

    private static volatile long connectionLifespan;
    private static volatile boolean useConnectionPooling;
    private static volatile PoolInfo poolInfo;

    public static void setConnectionLifespan(long millis, Object unused) {
        connectionLifespan = millis;
    }

    public static void setUseConnectionPooling(boolean use) {
        useConnectionPooling = use;
    }

    public static void adjustConnectionPoolVariables(PoolInfo info) {
        poolInfo = info;
    }

    public static class PoolInfo {

        private final int maxConnections;
        private final int minConnections;
        private final long idleTimeMillis;

        public PoolInfo(int maxConnections, int minConnections, long idleTimeMillis, Object unused) {
            this.maxConnections = maxConnections;
            this.minConnections = minConnections;
            this.idleTimeMillis = idleTimeMillis;
        }
    }
}
