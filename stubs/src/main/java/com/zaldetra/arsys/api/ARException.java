/* Stand-in for the server client API (not available here), backed by the in-memory server in memserver. */
package com.zaldetra.arsys.api;

import java.util.ArrayList;
import java.util.List;

public class ARException extends Exception {

    private static final long serialVersionUID = 1L;

    private final List<StatusInfo> lastStatus;

    public ARException() {
        this(new ArrayList<>());
    }

    public ARException(long messageNum, String messageText, String appendedText) {
        this(List.of(new StatusInfo(2, messageNum, messageText, appendedText)));
    }

    public ARException(List<StatusInfo> lastStatus) {
        super(lastStatus.isEmpty() ? null : lastStatus.get(0).toString());
        this.lastStatus = lastStatus;
    }

    public List<StatusInfo> getLastStatus() {
        return lastStatus;
    }
}
