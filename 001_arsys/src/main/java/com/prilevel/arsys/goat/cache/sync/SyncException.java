package com.prilevel.arsys.goat.cache.sync;

/**
 * Only wraps another Throwable; its message is taken from that cause.
 */
public class SyncException extends Exception {

    /**
     * @param t    The Throwable that caused this exception to be created
     */
    public SyncException (Throwable t) {
        super(t);
    }
}
