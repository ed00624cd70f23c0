/* Stand-in for the server client API (not available here), backed by the in-memory server in memserver. */
package com.zaldetra.arsys.api;

/** Keywords ($USER$ ...) a qualifier may hold; the id keys the keyword values given to expandMenu. */
public enum Keyword {
    AR_KEYWORD_USER, AR_KEYWORD_GROUPS, AR_KEYWORD_TIMESTAMP, AR_KEYWORD_DATE, AR_KEYWORD_TIME, AR_KEYWORD_SERVER,
    AR_KEYWORD_SCHEMA;

    /** The name between dollar signs in qualification text, e.g. USER. */
    public String getName() {
        return name().substring("AR_KEYWORD_".length());
    }

    public int getId() {
        return ordinal() + 1;
    }
}
