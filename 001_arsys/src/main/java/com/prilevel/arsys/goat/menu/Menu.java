/*
 * Fetches and caches menu definitions per server, locale and name. get checks the shared map, and
 * on a miss fetches the menu with the server's admin login and stores it. Entries stay until
 * Cache, with which the map is registered, removes them. MKey supplies equality and hashing for
 * the map, so it must stay consistent with its fields.
 */
package com.prilevel.arsys.goat.menu;

import com.zaldetra.arsys.api.ARException;
import com.prilevel.arsys.goat.GoatException;
import com.prilevel.arsys.share.Cache;
import com.prilevel.arsys.stubs.ServerLogin;

import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A character menu of a server, read with the mid-tier's own login and kept per server, locale and
 * name.
 */
public class Menu {

	/**
	 * Registered with Cache so the shared cache can manage it.
	 */
	private static final Map<MKey, Menu> MENUS = Cache.register(new ConcurrentHashMap<MKey, Menu>());

	/**
	 * Names a menu: its server, the locale it is shown in and its name.
	 */
	public static class MKey {

		private final String mServer;
		private final String mLocale;
		private final String mMenuName;

		public MKey(String server, String locale, String menuName) {
			// The server is lower-cased so that "SRV" and "srv" share an entry; the locale and
			// name keep their case.
			mServer = server == null ? null : server.toLowerCase(Locale.ROOT);
			mLocale = locale;
			mMenuName = menuName;
		}

		@Override
		public boolean equals(Object o) {
			// Compares all three parts null-safely, matching hashCode.
			return o instanceof MKey && Objects.equals(((MKey) o).mServer, mServer)
					&& Objects.equals(((MKey) o).mLocale, mLocale) && Objects.equals(((MKey) o).mMenuName, mMenuName);
		}

		@Override
		public int hashCode() {
			return Objects.hash(mServer, mLocale, mMenuName);
		}

		@Override
		public String toString() {
			return mServer + "/" + mLocale + "/" + mMenuName;
		}
	}

	protected final String mName;

	protected Menu(String name) {
		mName = name;
	}

	public String getName() {
		return mName;
	}

	public static Menu get(MKey key) throws GoatException {
		Menu menu = MENUS.get(key);
		if (menu == null) {
			// The admin login is looked up only on a cache miss.
			ServerLogin admin = ServerLogin.getAdmin(key.mServer);
			if (admin == null) {
				// Without an admin login for the server, nothing is fetched or cached.
				throw new GoatException(9280, key.mServer);
			}
			try {
				// Every menu fetched here is wrapped as a QueryMenu.
				menu = new QueryMenu(key.mMenuName, admin.getMenu(key.mMenuName));
			} catch (ARException e) {
				// A server error is wrapped and nothing is cached, so the next call tries again.
				throw new GoatException(e);
			}
			MENUS.put(key, menu);
		}
		return menu;
	}
}
