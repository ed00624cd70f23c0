/* Stand-in for the server client API (not available here), backed by the in-memory server in memserver. */
package com.zaldetra.arsys.api;

public class LocalizedValueInfo {

    private final Value value;

    public LocalizedValueInfo(Value value) {
        this.value = value;
    }

    public Value getValue() {
        return value;
    }
}
