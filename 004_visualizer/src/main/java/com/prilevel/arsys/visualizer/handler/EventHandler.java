package com.prilevel.arsys.visualizer.handler;

import com.prilevel.arsys.plugincontainer.NoPermissionException;
import com.prilevel.arsys.plugincontainer.PluginContext;

import java.io.IOException;

/**
 * Common interface that all the event
 * handler should implement
 */
public interface EventHandler {
    /**
     * Handle the incoming event
     * 
     * @param pc
     * @param eventType   event type
     * @param data  data object
     * @return the result of this event
     * @throws IOException
     * @throws NoPermissionException
     */
	public String handleEvent(PluginContext pc, String eventType, String data)
			throws IOException, NoPermissionException;

}
