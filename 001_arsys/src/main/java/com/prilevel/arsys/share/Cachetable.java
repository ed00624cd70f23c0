/*
 * Caches items under string keys in two concurrent maps, one of live objects and one of their
 * serialized bytes, and mirrors the byte map to one file per table name. The constructor loads
 * that file and registers the table with Cache. put and remove mark the table changed, and get
 * turns a saved byte copy back into a live item. save serializes every live item into the byte map
 * and then writes the whole map out. getMemCache and getDiskCache hand out both stores, so their
 * contents can also change from outside this class.
 */
package com.prilevel.arsys.share;

import com.prilevel.arsys.log.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

/**
 * A named cache in two levels: the items in use (memory) and the saved copies (disk), which get
 * falls back to. The disk level is kept in the file "name.data" of the cache folder that
 * MidtierCacheStatus found at start-up: read when the table is made, written by save.
 */
public class Cachetable {

	private static Log mLog = Log.get(1);

	/**
	 * One level of the cache: values by key.
	 */
	public static class Store<V> {

		/**
		 * A ConcurrentHashMap accepts no null key or value, so putting a null item into either
		 * level throws NullPointerException.
		 */
		private final Map<String, V> mItems = new ConcurrentHashMap<String, V>();

		public void removeAll() {
			mItems.clear();
		}

		public List<String> getKeys() {
			// Returns a copy of the keys, so callers may change the store while they walk the
			// list.
			return new ArrayList<String>(mItems.keySet());
		}
	}

	private final String mName;
	private final Store<Cache.Item> mMemCache = new Store<Cache.Item>();
	private final Store<byte[]> mDiskCache = new Store<byte[]>();
	/**
	 * Volatile because put and remove run without the lock that save holds, and save must still
	 * see their flag.
	 */
	private volatile boolean mChanged;

	/**
	 * The two numbers choose the kind and the persistence of a cache in the product's cache
	 * settings, which this web application does not have: every table keeps both levels.
	 */
	public Cachetable(String name, int kind, int persistence) {
		mName = name;
		// getFile is null when MidtierCacheStatus has no cache folder; the table then starts with
		// an empty disk level.
		File file = getFile();
		if (file != null && file.exists()) {
			try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
				@SuppressWarnings("unchecked")
				Map<String, byte[]> saved = (Map<String, byte[]>) in.readObject();
				mDiskCache.mItems.putAll(saved);
			} catch (IOException | ClassNotFoundException e) {
				mLog.log(Level.WARNING, "Cannot read the saved cache " + file, e);
			}
		}
		Cache.register(this);
	}

	public void put(String key, Cache.Item item) {
		mMemCache.mItems.put(key, item);
		mChanged = true;
	}

	/**
	 * The item in memory, else a copy of the saved one (then kept in memory), or null.
	 */
	public Cache.Item get(String key, Class<? extends Cache.Item> cls) {
		Cache.Item item = mMemCache.mItems.get(key);
		if (item == null) {
			byte[] saved = mDiskCache.mItems.get(key);
			// read returns null for bytes it cannot decode, so a broken entry reads as missing.
			// cls.cast throws ClassCastException when the decoded object is of another class.
			item = saved == null ? null : cls.cast(read(saved));
			if (item != null) {
				mMemCache.mItems.put(key, item);
			}
		}
		return item;
	}

	public boolean containsKey(String key) {
		return mMemCache.mItems.containsKey(key) || mDiskCache.mItems.containsKey(key);
	}

	public void remove(String key) {
		mMemCache.mItems.remove(key);
		mDiskCache.mItems.remove(key);
		mChanged = true;
	}

	/**
	 * Saves the items in memory as the disk level and writes it to the cache folder; without
	 * force only if something changed since the last save.
	 */
	public synchronized void save(boolean force) {
		if (!force && !mChanged) {
			return;
		}
		// Cleared before the items are serialized, so a put or remove during the save sets it
		// again and the next save without force is not skipped.
		mChanged = false;
		// Only live items are serialized again. Saved entries that were never read back keep their
		// old bytes, and an item that fails to serialize keeps its earlier bytes, with the failure
		// only logged.
		for (Map.Entry<String, Cache.Item> item : mMemCache.mItems.entrySet()) {
			try {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
					out.writeObject(item.getValue());
				}
				mDiskCache.mItems.put(item.getKey(), bytes.toByteArray());
			} catch (IOException e) {
				mLog.log(Level.WARNING, "Cannot save cache item " + item.getKey() + " of " + mName, e);
			}
		}
		File file = getFile();
		if (file != null) {
			try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
				// Written as a HashMap copy, which the constructor reads back and casts to
				// Map<String, byte[]>.
				out.writeObject(new HashMap<String, byte[]>(mDiskCache.mItems));
			} catch (IOException e) {
				mLog.log(Level.WARNING, "Cannot write the cache " + file, e);
			}
		}
	}

	/**
	 * The number of saved items.
	 */
	public int getCacheDiskSize() {
		return mDiskCache.mItems.size();
	}

	public Store<Cache.Item> getMemCache() {
		return mMemCache;
	}

	public Store<byte[]> getDiskCache() {
		return mDiskCache;
	}

	/**
	 * Drops the items read from a server (Cache.Item.getServer, without case).
	 */
	void removeServer(String server) {
		// Joins the keys of both levels, so a key held in both is visited twice. On the second
		// visit get returns null because the key is gone, and the key is skipped.
		List<String> keys = mDiskCache.getKeys();
		keys.addAll(mMemCache.getKeys());
		for (String key : keys) {
			// As a side effect, get decodes saved entries into memory, so after the scan every
			// readable item that was kept is live.
			Cache.Item item = get(key, Cache.Item.class);
			if (item != null && server.equalsIgnoreCase(item.getServer())) {
				remove(key);
			}
		}
	}

	private File getFile() {
		String dir = MidtierCacheStatus.getInstance().getCacheDir();
		// For example, table "forms" with cache folder dir gives the file dir/forms.data.
		return dir == null ? null : new File(dir, mName + ".data");
	}

	private static Object read(byte[] saved) {
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(saved))) {
			return in.readObject();
		} catch (IOException | ClassNotFoundException e) {
			mLog.log(Level.WARNING, "Cannot read a saved cache item", e);
			return null;
		}
	}
}
