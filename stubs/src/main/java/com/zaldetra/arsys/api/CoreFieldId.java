/* Stand-in for the server client API (not available here), backed by the in-memory server in memserver. */
package com.zaldetra.arsys.api;

/** Core fields every form carries. */
public enum CoreFieldId {
    Status(7), ModifiedDate(6);

    private final int fieldId;

    CoreFieldId(int fieldId) {
        this.fieldId = fieldId;
    }

    public int getFieldId() {
        return fieldId;
    }
}
