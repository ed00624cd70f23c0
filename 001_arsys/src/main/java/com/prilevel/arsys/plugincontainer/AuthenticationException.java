/*
 * Reports that no server login was available, carrying only a message.
 */
package com.prilevel.arsys.plugincontainer;

/**
 * A server login could not be had.
 */
public class AuthenticationException extends Exception {

	private static final long serialVersionUID = 1L;

	public AuthenticationException(String message) {
		super(message);
	}
}
