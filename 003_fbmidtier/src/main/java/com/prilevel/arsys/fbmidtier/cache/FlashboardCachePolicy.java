package com.prilevel.arsys.fbmidtier.cache;

import com.prilevel.arsys.config.Configuration;

/**
 * This class defines the policy for the flashboard cache.
 * It currently supports only two fields, updaterInterval
 * and useOneThreadPerServer.
 * 
 * In order for a flashboard cached file to get updated
 * automatically the updaterInterval must be set to
 * a positive number signifying the minimum time
 * between checks for updating cached definitions.
 *
 */
public class FlashboardCachePolicy {
	
	private static final int UNDEFINED = -1;

	// Configuration service key
	private static final String KEY_UPDATER_INTERVAL = "flashboards.cache_update_interval";
	
	private boolean useOneThreadPerServer = false;
	private long updaterInterval = UNDEFINED;

	// constructor gets update interval from configuration service
	public FlashboardCachePolicy() {
		// A missing key yields 0, which overrides UNDEFINED and leaves the updater off until a
		// positive interval is set.
		updaterInterval = Configuration.getInstance().getIntProperty(KEY_UPDATER_INTERVAL, 0);		
	}
	
	public void setUpdateInterval(long newUpdaterInterval) {
		// Both branches assign, so any different value, including zero or a negative one, replaces
		// the current interval.
		if(updaterInterval != newUpdaterInterval) {
			if(updaterInterval == 0 && newUpdaterInterval > 0) {
				updaterInterval = newUpdaterInterval;
			}
			
			else {
				updaterInterval = newUpdaterInterval;
			}
		}
	}
	
	public long getUpdateInterval() {
		return updaterInterval;
	}

	public boolean useUpdater() {
		// Zero or a negative interval turns automatic updates off.
		if (updaterInterval <= 0)
			return false;
		else
			return true;
	}
	
	public boolean useOneThreadPerServer(){
		return useOneThreadPerServer;
	}
}
