/*
 * Gives each thread its own map of values, made on first use; getValue returns null for an absent
 * key.
 */
package com.prilevel.arsys.rest.threadlocal;

import java.util.HashMap;
import java.util.Map;

/**
 * Values kept for the request the current thread serves.
 */
public class ThreadLocalContext {

	private static final ThreadLocal<Map<String, Object>> mValues = ThreadLocal.withInitial(HashMap::new);

	public static Object getValue(String key) {
		return mValues.get().get(key);
	}

	public static void putValue(String key, Object value) {
		mValues.get().put(key, value);
	}

	/**
	 * Drops every value of the thread.
	 */
	public static void cleanUp() {
		// After removal the next call starts an empty map, so values never reach the next request
		// this thread serves.
		mValues.remove();
	}
}
