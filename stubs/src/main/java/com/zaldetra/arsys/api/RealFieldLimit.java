/* Stand-in for the server client API (not available here), backed by the in-memory server in memserver. */
package com.zaldetra.arsys.api;

/** The number of decimals of a REAL field. */
public class RealFieldLimit extends FieldLimit {

    private final int precision;

    public RealFieldLimit(int precision) {
        this.precision = precision;
    }

    public int getPrecision() {
        return precision;
    }
}
