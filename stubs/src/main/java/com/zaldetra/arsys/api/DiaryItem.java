/* Stand-in for the server client API (not available here), backed by the in-memory server in memserver. */
package com.zaldetra.arsys.api;

public class DiaryItem {

    private final Timestamp timestamp;
    private final String user;
    private final String text;

    public DiaryItem(Timestamp timestamp, String user, String text) {
        this.timestamp = timestamp;
        this.user = user;
        this.text = text;
    }

    public Timestamp getTimestamp() {
        return timestamp;
    }

    public String getUser() {
        return user;
    }

    public String getText() {
        return text;
    }
}
