/* Stand-in for the server client API (not available here), backed by the in-memory server in memserver. */
package com.zaldetra.arsys.api;

import java.util.ArrayList;

/**
 * The history of field 7: element i says when (and by whom) the status last became i, null if never.
 * Encoded as items joined by \u0003, each empty or "seconds\u0004user".
 */
public class StatusHistoryValue extends ArrayList<StatusHistoryItem> {

    private static final long serialVersionUID = 1L;

    public static StatusHistoryValue decode(String encoded) throws ARException {
        StatusHistoryValue history = new StatusHistoryValue();
        if (encoded == null || encoded.isEmpty()) {
            return history;
        }
        for (String item : encoded.split("\u0003", -1)) {
            if (item.isEmpty()) {
                history.add(null);
                continue;
            }
            int sep = item.indexOf(0x04);
            try {
                history.add(new StatusHistoryItem(item.substring(sep + 1),
                        new Timestamp(Long.parseLong(item.substring(0, sep)))));
            } catch (RuntimeException e) {
                throw new ARException(314, "Status history cannot be decoded", encoded);
            }
        }
        return history;
    }

    public String encode() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < size(); i++) {
            StatusHistoryItem item = get(i);
            sb.append(i > 0 ? "\u0003" : "").append(item == null ? "" : item.getTimestamp() + "\u0004" + item.getUser());
        }
        return sb.toString();
    }
}
