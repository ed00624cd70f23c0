/*
 * Holds one sync time per lower-cased server name in a single shared instance. Only code in this
 * package can set a time, through setServerSyncTime, but anyone may read it.
 */
package com.prilevel.arsys.share;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The time each server's cache was last synchronised with the server (Cache.flush with sync).
 * Objects cached per server compare it with the time they were built.
 */
public class ServerSyncTimesManager {

	private static final ServerSyncTimesManager mInstance = new ServerSyncTimesManager();

	private final Map<String, Long> mSyncTimes = new ConcurrentHashMap<String, Long>();

	public static ServerSyncTimesManager getInstance() {
		return mInstance;
	}

	/**
	 * The last sync time of the server in milliseconds, or 0 if its cache was never synchronised.
	 * Server names compare without case.
	 */
	public long getServerSyncTimes(String server) {
		Long time = mSyncTimes.get(server.toLowerCase(Locale.ROOT));
		return time == null ? 0 : time;
	}

	void setServerSyncTime(String server, long time) {
		// Replaces any earlier time. Lower-casing here and in the getter makes "Srv" and "srv" the
		// same entry.
		mSyncTimes.put(server.toLowerCase(Locale.ROOT), time);
	}
}
