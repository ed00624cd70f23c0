/* Stand-in for the server client API (not available here), backed by the in-memory server in memserver. */
package com.zaldetra.arsys.api;

/** Form type masks for getListForm: ALL covers regular, join, view, display-only and vendor forms. */
public enum FormType {
    ALL(31);

    private final int mask;

    FormType(int mask) {
        this.mask = mask;
    }

    public int toInt() {
        return mask;
    }
}
