package com.prilevel.arsys.share;

/**
 * The tenant of the request being served.
 */
public class TenantUtil {

	/**
	 * The tenant the current request is served for, or null for the global configuration. No
	 * request of this web application is bound to a tenant, so it is always null (single tenant).
	 */
	public static String getTenantFromContext() {
		return null;
	}
}
