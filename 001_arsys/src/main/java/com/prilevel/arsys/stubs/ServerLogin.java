/*
 * Adds to ARServerUser a per-server cache of the mid-tier's own logins, and helpers that turn the
 * user's groups into an admin flag, role names and a permissions key. getAdmin builds a login the
 * first time a configured server is asked for and afterwards only refreshes its password. Each
 * group helper queries the server again on every call; nothing is cached.
 */
package com.prilevel.arsys.stubs;

import com.zaldetra.arsys.api.ARException;
import com.zaldetra.arsys.api.ARServerUser;
import com.zaldetra.arsys.api.GroupInfo;
import com.prilevel.arsys.config.Configuration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A login of one user to one server: the server API's session with the mid-tier's additions.
 */
public class ServerLogin extends ARServerUser {

	/**
	 * Keyed by the server name exactly as given, so differently cased names get separate logins.
	 */
	private static final Map<String, ServerLogin> ADMINS = new ConcurrentHashMap<String, ServerLogin>();

	public ServerLogin(String user, String password, String authentication, String locale, String server, int port) {
		super(user, password, authentication, locale, server, port);
	}

	/**
	 * The mid-tier's own ("MidTier Service") login to a configured server, or null for a server
	 * that is not configured. It is kept per server; its password is refreshed from the
	 * configuration on each call.
	 */
	public static ServerLogin getAdmin(String server) {
		Configuration cfg = Configuration.getInstance();
		ServerLogin admin = ADMINS.get(server);
		if (admin == null) {
			Configuration.ServerInformation sinfo = getServerInformation(server);
			if (sinfo != null) {
				// The login is only created here; no call logs it on.
				admin = new ServerLogin("MidTier Service", cfg.getARServerPassword(server), null, null, server,
						sinfo.getPort());
				ADMINS.put(server, admin);
			}
		} else {
			// Re-read on every call, so a password changed in the configuration takes effect on
			// the kept login.
			admin.setPassword(cfg.getARServerPassword(server));
		}
		return admin;
	}

	public static Configuration.ServerInformation getServerInformation(String server) {
		return Configuration.getInstance().getServerInformation(server);
	}

	/**
	 * True if the user is an administrator of the server; false also when the server cannot tell.
	 */
	public boolean getAdminFlag() {
		try {
			return isAdministrator();
		} catch (ARException e) {
			return false;
		}
	}

	/**
	 * The groups the user belongs to.
	 */
	public GroupInfo[] getGroupInfo() throws ARException {
		return getListGroup(getUser(), getPassword()).toArray(new GroupInfo[0]);
	}

	/**
	 * The user's roles in an application: the names of the user's groups (roles are granted
	 * through groups; a form outside an application, null, gets them all).
	 */
	public List<String> getUserRolesKeyword(String appName) throws ARException {
		List<String> roles = new ArrayList<String>();
		for (GroupInfo group : getGroupInfo()) {
			roles.add(group.getName());
		}
		return roles;
	}

	/**
	 * The ids of the user's groups in order, e.g. "0;1000": users with the same groups have the
	 * same permissions.
	 */
	public String getPermissionsKey() throws ARException {
		GroupInfo[] groups = getGroupInfo();
		int[] ids = new int[groups.length];
		for (int i = 0; i < groups.length; i++) {
			ids[i] = groups[i].getId();
		}
		// Sorted so the key does not depend on the order the server lists groups. For example, ids
		// 1000 and 0 give "0;1000", and no groups give "".
		Arrays.sort(ids);
		StringBuilder key = new StringBuilder();
		for (int id : ids) {
			key.append(key.length() == 0 ? "" : ";").append(id);
		}
		return key.toString();
	}
}
