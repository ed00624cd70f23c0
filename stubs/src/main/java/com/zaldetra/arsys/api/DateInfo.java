/* Stand-in for the server client API (not available here), backed by the in-memory server in memserver. */
package com.zaldetra.arsys.api;

import java.time.LocalDate;
import java.util.Calendar;
import java.util.TimeZone;

/** A calendar date held as days since 1970-01-01 (UTC). */
public class DateInfo {

    private final int value;

    public DateInfo(int year, int month, int day) {
        this((int) LocalDate.of(year, month, day).toEpochDay());
    }

    public DateInfo(int days) {
        this.value = days;
    }

    public int getValue() {
        return value;
    }

    /** Midnight UTC of the day. */
    public Calendar GetDate() {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.setTimeInMillis(value * 86_400_000L);
        return c;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DateInfo && ((DateInfo) o).value == value;
    }

    @Override
    public int hashCode() {
        return value;
    }

    /** The day number, which a qualification accepts as a date literal. */
    @Override
    public String toString() {
        return Integer.toString(value);
    }
}
