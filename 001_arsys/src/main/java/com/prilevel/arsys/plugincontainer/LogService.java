/*
 * Lets a plugin write severe messages to the mid-tier log.
 */
package com.prilevel.arsys.plugincontainer;

/**
 * The mid-tier log, for a plugin.
 */
public interface LogService {

	void severe(String message);
}
