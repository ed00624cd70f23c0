/* Stand-in for the server client API (not available here), backed by the in-memory server in memserver. */
package com.zaldetra.arsys.api;

/** The number of decimals of a CURRENCY field. */
public class CurrencyFieldLimit extends FieldLimit {

    private final int precision;

    public CurrencyFieldLimit(int precision) {
        this.precision = precision;
    }

    public int getPrecision() {
        return precision;
    }
}
