/* Stand-in for the server client API (not available here), backed by the in-memory server in memserver. */
package com.zaldetra.arsys.api;

import java.util.ArrayList;

public class DiaryListValue extends ArrayList<DiaryItem> {

    private static final long serialVersionUID = 1L;
}
