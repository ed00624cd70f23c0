/*
 * Gives a plugin everything it needs for one request, acting at once as plugin context, page
 * service and log. PluginServlet builds one per request with the session, the chosen server and
 * the shared definition cache, which the constructor wraps in an ARDefinitionService bound to this
 * context. Logins come from the session for the user and from ServerLogin.getAdmin for the
 * mid-tier. getEventInfrastructureCode fills the event script's placeholders from the request's
 * paths, the plugin name and the server.
 */
package com.prilevel.arsys.plugincontainer;

import com.prilevel.arsys.goat.GoatException;
import com.prilevel.arsys.log.Log;
import com.prilevel.arsys.stubs.ServerLogin;
import com.prilevel.arsys.stubs.SessionData;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The context of one request to a plugin: the signed-in user's SessionData and the server the
 * request names (parameter "server", else the authentication server). It is also the plugin's
 * page service and log.
 */
class ARPluginContextImpl implements ARPluginContextEX, PageService, LogService {

	private static Log MLog = Log.get(5);

	/**
	 * Must match the variable name the event script declares, since pages call the dispatcher by
	 * this name.
	 */
	private static final String DISPATCHER = "PluginEventDispatcher";

	/**
	 * The event script: EVENT_URL is the plugin's event URL, SERVER_QUERY the request's server and
	 * PLUGIN_NAME the plugin. An event is posted as text to EVENT_URL + event type. It holds no "$"
	 * or backslash, as pages insert it with Matcher.appendReplacement.
	 */
	private static final String EVENT_SCRIPT = """
			<script type="text/javascript">
			var PluginEventDispatcher = {
			    send: function (eventType, data, callback) {
			        var xhr = new XMLHttpRequest();
			        xhr.open("POST", "EVENT_URL" + encodeURIComponent(eventType) + "SERVER_QUERY", true);
			        xhr.setRequestHeader("Content-Type", "text/plain; charset=UTF-8");
			        xhr.onreadystatechange = function () {
			            if (xhr.readyState == 4 && callback) {
			                callback(xhr.status == 200 ? xhr.responseText : null);
			            }
			        };
			        xhr.send(data == null ? "" : String(data));
			    },
			    toParent: function (call, args) {
			        if (window.parent != window) {
			            window.parent.postMessage({ plugin: "PLUGIN_NAME", call: call, args: args }, "*");
			        }
			    },
			    drillDownToForm: function (server, form, view, qual) {
			        PluginEventDispatcher.toParent("drillDownToForm", [server, form, view, qual]);
			    },
			    sendEventToParentForm: function (eventType, qual) {
			        PluginEventDispatcher.toParent("sendEventToParentForm", [eventType, qual]);
			    },
			    tabForward: function () {
			        PluginEventDispatcher.toParent("tabForward", []);
			    },
			    tabBackward: function () {
			        PluginEventDispatcher.toParent("tabBackward", []);
			    }
			};
			function sendPluginEvent(eventType, data, callback) {
			    PluginEventDispatcher.send(eventType, data, callback);
			}
			</script>
			""";

	/**
	 * The registered plugin name; it is the URL segment, the name sent in the script's parent
	 * messages and the log prefix.
	 */
	private final String mName;
	private final HttpServletRequest mRequest;
	private final HttpServletResponse mResponse;
	private final ServletContext mServletContext;
	private final SessionData mSession;
	/**
	 * The server the request names, or the authentication server when it names none, as
	 * PluginServlet chooses.
	 */
	private final String mServer;
	private final DefinitionService mDefinitions;

	ARPluginContextImpl(String name, HttpServletRequest request, HttpServletResponse response,
			ServletContext servletContext, SessionData session, String server, ARDefinitionService.Cache definitions,
			DefinitionFactory factory) {
		mName = name;
		mRequest = request;
		mResponse = response;
		mServletContext = servletContext;
		mSession = session;
		mServer = server;
		// The definition service gets this context to work from, while the cache it wraps is the
		// servlet's, shared by all requests and plugins.
		mDefinitions = new ARDefinitionService(this, factory, definitions);
	}

	public HttpServletRequest getRequest() {
		return mRequest;
	}

	public HttpServletResponse getResponse() {
		return mResponse;
	}

	public ServletContext getServletContext() {
		return mServletContext;
	}

	public LocaleService getLocaleService() {
		return new ARLocaleService(this, mSession.getLocale());
	}

	public PageService getPageService() {
		return this;
	}

	public String getPluginName() {
		return mName;
	}

	public Object getServerUserObject() throws AuthenticationException {
		try {
			return mSession.getServerLogin(mServer);
		} catch (GoatException e) {
			// Only the message of the GoatException is kept; the cause is dropped.
			throw new AuthenticationException(e.getMessage());
		}
	}

	public Object getAdminServerUserObject() throws AuthenticationException {
		return getAdminServerUserObject(mServer);
	}

	public Object getAdminServerUserObject(String server) throws AuthenticationException {
		ServerLogin admin = ServerLogin.getAdmin(server);
		// Unlike formatEnumeration, which falls back to the number, a server without an admin
		// login is an error here.
		if (admin == null) {
			throw new AuthenticationException("The server " + server + " is not configured");
		}
		return admin;
	}

	public DefinitionService getDefinitionService() {
		return mDefinitions;
	}

	/**
	 * The plugin's name: its URL below the plugin root, as its pages sit one level below it.
	 */
	public String getPluginContextURL() {
		return mName;
	}

	public String getEventInfrastructureCode() {
		// With context /arsys, servlet path /plugins and plugin board, the URL is
		// /arsys/plugins/board/event/, to which the script appends the encoded event type and then
		// the server query.
		String url = mRequest.getContextPath() + mRequest.getServletPath() + "/" + mName + PluginServlet.EVENT_PATH;
		// URLEncoder writes a space as a plus, so server ar 1 gives ?server=ar+1, which the
		// servlet reads back as ar 1.
		return EVENT_SCRIPT.replace("EVENT_URL", url).replace("PLUGIN_NAME", mName)
				.replace("SERVER_QUERY", "?server=" + URLEncoder.encode(mServer, StandardCharsets.UTF_8));
	}

	public String getEventDispatcherName() {
		return DISPATCHER;
	}

	public void severe(String message) {
		// Prefixing the plugin name tells plugins apart in the shared mid-tier log.
		MLog.severe(mName + ": " + message);
	}

	String getServer() {
		return mServer;
	}
}
