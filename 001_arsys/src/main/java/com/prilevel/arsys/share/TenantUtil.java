/*
 * Stores the host name of each request in a thread-local while the filter chain runs, and resolves
 * it to a tenant on demand by scanning the tenant configurations. On a thread outside a filtered
 * request the host is null, so every lookup returns null.
 */
package com.prilevel.arsys.share;

import com.prilevel.arsys.config.Configuration;
import com.prilevel.arsys.config.TenantConfiguration;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * The tenant of the request being served. As a filter of every request (web.xml) it keeps the
 * request's host for the thread that serves it.
 */
public class TenantUtil implements Filter {

	private static final ThreadLocal<String> HOST = new ThreadLocal<String>();

	/**
	 * The tenant whose virtual hosts (arsystem.virtualhost, a comma list) hold the host of the
	 * request being served, or null for the global configuration.
	 */
	public static String getTenantFromContext() {
		String host = HOST.get();
		// Tries the tenants in the map's order, and the first whose list holds the exact host
		// wins. The comparison is case-sensitive.
		for (TenantConfiguration tenant : Configuration.mTenantInstances.values()) {
			if (host != null && Configuration.convertStringToList(tenant.getVirtualAdd()).contains(host)) {
				return tenant.getTenantName();
			}
		}
		return null;
	}

	public void init(FilterConfig filterConfig) {
	}

	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
			throws IOException, ServletException {
		HOST.set(request.getServerName());
		try {
			chain.doFilter(request, response);
		} finally {
			// Removed in finally because container threads are reused; otherwise a later request
			// on this thread would inherit this host.
			HOST.remove();
		}
	}

	public void destroy() {
	}
}
