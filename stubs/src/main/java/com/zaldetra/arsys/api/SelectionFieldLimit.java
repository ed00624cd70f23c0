/* Stand-in for the server client API (not available here), backed by the in-memory server in memserver. */
package com.zaldetra.arsys.api;

import java.util.List;

/** The choices of an ENUM field, in number order. */
public class SelectionFieldLimit extends FieldLimit {

    private final List<EnumItem> values;

    public SelectionFieldLimit(List<EnumItem> values) {
        this.values = values;
    }

    public List<EnumItem> getValues() {
        return values;
    }
}
