/*
 * Maps keys to values held through soft references, so the collector can reclaim values under
 * memory pressure. get prunes an entry once its value is gone. The base class takes no lock, so
 * shared use goes through synchronizedCache. That method returns an anonymous subclass that
 * forwards get and put to the wrapped cache while holding the wrapped cache's monitor.
 */
package com.prilevel.arsys.support;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

/**
 * A map whose values are held through soft references: the garbage collector may drop any entry
 * when memory runs low, and a dropped entry reads as missing.
 */
public class SoftCache {

	private final Map<Object, SoftReference<Object>> mMap = new HashMap<Object, SoftReference<Object>>();

	/**
	 * A view of the cache whose calls hold the cache's lock.
	 */
	public static SoftCache synchronizedCache(final SoftCache cache) {
		return new SoftCache() {
			public Object get(Object key) {
				synchronized (cache) {
					return cache.get(key);
				}
			}

			public Object put(Object key, Object value) {
				synchronized (cache) {
					return cache.put(key, value);
				}
			}
		};
	}

	public Object get(Object key) {
		SoftReference<Object> ref = mMap.get(key);
		Object value = ref == null ? null : ref.get();
		// An entry is removed only once its reference reads null. A value stored as null also
		// reads null, so it is treated as missing and removed on the next get.
		if (ref != null && value == null) {
			mMap.remove(key);
		}
		return value;
	}

	/**
	 * Keeps the value under the key and gives the value that was kept there before, if still held.
	 */
	public Object put(Object key, Object value) {
		SoftReference<Object> old = mMap.put(key, new SoftReference<Object>(value));
		// Gives null both when the key was new and when the previous value had already been
		// reclaimed.
		return old == null ? null : old.get();
	}
}
