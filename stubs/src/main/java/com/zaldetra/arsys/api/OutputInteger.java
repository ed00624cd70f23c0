/* Stand-in for the server client API (not available here), backed by the in-memory server in memserver. */
package com.zaldetra.arsys.api;

/** A mutable int used as an out-parameter. */
public class OutputInteger {

    private int value;

    public OutputInteger() {
    }

    public OutputInteger(int value) {
        this.value = value;
    }

    public int intValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
