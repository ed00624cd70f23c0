/* Stand-in for the server client API (not available here), backed by the in-memory server in memserver. */
package com.zaldetra.arsys.api;

import java.util.LinkedHashMap;

/** An entry: field id to value. Entries read from the server always carry field 1, the entry id. */
public class Entry extends LinkedHashMap<Integer, Value> {

    private static final long serialVersionUID = 1L;

    public String getEntryId() {
        Value id = get(1);
        return id == null ? null : (String) id.getValue();
    }
}
