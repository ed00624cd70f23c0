/* Stand-in for the server client API (not available here), backed by the in-memory server in memserver. */
package com.zaldetra.arsys.api;

import java.util.Date;

/** A point in time in seconds since the epoch. */
public class Timestamp {

    private long value;

    public Timestamp(long seconds) {
        this.value = seconds;
    }

    public Timestamp(Date date) {
        this(date.getTime() / 1000);
    }

    public long getValue() {
        return value;
    }

    public void setValue(long seconds) {
        this.value = seconds;
    }

    public Date toDate() {
        return new Date(value * 1000);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Timestamp && ((Timestamp) o).value == value;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(value);
    }

    @Override
    public String toString() {
        return Long.toString(value);
    }
}
