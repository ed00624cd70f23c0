/*
 * Defines the lifecycle and request hooks the container calls on each registered plugin, one
 * instance serving all users.
 */
package com.prilevel.arsys.plugincontainer;

import java.io.IOException;

/**
 * A plugin of the mid-tier, driven by the plugin container (PluginServlet): init once, then
 * processRequest for each HTTP request under /plugins/&lt;name&gt;/ and handleEvent for each event
 * that the container's event script posts; cleanup at shut-down.
 */
public interface Plugin {

	void init(PluginConfig config);

	/**
	 * Writes its answer to the context's response itself; a NoPermissionException becomes a 403.
	 */
	void processRequest(PluginContext pc) throws IOException, NoPermissionException;

	/**
	 * The answer to the event, written back to the page as it is; null for none.
	 */
	String handleEvent(PluginContext pc, String eventType, String data) throws IOException, NoPermissionException;

	/**
	 * Builds the plugin's definitions from their text; null for a plugin without definitions.
	 */
	DefinitionFactory getDefinitionFactory();

	/**
	 * Called from the servlet's destroy.
	 */
	void cleanup();
}
