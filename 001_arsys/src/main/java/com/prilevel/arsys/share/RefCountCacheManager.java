/*
 * Tracks, for each cached hash, which servers still reference it, keeping a RefCountCacheItem per
 * hash with a server set and per-server property maps. Storage goes through put, get and remove:
 * while PrefetchTask.mIsPreloadRunning is true, items live in the in-memory refCountMap, otherwise
 * in the persistent Cachetable. dumpReferenceCountItems copies the memory map into the Cachetable;
 * while that runs, isMergingNeeded diverts increment and decrement calls into refCountDeltaMap,
 * and mergeRefCountMap replays them afterwards. Per-server property maps are reset whenever their
 * stored sync time differs from the one ServerSyncTimesManager reports.
 */
package com.prilevel.arsys.share;

import com.prilevel.arsys.log.Log;
import com.prilevel.arsys.prefetch.PrefetchTask;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

public class RefCountCacheManager {
	
	private Map<String, RefCountCacheItem> refCountMap = new ConcurrentHashMap<String, RefCountCacheItem>();
	
	private static Log mLog = Log.get(1);



	
	private static final String LOG_CLASSNAME  = "com.prilevel.arsys.share.RefCountCacheManager";

	
	/**
	 * Static, so shared by every instance; set at the start of dumpReferenceCountItems and cleared
	 * inside mergeRefCountMap.
	 */
	private static boolean isMergingNeeded = false;

	/**
	 * Maps hash to (serverKey to "Add" or "Remove"); since each serverKey holds one value, only
	 * the latest deferred action per server survives.
	 */
	private ConcurrentHashMap<String, ConcurrentHashMap<String, String>> refCountDeltaMap = new ConcurrentHashMap<String, ConcurrentHashMap<String, String>>();
	
	/**
	 * Ref Count cache since this needs to persisted
	 */
	private final Cachetable mRefCountCache;
	
	/**
	 *  List of keys granted
	 */
	public static final String PROP_GRANTED_KEYS = "gk";

	/**
	 * List of forbidden keys
	 */
	public static final String PROP_FORBIDDEN_KEYS = "fk";
	
	/**
	 *  Defined Searches at the server level
	 */
	public static final String PROP_DEFINED_SEARCHES = "ds";

	
	public static final String ACTIVELINK_CHANGE_TIMESTAMP = "act";
	
	/**
	 * Sync time
	 */
	private static final String PROP_SYNC_TIME = "ts";

	

	public RefCountCacheManager() {
		
		
		/**
		 * Create persistence supported cache
		 */
		mRefCountCache  = new Cachetable("Ref Count", 1, 3);		
		
		
	}
	
	
	

	/**
	 * During preload only the memory map is written; the Cachetable copy stays stale until
	 * dumpReferenceCountItems flushes the map.
	 */
	private void put(String hash, Cache.Item item) {
		if (PrefetchTask.mIsPreloadRunning) {
			mLog.fine("Preload: REF_COUNT memory put time in ms = " + System.currentTimeMillis() );
			refCountMap.put(hash, (RefCountCacheItem) item);
		} else {
			mRefCountCache.put(hash, item);
		}		
	}



	/**
	 * During preload a memory miss falls back to the Cachetable, and a hit is copied into memory
	 * so later puts and removes act on the same object.
	 */
	private Cache.Item get(String hash, Class<RefCountCacheItem> c) {
		Cache.Item item = null;
		if (PrefetchTask.mIsPreloadRunning) {
			item = refCountMap.get(hash);
			if (item == null)  {
				item = mRefCountCache.get(hash, c);
				if (item != null) {
					refCountMap.put(hash, (RefCountCacheItem) item);
				}
			}
		} else {
			item = mRefCountCache.get(hash, c);
		} 
		return item;
	}



