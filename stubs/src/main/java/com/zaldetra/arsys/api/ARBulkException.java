/* Stand-in for the server client API (not available here), backed by the in-memory server in memserver. */
package com.zaldetra.arsys.api;

import java.util.List;

/** Thrown by endBulkEntryTransaction when queued writes failed; one return per write. */
public class ARBulkException extends ARException {

    private static final long serialVersionUID = 1L;

    private final List<BulkEntryReturn> bulkEntryReturn;

    public ARBulkException(List<StatusInfo> status, List<BulkEntryReturn> bulkEntryReturn) {
        super(status);
        this.bulkEntryReturn = bulkEntryReturn;
    }

    public List<BulkEntryReturn> getBulkEntryReturn() {
        return bulkEntryReturn;
    }
}
