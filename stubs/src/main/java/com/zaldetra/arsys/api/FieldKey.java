/* Stand-in for the server client API (not available here), backed by the in-memory server in memserver. */
package com.zaldetra.arsys.api;

public class FieldKey {

    private final String form;
    private final int fieldId;

    public FieldKey(String form, int fieldId) {
        this.form = form;
        this.fieldId = fieldId;
    }

    public int getFieldID() {
        return fieldId;
    }
}