	/**
	 * During preload, a hash found only in the Cachetable is removed there; otherwise only the
	 * memory entry is removed, leaving any Cachetable copy in place.
	 */
	private void remove(String hash) {
		if (PrefetchTask.mIsPreloadRunning) {
			if (!refCountMap.containsKey(hash) && mRefCountCache.containsKey(hash)) {
				mRefCountCache.remove(hash);
			} else {
				refCountMap.remove(hash);
			}
		} else {
			mRefCountCache.remove(hash);
		}
	}

	
	public void save(boolean force) {
		mRefCountCache.save(force);
	}
	/**
	 * Increment the reference count, where the server key has the form type:server/partialKey
	 * @param hash
	 * @param serverKey
	 */
	public void incrementRefCount(String hash,String serverKey) {
		// The flag is rechecked under the lock; if the merge finished in between, the call
		// recurses and takes the direct path instead of queuing a delta.
		if (isMergingNeeded) {
			synchronized (this) {
				if (!isMergingNeeded) {
					incrementRefCount(hash, serverKey);
					return;
				}
				ConcurrentHashMap<String, String> deltaMap = refCountDeltaMap.get(hash);
				if (deltaMap == null) {
					deltaMap = new ConcurrentHashMap<String, String>();
				}
				deltaMap.put(serverKey, "Add");
				refCountDeltaMap.put(hash, deltaMap);
			}
		} else {
			// Example: serverKey "al:srv1/abc" yields server "srv1", the text between ':' and '/',
			// and a new item gets cacheType "al" and partialKey "abc".
			if (serverKey.indexOf(':') >=0 && serverKey.indexOf('/') >= 0) {
				RefCountCacheItem refitem = (RefCountCacheItem) get(hash, RefCountCacheItem.class);
				if (refitem == null) {
					refitem = new RefCountCacheItem(serverKey);
				}
				String server = serverKey.substring(serverKey.indexOf(':')+1,serverKey.indexOf('/'));
				if (refitem.getmServerSet().contains(server)) {
					mLog.log(Level.FINE,"Reference for server - "+ server + " is already there");
				} else {
					refitem.getmServerSet().add(server);
					// The item is written back only when a new server was added.
					put(hash,refitem);
					mLog.log(Level.FINE,"Reference for server - "+ server + " has been set for hash -  " + hash);
				}
			} else {
				mLog.warning("Invalid serverKey - " + serverKey);
			}
		}
	}
	
	/**
	 * Returns true when no reference is left (item absent or its server set emptied) and false
	 * otherwise, including when the change is only deferred during a merge.
	 */
	public boolean decrementRefCount(String serverKey,String hash) {
		if (isMergingNeeded) {
			synchronized (this) {
				if (!isMergingNeeded) {
					return decrementRefCount(serverKey, hash);
				}
				ConcurrentHashMap<String, String> deltaMap = refCountDeltaMap.get(hash);
				if (deltaMap == null) {
					deltaMap = new ConcurrentHashMap<String, String>();
				}
				deltaMap.put(serverKey, "Remove");
				refCountDeltaMap.put(hash, deltaMap);
			}
			return false;
		} else {
			if (serverKey.indexOf(':') >=0 && serverKey.indexOf('/') >= 0 ) {
				RefCountCacheItem refitem = (RefCountCacheItem) get(hash, RefCountCacheItem.class);
				if (refitem == null) {
					mLog.log(Level.FINE,"This should never be the case...ref count is null - " + hash);
					return true;
				}
				String server = serverKey.substring(serverKey.indexOf(':')+1,serverKey.indexOf('/'));
				refitem.getmServerSet().remove(server);
				refitem.removeMap(server);
				// The item is stored before the emptiness check, so an emptied item is first put
				// and then removed by remove(hash).
				put(hash,refitem );
				if (refitem.getmServerSet() != null && refitem.getmServerSet().size() <= 0) {
					remove(hash);
					mLog.log(Level.FINE,"Reference for server " + server + " removed for hash - " + hash);
					return true;
				}
			} else {
				mLog.warning("Invalid serverKey - " + serverKey);
			}
		}
		return false;
	}
	
	/**
	 * Returns null when no item exists for the hash; the per-server map is created on demand and
	 * the item is written back only if updateSyncTime changed it.
	 */
	public Map<String,? >  getServerSpecificMap(String hash,String serverKey ) {
		RefCountCacheItem refitem = (RefCountCacheItem) get(hash, RefCountCacheItem.class);
		if (refitem == null) {
			return null;
		}
		Map<String, Object> propMap = refitem.getMap(serverKey);
		
		if (updateSyncTime(serverKey, propMap)) {
			put(hash, refitem);
		}

		return propMap;

		
	}



	/**
	 * Example: stored ts 100 and server sync time 200 clears the map, keeps any act value, stores
	 * ts 200 and returns true; a server sync time of 0 leaves the map untouched.
	 */
	private boolean updateSyncTime(String server, Map<String, Object> propMap) {
		// check if it is in sync
		long lastSyncTimeForObject = 0;
		if (propMap.get(PROP_SYNC_TIME) != null) {
			lastSyncTimeForObject = ((Long) propMap.get(PROP_SYNC_TIME)).longValue();
		}
		long lCacheSyncTime = ServerSyncTimesManager.getInstance().getServerSyncTimes(server);
		if (lCacheSyncTime != 0 && (lastSyncTimeForObject == 0 || lastSyncTimeForObject != lCacheSyncTime)) {
			// sync time differs from the server's: clear the properties, keeping only the active link change time
			Object activelinkChangeTime = propMap.get(ACTIVELINK_CHANGE_TIMESTAMP);
			propMap.clear();
			if (activelinkChangeTime != null) {
				propMap.put(ACTIVELINK_CHANGE_TIMESTAMP, activelinkChangeTime);
			}
			propMap.put(PROP_SYNC_TIME, lCacheSyncTime);
			
			return true;
		}
		return false;
	}
	
