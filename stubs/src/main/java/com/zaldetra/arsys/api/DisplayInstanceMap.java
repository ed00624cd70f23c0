/* Stand-in for the server client API (not available here), backed by the in-memory server in memserver. */
package com.zaldetra.arsys.api;

import java.util.HashMap;

/** Display properties of a field per view (VUI) id. */
public class DisplayInstanceMap extends HashMap<Integer, DisplayPropertyMap> {

    private static final long serialVersionUID = 1L;
}
