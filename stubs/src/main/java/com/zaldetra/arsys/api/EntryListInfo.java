/* Stand-in for the server client API (not available here), backed by the in-memory server in memserver. */
package com.zaldetra.arsys.api;

public class EntryListInfo {

    private final String entryId;

    public EntryListInfo(String entryId) {
        this.entryId = entryId;
    }

    public String getEntryID() {
        return entryId;
    }
}
