package com.prilevel.arsys.legacyshared;

/**
 * The formatter of server values for the charts; its callers create it and use no member yet.
 */
public class ARDataFormat {
}
