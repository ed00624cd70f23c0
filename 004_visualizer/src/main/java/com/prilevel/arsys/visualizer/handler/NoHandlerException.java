/*
 * Checked exception the dispatchers throw when no handler, default included, matches a key.
 */
package com.prilevel.arsys.visualizer.handler;

public class NoHandlerException extends Exception {

    private static final long serialVersionUID = 3305423846870181918L;

    public NoHandlerException(String msg) {
        super(msg);
    }

}
