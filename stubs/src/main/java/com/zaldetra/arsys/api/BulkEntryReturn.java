/* Stand-in for the server client API (not available here), backed by the in-memory server in memserver. */
package com.zaldetra.arsys.api;

import java.util.List;

/** The outcome of one queued write: an empty status list when it succeeded. */
public class BulkEntryReturn {

    private final List<StatusInfo> statusList;

    public BulkEntryReturn(List<StatusInfo> statusList) {
        this.statusList = statusList;
    }

    public List<StatusInfo> getStatusList() {
        return statusList;
    }
}
