package com.prilevel.arsys.share;

import java.io.Serializable;
import java.util.List;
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

	private static final List<Cachetable> mTables = new CopyOnWriteArrayList<Cachetable>();

	static void register(Cachetable table) {
		mTables.add(table);
	}

	/**
	 * Drops the items of a server from every cache table. With sync the server's sync time is set
	 * as well, so objects kept per server for it (e.g. RefCountCacheManager's server maps) are
	 * built again on their next use.
	 */
	public static void flush(boolean sync, String server) {
		for (Cachetable table : mTables) {
			table.removeServer(server);
		}
		if (sync) {
			ServerSyncTimesManager.getInstance().setServerSyncTime(server, System.currentTimeMillis());
		}
	}
}
