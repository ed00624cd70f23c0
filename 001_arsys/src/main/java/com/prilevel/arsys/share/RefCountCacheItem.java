package com.prilevel.arsys.share;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class RefCountCacheItem implements ICacheObject,Cache.Item {
	
	/**
	 * Servers that hold a reference to this item
	 */
	
	private Set<String> mServerSet;
	
	/**
	 * This map holds key-value pairs where key is server name and value is property object for e.g. active link
	 */
	private ConcurrentHashMap<String, Map<String, Object>> mMap = new ConcurrentHashMap<String, Map<String, Object>>();

	private String cacheType;
	
	private String partialKey;
	
	/**
	 * The key must contain ':'. cacheType is the text before the first ':' and partialKey the text
	 * after the first '/'. For "t:srv/p" these are "t" and "p". Without '/', partialKey is the
	 * whole key.
	 */
	public RefCountCacheItem(String key) {
		super();
		mServerSet = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
		cacheType = key.substring(0,key.indexOf(':'));
		partialKey = key.substring(key.indexOf('/')+1);
	}



	/**
	 * An empty map is created and stored on the first request, so puts into the returned map stay
	 * in this item.
	 */
	public Map<String, Object> getMap(String serverKey) {
		Map<String, Object> mapToReturn = mMap.get(serverKey);
		if (mapToReturn == null) {
			mapToReturn = new ConcurrentHashMap<String, Object>();
			mMap.put(serverKey, mapToReturn);
		}
		return mapToReturn;
	}
	
	public void removeMap(String serverKey) {
		if (mMap.containsKey(serverKey)) {
			mMap.remove(serverKey);
		}
	}

	

	@Override
	public int getSize() {
		return 0;
	}

	@Override
	public String getServer() {
		return null;
	}

	



	


	@Override
	public String toString() {
		return "RefCountCacheItem [mServerSet=" + mServerSet + ", mMap="
				+ mMap + "]";
	}



	public String getCacheType() {
		return cacheType;
	}



	public String getPartialKey() {
		return partialKey;
	}



	@Override
	public String getHash() {
		
		return null;
	}



	@Override
	public long getLastUpdateTimeMs() {
		
		return 0;
	}



	/**
	 * @return the mServerSet
	 */
	public Set<String> getmServerSet() {
		return mServerSet;
	}



	/**
	 * @param mServerSet the mServerSet to set
	 */
	public void setmServerSet(Set<String> mServerSet) {
		this.mServerSet = mServerSet;
	}

}
