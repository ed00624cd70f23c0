/*
 * Keeps every cache table and registered map in shared lists, so flush can drop one server's
 * entries from all of them in one call.
 */
package com.prilevel.arsys.share;

import java.io.Serializable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The mid-tier's caches: every Cachetable made, and the flush of one server's cached objects.
 */
public class Cache {

	/**
	 * An object kept in a Cachetable.
	 */
	public interface Item extends Serializable {

		int getSize();

		/**
		 * The server the object was read from, or null for one that belongs to no single server.
		 */
		String getServer();
	}

	/**
	 * Copy-on-write lists let flush iterate while other threads register, without
	 * ConcurrentModificationException.
	 */
	private static final List<Cachetable> mTables = new CopyOnWriteArrayList<Cachetable>();

	private static final List<Map<?, ?>> mMaps = new CopyOnWriteArrayList<Map<?, ?>>();

	static void register(Cachetable table) {
		mTables.add(table);
	}

	/**
	 * Keeps a map of objects read from servers for flush; its keys (as text) are the server's name
	 * in lower case, alone or followed by "/" and the rest of the key.
	 */
	public static <M extends Map<?, ?>> M register(M map) {
		// Returns the same map, so a field can be registered and initialized in one step, as
		// GuideService does.
		mMaps.add(map);
		return map;
	}

	/**
	 * Drops the items of a server from every cache table and registered map. With sync the
	 * server's sync time is set as well, so objects kept per server for it (e.g.
	 * RefCountCacheManager's server maps) are built again on their next use.
	 */
	public static void flush(boolean sync, String server) {
		for (Cachetable table : mTables) {
			table.removeServer(server);
		}
		// Keys are not lower-cased here, so they must already be. Example: server "ARS1" gives the
		// prefix "ars1/", which matches "ars1/HPD" and plain "ars1" (the added "/" covers it) but
		// not "ars10/x".
		String prefix = server.toLowerCase(Locale.ROOT) + "/";
		for (Map<?, ?> map : mMaps) {
			map.keySet().removeIf(key -> (key + "/").startsWith(prefix));
		}
		if (sync) {
			ServerSyncTimesManager.getInstance().setServerSyncTime(server, System.currentTimeMillis());
		}
	}
}
