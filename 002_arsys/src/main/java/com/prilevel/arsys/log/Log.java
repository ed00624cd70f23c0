/*
 * Wraps java.util.logging with a fixed set of numbered categories. A synchronized factory creates
 * at most one Log per category, on first request. A separate static helper sets each tenant
 * logger's level from the tenant's log properties and keeps those loggers referenced.
 * fineAndConsole also echoes a message to standard output, stamped with one shared formatter.
 */
package com.prilevel.arsys.log;

import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Mid-tier log of one category, written through java.util.logging. Each category has one
 * logger, named "com.prilevel.arsys." followed by the category name.
 */
public class Log
{
	/**
	 * Time stamp of the console lines. format is synchronized, so the one instance can be shared
	 * by every thread.
	 */
	public static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss,SSS") {
		private static final long serialVersionUID = 1L;

		@Override
		public synchronized StringBuffer format(Date date, StringBuffer toAppendTo, FieldPosition pos)
		{
			// SimpleDateFormat keeps mutable state while formatting. format(Date), as used in
			// fineAndConsole, routes to this overload, so the lock serializes the calls that share
			// the instance.
			return super.format(date, toAppendTo, pos);
		}
	};

	/**
	 * Category names by id: 0 reporting, 1 cache, 2 session, 3 config, 4 flashboards,
	 * 8 performance, 10 REST, 11 internal.
	 */
	private static final String[] CATEGORIES = { "REPORTING", "CACHE", "SESSION", "CONFIG", "FLASHBOARDS",
			"SERVLET", "WEBSERVICES", "FIELD", "PERFORMANCE", "WORKFLOW", "REST", "INTERNAL" };

	/**
	 * Indexed like CATEGORIES and filled on first use by get.
	 */
	private static final Log[] LOGS = new Log[CATEGORIES.length];

	/**
	 * Tenant loggers by name, held so that their configured levels are kept.
	 */
	private static final Map<String, Logger> TENANT_LOGGERS = new ConcurrentHashMap<String, Logger>();

	private final Logger mLogger;

	private Log(String name)
	{
		// Logger.getLogger returns the same logger for the same name, so the level is shared with
		// anything else that uses that name.
		mLogger = Logger.getLogger("com.prilevel.arsys." + name);
	}

	/**
	 * The log of a category; an unknown id gives the internal log.
	 */
	public static synchronized Log get(int category)
	{
		// Out-of-range ids, such as 12 or -1, fall back to index 11, the internal log.
		if (category < 0 || category >= CATEGORIES.length)
			category = 11;
		// The synchronized method guarantees at most one Log per category.
		if (LOGS[category] == null)
			LOGS[category] = new Log(CATEGORIES[category]);
		return LOGS[category];
	}

	/**
	 * Sets the level of a tenant's log, "com.prilevel.arsys.tenant.<tenant>", from its log data:
	 * the level of arsystem.log_level when tenant_logging_on is on, else off.
	 */
	public static void initTenantLogs(String tenant, Properties logData)
	{
		// OFF unless tenant logging is switched on.
		Level level = Level.OFF;
		String on = logData.getProperty("tenant_logging_on", "");
		// Only "on" or "true", in any case, switch logging on. A missing value switches it off.
		if (on.equalsIgnoreCase("on") || on.equalsIgnoreCase("true"))
		{
			try
			{
				// Level.parse accepts level names or numbers. An unparseable value falls back to
				// SEVERE.
				level = Level.parse(logData.getProperty("arsystem.log_level", "SEVERE").trim());
			}
			catch (IllegalArgumentException e)
			{
				level = Level.SEVERE;
			}
		}
		Logger tenantLogger = Logger.getLogger("com.prilevel.arsys.tenant." + tenant);
		tenantLogger.setLevel(level);
		// LogManager holds loggers only weakly, so without this strong reference the logger and
		// its level could be collected and lost.
		TENANT_LOGGERS.put(tenantLogger.getName(), tenantLogger);
		get(3).log(Level.CONFIG, "Tenant log of " + tenant + " set to " + level);
	}

	public void log(Level level, String msg)
	{
		mLogger.log(level, msg);
	}

	public void log(Level level, String msg, Throwable t)
	{
		mLogger.log(level, msg, t);
	}

	public void fine(String msg)
	{
		mLogger.fine(msg);
	}

	public void info(String msg)
	{
		mLogger.info(msg);
	}

	public void warning(String msg)
	{
		mLogger.warning(msg);
	}

	public void severe(String msg)
	{
		mLogger.severe(msg);
	}

	/**
	 * Logs at FINE and prints the message to the console as well.
	 */
	public void fineAndConsole(String msg)
	{
		mLogger.fine(msg);
		// The console line is labelled INFO even though the log entry is written at FINE.
		System.out.println(sdf.format(new Date()) + " INFO " + msg);
	}
}
