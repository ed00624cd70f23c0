/* Stand-in for the server client API (not available here), backed by the in-memory server in memserver. */
package com.zaldetra.arsys.api;

import java.util.HashMap;

/** Server information by key: 4 version, 28 maximum entries per list call, 643 REST enabled flag. */
public class ServerInfoMap extends HashMap<Integer, Value> {

    private static final long serialVersionUID = 1L;
}