	public Object getServerSpecificMapProperty(String hash, String serverKey,String prop) {
		Map oMap = getServerSpecificMap(hash, serverKey);
		if (oMap == null) {
	      return null;
	    }
		
		return oMap.get(prop);
	}
	
	/**
	 * Does nothing when the hash has no item; unlike getServerSpecificMap, the item is always
	 * written back because the property was added.
	 */
	public void addToServerSpecificMap(String hash,String serverKey,String propkey, Object obj) {
		RefCountCacheItem refitem = (RefCountCacheItem) get(hash, RefCountCacheItem.class);
		if (refitem == null) {
	      return;
	    }
		Map<String, Object> propMap = refitem.getMap(serverKey);
		updateSyncTime(serverKey, propMap);
		propMap.put(propkey, obj);
		put(hash, refitem);
	}
	
	public void dumpReferenceCountItems() {
		long lStart = System.currentTimeMillis();
		// Set before any copying so concurrent increments and decrements are queued in
		// refCountDeltaMap rather than changing items being flushed.
		isMergingNeeded= true;
		System.out.println(Log.sdf.format(new Date()) + " " + "INFO Dumping all Reference Count Items in cache..."+ " " + LOG_CLASSNAME);
		if (mRefCountCache.getCacheDiskSize() > 0) {
			mRefCountCache.getMemCache().removeAll();
			mRefCountCache.getDiskCache().removeAll();
		}
		for (Map.Entry<String, RefCountCacheItem> item : refCountMap.entrySet()) {
			
				mRefCountCache.put(item.getKey(), item.getValue());
				
		}
		refCountMap = null;
		refCountMap = new ConcurrentHashMap<String, RefCountCacheItem>();
		
		// The memory map is replaced before merging, so replayed deltas read and write the flushed
		// items through the Cachetable or the fresh map.
		mergeRefCountMap();
		
	   
	   refCountDeltaMap = null;
	   refCountDeltaMap = new ConcurrentHashMap<String, ConcurrentHashMap<String, String>>();
	   
	   System.out.println(Log.sdf.format(new Date()) + " " + "INFO Dumping Reference Count Items completed in " + (System.currentTimeMillis() - lStart) + " "+ LOG_CLASSNAME);
		
	}



	private void mergeRefCountMap() {
		synchronized (this) {
			// Cleared under the lock before replaying, so the increment and decrement calls below
			// apply changes directly instead of queuing them again.
			isMergingNeeded=false;

			// entry key is the hash, delta item key is the server key
			for (Map.Entry<String, ConcurrentHashMap<String, String>> entry : refCountDeltaMap.entrySet()) {					
				for (Map.Entry<String, String> deltaItem : entry.getValue().entrySet()) {
					String action = deltaItem.getValue();

					if (action.equals("Remove")) {
						decrementRefCount(deltaItem.getKey(), entry.getKey());
					} else if (action.equals("Add")) {
						incrementRefCount(entry.getKey(), deltaItem.getKey());
					}

				}					
			}	
		}
	}
	
	public void loadAllReferenceCountItems() {
		// Skipped during preload, when the memory map is already the live store.
		if (PrefetchTask.mIsPreloadRunning) {
			return;
		}
		
	   	long lStart = System.currentTimeMillis();
		System.out.println(Log.sdf.format(new Date()) + " " + "INFO Loading all Reference Count Items in memory..."+ " " + LOG_CLASSNAME);
		if (mRefCountCache.getCacheDiskSize() > 0) {
			getAllCacheItems();
		}
		System.out.println(Log.sdf.format(new Date()) + " " + "INFO Loading Reference Count Items completed in " + (System.currentTimeMillis() - lStart) + " "+ LOG_CLASSNAME);

	}
	
	/**
	 * Copies every disk key's item into the memory map, keeping any entry already there so newer
	 * in-memory state is not overwritten.
	 */
	public  void getAllCacheItems() {
		List diskCacheKeyList = mRefCountCache.getDiskCache().getKeys();
		for(Object diskCacheKeyObj:diskCacheKeyList) {
			String diskCacheKey = (String) diskCacheKeyObj;
			RefCountCacheItem cacheItem = (RefCountCacheItem) mRefCountCache.get(diskCacheKey, RefCountCacheItem.class);
			if(cacheItem != null && !refCountMap.containsKey(diskCacheKey)) {
				refCountMap.put(diskCacheKey, cacheItem);
			}		 
		}
	}
	
	
}
