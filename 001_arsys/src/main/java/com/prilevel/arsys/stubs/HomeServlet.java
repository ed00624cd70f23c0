/*
 * Picks the home page server from the configuration of the request's tenant, or the global
 * configuration when no tenant matches. If no home page server is set, it falls back to the
 * authentication server.
 */
package com.prilevel.arsys.stubs;

import com.prilevel.arsys.config.Configuration;
import com.prilevel.arsys.share.TenantUtil;

/**
 * The server of the mid-tier's home page.
 */
public class HomeServlet {

	/**
	 * The configured home page server (arsystem.homepage_server), else the authentication server.
	 */
	public static String getHomeServer() {
		Configuration cfg = Configuration.getInstance(TenantUtil.getTenantFromContext());
		String server = cfg.getHomePageServer();
		// A blank value counts as unset, and a set value is returned trimmed.
		return server == null || server.trim().length() == 0 ? cfg.getAuthServer() : server.trim();
	}
}
