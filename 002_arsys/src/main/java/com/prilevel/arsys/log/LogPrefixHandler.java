/*
 * Builds a fresh Properties holding a tenant's logging settings by reading each fixed key from
 * that tenant's Configuration. Only keys with a value are copied. The handler keeps no state, so
 * the one shared instance serves every tenant.
 */
package com.prilevel.arsys.log;

import com.prilevel.arsys.config.Configuration;

import java.util.Properties;

/**
 * Hands out the log settings of a tenant, which Log.initTenantLogs applies.
 */
public class LogPrefixHandler
{
	/**
	 * Only these keys are copied. No other tenant setting ever reaches the result.
	 */
	private static final String[] LOG_KEYS = { "tenant_logging_on", "arsystem.log_user", "arsystem.log_level",
			"arsystem.log_category" };

	private static final LogPrefixHandler mInstance = new LogPrefixHandler();

	public static LogPrefixHandler getHandler()
	{
		return mInstance;
	}

	/**
	 * The tenant's log settings; keys the tenant does not set are left out.
	 */
	public Properties getTeantLogData(String tenant)
	{
		Properties data = new Properties();
		Configuration cfg = Configuration.getInstance(tenant);
		// With no configuration for the tenant, the empty Properties is returned rather than null.
		if (cfg != null)
		{
			for (String key : LOG_KEYS)
			{
				String value = cfg.getProperty(key);
				if (value != null)
					data.setProperty(key, value);
			}
		}
		return data;
	}
}
