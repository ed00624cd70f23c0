/*
 * Holds one process-wide table from event type to EventHandler, plus an optional fallback handler,
 * and forwards each event to the handler registered for its exact type. Handlers must be
 * registered before events are dispatched, and registering a type again replaces the earlier
 * handler.
 */
package com.prilevel.arsys.visualizer.plugin;

import com.prilevel.arsys.plugincontainer.AuthenticationException;
import com.prilevel.arsys.plugincontainer.NoPermissionException;
import com.prilevel.arsys.plugincontainer.PluginContext;
import com.prilevel.arsys.visualizer.handler.EventHandler;
import com.prilevel.arsys.visualizer.handler.NoHandlerException;

import java.io.IOException;
import java.util.HashMap;

/**
 * Event dispatcher. It acts as single point to handle incoming request 
 * for data operation
 */
public class EventDispatcher {
	private static EventDispatcher sInstance = new EventDispatcher();

	private EventDispatcher() {
	}

	public static EventDispatcher getInstance() {
		return sInstance;
	}

	public String dispatchEvent(final PluginContext pc, final String eventType,
			final String data) throws NoPermissionException, IOException,
			AuthenticationException, NoHandlerException {
		// An exact key match wins over the default handler. HashMap accepts a null key, so a null
		// type falls to the default unless null was registered.
		if (mHandlers.containsKey(eventType)) {
			EventHandler handler = (EventHandler) mHandlers.get(eventType);
			return handler.handleEvent(pc, eventType, data);
		}
		if (mDefaultHandler != null) {
			return mDefaultHandler.handleEvent(pc, eventType, data);
		}
		// Reached only when neither a matching handler nor a default handler exists.
		throw new NoHandlerException(
				"Can't find the handler for the event type: " + eventType);
	}

	public void registerHandler(final String eventType,
			final EventHandler handler) {
		mHandlers.put(eventType, handler);
	}

	public void registerDefaultHander(final EventHandler handler) {
		mDefaultHandler = handler;
	}

	private HashMap mHandlers = new HashMap();
	private EventHandler mDefaultHandler;
}
