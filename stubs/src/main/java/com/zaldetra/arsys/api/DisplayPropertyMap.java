/* Stand-in for the server client API (not available here), backed by the in-memory server in memserver. */
package com.zaldetra.arsys.api;

import java.util.HashMap;

/** Display property id (20 label, 67 display type, 230 per-view enum labels) to value. */
public class DisplayPropertyMap extends HashMap<Integer, Value> {

    private static final long serialVersionUID = 1L;
}
