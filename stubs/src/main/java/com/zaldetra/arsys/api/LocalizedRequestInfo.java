/* Stand-in for the server client API (not available here), backed by the in-memory server in memserver. */
package com.zaldetra.arsys.api;

/** Names a localized text to fetch: e.g. a field label (type 0), "form_fieldId_label" for the field id. */
public class LocalizedRequestInfo {

    private final String name;
    private final int type;
    private final int id;

    public LocalizedRequestInfo(String name, int type, int id) {
        this.name = name;
        this.type = type;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }
}
