/* Stand-in for the server client API (not available here), backed by the in-memory server in memserver. */
package com.zaldetra.arsys.api;

/** The limits of a field; the subclass depends on the data type. */
public abstract class FieldLimit {
}
