/*
 * Bundles the servlet objects of one request with the plugin's locale and page services and its
 * registered name.
 */
package com.prilevel.arsys.plugincontainer;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * What a plugin sees of the request it serves.
 */
public interface PluginContext {

	HttpServletRequest getRequest();

	HttpServletResponse getResponse();

	ServletContext getServletContext();

	/**
	 * May return a new service on each call.
	 */
	LocaleService getLocaleService();

	PageService getPageService();

	/**
	 * The name the plugin is registered under.
	 */
	String getPluginName();
}
