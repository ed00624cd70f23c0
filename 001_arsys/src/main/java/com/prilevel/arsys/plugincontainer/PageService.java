package com.prilevel.arsys.plugincontainer;

/**
 * How a plugin's page reaches the plugin.
 */
public interface PageService {

	/**
	 * The plugin's URL relative to the plugin root (/plugins/), without a trailing slash.
	 */
	String getPluginContextURL();

	/**
	 * A script element for the plugin's pages that defines sendPluginEvent(eventType, data,
	 * callback), which posts an event to the plugin's handleEvent and calls back with the answer,
	 * and the event dispatcher object.
	 */
	String getEventInfrastructureCode();

	/**
	 * The name of the script object that passes a page's links (drillDownToForm,
	 * sendEventToParentForm, tabForward, tabBackward) to the page around the plugin.
	 */
	String getEventDispatcherName();
}
