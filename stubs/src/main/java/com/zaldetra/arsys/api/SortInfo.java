/* Stand-in for the server client API (not available here), backed by the in-memory server in memserver. */
package com.zaldetra.arsys.api;

/** Sort on a field: order 1 ascending, 2 descending. */
public class SortInfo {

    private final int fieldId;
    private final int sortOrder;

    public SortInfo(int fieldId, int sortOrder) {
        this.fieldId = fieldId;
        this.sortOrder = sortOrder;
    }

    public int getFieldID() {
        return fieldId;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    @Override
    public String toString() {
        return "SortInfo[" + fieldId + "," + sortOrder + "]";
    }
}
