/*
 * Checked exception for the native app, carrying a message and, optionally, the underlying cause.
 */
package com.zaldetra.rsso.nativeapp.exceptions;

public class RssoNativeAppException extends Exception {
    private static final long serialVersionUID = -3230102531419453816L;

    public RssoNativeAppException(String message) { super(message); }
    public RssoNativeAppException(String message, Throwable cause) { super(message, cause); }
}
