/*
 * Extends the plugin context with server logins typed as plain objects, so callers must cast what
 * they get.
 */
package com.prilevel.arsys.plugincontainer;

/**
 * A plugin context with the server logins of the signed-in user and of the mid-tier, and the
 * plugin's definitions.
 */
public interface ARPluginContextEX extends PluginContext {

	/**
	 * The user's login (an ARServerUser) to the server of the request.
	 */
	Object getServerUserObject() throws AuthenticationException;

	/**
	 * The mid-tier's own login (an ARServerUser) to the server of the request.
	 */
	Object getAdminServerUserObject() throws AuthenticationException;

	/**
	 * The mid-tier's own login (an ARServerUser) to a configured server.
	 */
	Object getAdminServerUserObject(String server) throws AuthenticationException;

	/**
	 * The service is made with the context and serves only that context's request.
	 */
	DefinitionService getDefinitionService();
}
