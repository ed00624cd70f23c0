/* Stand-in for the server client API (not available here), backed by the in-memory server in memserver. */
package com.zaldetra.arsys.api;

/** Which properties of a definition to retrieve (bit flags); the in-memory server always fills them all. */
public class ObjectBaseCriteria {

    public static final int NAME = 1;
    public static final int OWNER = 2;
    public static final int HELP_TEXT = 4;
    public static final int PERMISSIONS = 8;
    public static final int PROPERTY_LIST = 16;
    public static final int TIMESTAMP = 32;

    private int propertiesToRetrieve;

    public void setPropertiesToRetrieve(int propertiesToRetrieve) {
        this.propertiesToRetrieve = propertiesToRetrieve;
    }
}
