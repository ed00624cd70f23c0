/* Stand-in for the server client API (not available here), backed by the in-memory server in memserver. */
package com.zaldetra.arsys.api;

public class FieldCriteria extends ObjectBaseCriteria {

    public static final int CREATE_MODE = 64;
    public static final int DATATYPE = 128;
    public static final int DEFAULT_VALUE = 256;
    public static final int DISPLAY_INSTANCE_LIST = 512;
    public static final int FIELD_MAP = 1024;
    public static final int LIMIT = 2048;
    public static final int OPTION = 4096;
    public static final int SETFIELD_OPTION = 8192;
}
