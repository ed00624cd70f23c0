/*
 * Signals a refused action, built from a message or from a cause.
 */
package com.prilevel.arsys.plugincontainer;

/**
 * The user may not do what the plugin was asked; the container answers 403.
 */
public class NoPermissionException extends Exception {

	private static final long serialVersionUID = 1L;

	public NoPermissionException(String message) {
		super(message);
	}

	public NoPermissionException(Throwable cause) {
		// A null cause gives a null message.
		super(cause == null ? null : cause.getMessage(), cause);
	}
}
