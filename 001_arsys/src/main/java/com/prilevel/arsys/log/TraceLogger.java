/*
 * Writes trace messages to one named java.util.logging logger.
 */
package com.prilevel.arsys.log;

import java.util.logging.Logger;

/**
 * The trace of calls to the server's API (configuration arsystem.tracelogger), written to the
 * logger "com.prilevel.arsys.TRACE".
 */
public class TraceLogger {

	private static final Logger mLogger = Logger.getLogger("com.prilevel.arsys.TRACE");

	public static void log(String msg) {
		// Messages go out at INFO; the logger's handlers and level decide where, and whether, they
		// appear.
		mLogger.info(msg);
	}
}
