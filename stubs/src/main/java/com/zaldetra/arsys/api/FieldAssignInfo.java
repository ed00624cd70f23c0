/* Stand-in for the server client API (not available here), backed by the in-memory server in memserver. */
package com.zaldetra.arsys.api;

/** The target field of a field assignment. */
public class FieldAssignInfo {

    private final int fieldId;

    public FieldAssignInfo(int fieldId) {
        this.fieldId = fieldId;
    }

    public int getFieldId() {
        return fieldId;
    }
}
