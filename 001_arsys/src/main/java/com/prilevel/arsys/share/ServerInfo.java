/*
 * Caches per-server facts under the lower-cased server name, in a map passed through
 * Cache.register. An entry is filled on the first get that is allowed to create it. The facts come
 * from one getServerInfo call over the mid-tier's own login, which asks for the version and the
 * case setting together. The version is turned into one number, so versions can be compared with <
 * and >.
 */
package com.prilevel.arsys.share;

import com.zaldetra.arsys.api.ARException;
import com.zaldetra.arsys.api.ServerInfoMap;
import com.zaldetra.arsys.api.Value;
import com.prilevel.arsys.goat.GoatException;
import com.prilevel.arsys.stubs.ServerLogin;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Facts about a server that the mid-tier reads once with its own login and keeps: the version and
 * whether the server compares text with case.
 */
public class ServerInfo {

	/** Server information: the version, e.g. "9.1.10.002". */
	public static final int SERVER_INFO_VERSION = 4;
	/** Server information: 0 when the server compares text without case (else with case). */
	public static final int SERVER_INFO_CASE_SENSITIVE = 52;

	/**
	 * Keyed by the lower-cased name, so "Srv" and "srv" share one entry.
	 */
	private static final Map<String, ServerInfo> mInfos = Cache.register(new ConcurrentHashMap<String, ServerInfo>());

	private final int mVersion;
	private final boolean mCaseSensitive;

	private ServerInfo(int version, boolean caseSensitive) {
		mVersion = version;
		mCaseSensitive = caseSensitive;
	}

	public static ServerInfo get(String server) throws GoatException {
		return get(server, true);
	}

	/**
	 * The facts of a server (names compare without case); read from the server when create is
	 * set and they are not known yet, else null then. GoatException 9280 for a server that is not
	 * configured, or the server's error.
	 */
	public static ServerInfo get(String server, boolean create) throws GoatException {
		String key = server.toLowerCase(Locale.ROOT);
		ServerInfo info = mInfos.get(key);
		if (info == null && create) {
			ServerLogin admin = ServerLogin.getAdmin(server);
			if (admin == null) {
				throw new GoatException(9280, server);
			}
			try {
				ServerInfoMap map = admin.getServerInfo(new int[] { SERVER_INFO_VERSION, SERVER_INFO_CASE_SENSITIVE });
				Value caseSensitive = map.get(SERVER_INFO_CASE_SENSITIVE);
				// String.valueOf turns a missing version into "null". versionAsNumber reads that
				// as three non-numeric parts and returns 0.
				info = new ServerInfo(versionAsNumber(String.valueOf(map.get(SERVER_INFO_VERSION))),
						caseSensitive == null || !"0".equals(caseSensitive.toString()));
			} catch (ARException e) {
				throw new GoatException(e);
			}
			mInfos.put(key, info);
		}
		return info;
	}

	/**
	 * The version as major * 10000 + minor * 100 + patch, e.g. 90110 for "9.1.10.002".
	 */
	public int getVersionAsNumber() {
		return mVersion;
	}

	public boolean isCaseSensitive() {
		return mCaseSensitive;
	}

	private static int versionAsNumber(String version) {
		String[] parts = version.split("\\.");
		int number = 0;
		for (int i = 0; i < 3; i++) {
			number = number * 100 + (i < parts.length && parts[i].matches("\\d+") ? Integer.parseInt(parts[i]) : 0);
		}
		return number;
	}
}
