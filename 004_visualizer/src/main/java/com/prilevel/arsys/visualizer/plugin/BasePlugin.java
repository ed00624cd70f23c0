package com.prilevel.arsys.visualizer.plugin;

import com.prilevel.arsys.log.Log;
import com.prilevel.arsys.plugincontainer.AuthenticationException;
import com.prilevel.arsys.plugincontainer.DefinitionFactory;
import com.prilevel.arsys.plugincontainer.NoPermissionException;
import com.prilevel.arsys.plugincontainer.Plugin;
import com.prilevel.arsys.plugincontainer.PluginConfig;
import com.prilevel.arsys.plugincontainer.PluginContext;
import com.prilevel.arsys.visualizer.handler.NoHandlerException;
import com.prilevel.arsys.visualizer.handler.impl.DefaultIndexHtmlHandler;
import com.prilevel.arsys.visualizer.handler.impl.DocumentErrorHandler;
import com.prilevel.arsys.visualizer.handler.impl.DocumentRequestHandler;
import com.prilevel.arsys.visualizer.handler.impl.ImageRequestHandler;
import com.prilevel.arsys.visualizer.types.impl.MessageCatalog;
import com.prilevel.arsys.visualizer.types.impl.VisualizerFactory;
import com.prilevel.arsys.visualizer.util.ResourceLoader;

import java.io.IOException;
import java.util.Date;

/**
 * BasePlugin implements the Plugin interface of AR plugin container. It
 * dispatches the incoming plugin request to registered handlers.
 */
public class BasePlugin implements Plugin {
	/**
	 * Registers handlers on the shared dispatcher singletons; a later call replaces earlier
	 * registrations under the same keys.
	 */
	public void init(final PluginConfig config) {
		// register default GET_HTML handler
		mRDispatcher = RequestDispatcher.getInstance();
		mRDispatcher.registerDefaultHandler(new DefaultIndexHtmlHandler());
		// register handler for getting image
		mRDispatcher.registerHandler("getimage", new ImageRequestHandler());

		//register handler for incoming document  events
		mEDispatcher = EventDispatcher.getInstance();
		//register handler for incoming document requests
		mEDispatcher.registerDefaultHander(new DocumentRequestHandler());
		// register handler for incoming document error log events
		mEDispatcher.registerHandler("error", new DocumentErrorHandler());
	}

	/**
	 * Every buildEnv is paired with tearDownEnv in a finally block, so session info never outlives
	 * the call it was set for.
	 */
	private void buildEnv(final PluginContext pc) {
        SessionInfo.set(new SessionInfo(pc));
	}

	private void tearDownEnv() {
        SessionInfo.set(null);
	}

	/**
	 * Process the incoming request 
	 * dispatch the request to the registered handler 
	 * if no matched handler is found, then do nothing
	 */
	public void processRequest(final PluginContext pc) throws IOException,
			NoPermissionException {
		// Set before dispatching so handlers can read the session info.
		buildEnv(pc);
		try {
			mRDispatcher.dispatchRequest(pc);

        } catch(NoHandlerException e) {
			// A missing handler is only printed; the request ends without writing any content.
			e.printStackTrace();
            return;
        } finally {
			tearDownEnv();
		}
	}

	/**
	 * handle events from client sides dispatch the event to the registered
	 * handler according to its event type. if no matched handler is found, then
	 * an empty result is returned
	 */
	public String handleEvent(final PluginContext pc, final String type,
			final String data) throws IOException, NoPermissionException {

		// Stays "" when no handler matches; a handler may still return null.
		String result = "";
		buildEnv(pc);
		try {
			result = mEDispatcher.dispatchEvent(pc, type, data);
		} catch (AuthenticationException e) {
			e.printStackTrace();
			// The original AuthenticationException is kept as the cause.
			throw new NoPermissionException(e);
		} catch (NoHandlerException e) {
			e.printStackTrace();
		} finally {
			tearDownEnv();
		}
		return result;
	}

	public DefinitionFactory getDefinitionFactory() {
		return null;
	}

	/**
	 * Releases the state cached by the factory, the resource loader and the message catalog.
	 */
	public void cleanup() {
		VisualizerFactory.cleanup();
		ResourceLoader.clean();
		MessageCatalog.cleanup();
		
		System.out.println(Log.sdf.format(new Date()) 
        		+ " " + "INFO done."
        		+ " " + BasePlugin.class.getName());
	}

	private RequestDispatcher mRDispatcher;
	private EventDispatcher mEDispatcher;
}
