/* Stand-in for the server client API (not available here), backed by the in-memory server in memserver. */
package com.zaldetra.arsys.api;

public class StatusHistoryItem {

    private final String user;
    private final Timestamp timestamp;

    public StatusHistoryItem(String user, Timestamp timestamp) {
        this.user = user;
        this.timestamp = timestamp;
    }

    public String getUser() {
        return user;
    }

    public Timestamp getTimestamp() {
        return timestamp;
    }
}
