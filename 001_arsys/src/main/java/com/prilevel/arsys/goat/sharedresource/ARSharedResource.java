/*
 * Fetches and caches a server's shared resources by name. get returns a cached resource when there
 * is one; otherwise it fetches the bytes with the server's admin login and caches them. Any
 * failure returns null and caches nothing, so a later call tries again.
 */
package com.prilevel.arsys.goat.sharedresource;

import com.zaldetra.arsys.api.ARException;
import com.prilevel.arsys.share.Cache;
import com.prilevel.arsys.stubs.ServerLogin;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A shared resource of a server (an image or a template), read with the mid-tier's own login and
 * kept per server and name.
 */
public class ARSharedResource {

	/**
	 * Keyed by the lower-cased server and the name as given.
	 */
	private static final Map<String, ARSharedResource> RESOURCES = Cache.register(new ConcurrentHashMap<String, ARSharedResource>());

	private final String mName;
	private final byte[] mData;

	private ARSharedResource(String name, byte[] data) {
		mName = name;
		mData = data;
	}

	/**
	 * The resource, or null when the server has none of that name.
	 */
	public static ARSharedResource get(String server, String name, int type, Object unused, String contextPath) {
		// String.valueOf turns a null server into "null" rather than failing. type and contextPath
		// have no part in the key or the fetch.
		String key = String.valueOf(server).toLowerCase(Locale.ROOT) + "/" + name;
		ARSharedResource resource = RESOURCES.get(key);
		if (resource == null) {
			ServerLogin admin = ServerLogin.getAdmin(server);
			if (admin == null) {
				// A server without an admin login gives null, and the next call looks again.
				return null;
			}
			try {
				resource = new ARSharedResource(name, admin.getSharedResource(name));
			} catch (ARException e) {
				// A server error is treated like a missing resource.
				return null;
			}
			RESOURCES.put(key, resource);
		}
		return resource;
	}

	public String getName() {
		return mName;
	}

	public byte[] getData() {
		// Returns the stored array itself.
		return mData;
	}
}
