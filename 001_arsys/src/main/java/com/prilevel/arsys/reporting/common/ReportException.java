/*
 * Carries a reporting error code, optionally with a text or number to insert in its message, to
 * GoatException.
 */
package com.prilevel.arsys.reporting.common;

import com.prilevel.arsys.goat.GoatException;

/**
 * An error of the reporting servlets: 9430 the reporting server refused the request, 9431 the
 * server's version is too old, 9432 no reporting URL is configured, 9433 no server is given.
 */
public class ReportException extends GoatException {

	private static final long serialVersionUID = 1L;

	/**
	 * Code only, for messages with nothing to insert.
	 */
	public ReportException(int code) {
		super(code);
	}

	public ReportException(int code, String insert) {
		super(code, insert);
	}

	public ReportException(int code, int insert) {
		super(code, insert);
	}
}
