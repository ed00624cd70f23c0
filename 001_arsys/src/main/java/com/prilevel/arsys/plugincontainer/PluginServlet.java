/*
 * Routes each request to the plugin named by the first path segment, with a fresh
 * ARPluginContextImpl. init fills the plugin map before any request, destroy cleans up and empties
 * it, and all contexts share one definition cache. Event posts go to handleEvent under the
 * plugin's lock, everything else to processRequest.
 */
package com.prilevel.arsys.plugincontainer;

import com.prilevel.arsys.goat.FormContext;
import com.prilevel.arsys.log.Log;
import com.prilevel.arsys.session.LoginServlet;
import com.prilevel.arsys.stubs.GoatHttpServlet;
import com.prilevel.arsys.stubs.SessionData;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The plugin container, on /plugins/*. Its init parameters register the plugins: the name (the
 * first segment of the path) and the Plugin class. Each plugin is made and initialised once, when
 * the servlet starts, and cleaned up when it stops. A GET or POST of a signed-in user (else 401)
 * goes to the plugin's processRequest, with the user's SessionData and a FormContext bound to the
 * thread; a POST to /plugins/&lt;name&gt;/event/&lt;event type&gt; with the event data as its body
 * (text, as the event script sends it) goes to handleEvent, one event of a plugin at a time, and
 * its answer is the response.
 */
public class PluginServlet extends GoatHttpServlet {

	private static final long serialVersionUID = 1L;

	/**
	 * ARPluginContextImpl also uses this to build the event URL in the page script, so both ends
	 * change together.
	 */
	static final String EVENT_PATH = "/event/";

	private static Log MLog = Log.get(5);

	private final Map<String, Plugin> mPlugins = new HashMap<String, Plugin>();
	private final ARDefinitionService.Cache mDefinitions = new ARDefinitionService.Cache();

	public void init() throws ServletException {
		for (Enumeration<String> names = getInitParameterNames(); names.hasMoreElements();) {
			String name = names.nextElement();
			try {
				// The parameter value is the class name, trimmed; the class needs a no-argument
				// constructor the servlet can call, and one that is not a Plugin fails the cast.
				Plugin plugin = (Plugin) Class.forName(getInitParameter(name).trim()).getDeclaredConstructor().newInstance();
				plugin.init(new PluginConfig() {
				});
				mPlugins.put(name, plugin);
				MLog.info("PluginServlet: plugin " + name + " started");
			} catch (ReflectiveOperationException | ClassCastException e) {
				// One plugin that cannot be made stops the whole servlet from starting.
				throw new ServletException("The plugin " + name + " cannot be started: " + e, e);
			}
		}
	}

	public void destroy() {
		for (Plugin plugin : mPlugins.values()) {
			plugin.cleanup();
		}
		mPlugins.clear();
	}

	protected void doRequest(HttpServletRequest request, HttpServletResponse response) throws IOException {
		String path = request.getPathInfo() == null ? "/" : request.getPathInfo();
		int end = path.indexOf('/', 1);
		// For /board/event/refresh, end is 6, the name board and rest /event/refresh; for /board,
		// end is -1 and rest is empty; a missing path gives an empty name.
		String name = path.substring(1, end < 0 ? path.length() : end);
		Plugin plugin = mPlugins.get(name);
		if (plugin == null) {
			response.sendError(HttpServletResponse.SC_NOT_FOUND, "No plugin " + name);
			return;
		}
		String rest = end < 0 ? "" : path.substring(end);
		// the plugin's pages sit two levels below the context: /plugins/<name>/<page>
		new FormContext(null, "../../", request.getContextPath() + "/", getServletContext().getRealPath("/"));
		// An empty server parameter counts as none, so the authentication server is used.
		String server = request.getParameter("server");
		ARPluginContextImpl pc = new ARPluginContextImpl(name, request, response, getServletContext(), SessionData.get(),
				server == null || server.length() == 0 ? LoginServlet.getAuthServer() : server, mDefinitions,
				plugin.getDefinitionFactory());
		try {
			if ("POST".equals(request.getMethod()) && rest.startsWith(EVENT_PATH)) {
				String encoding = request.getCharacterEncoding();
				// The body is read in full in the request's declared charset, or UTF-8 when it
				// declares none, matching what the event script sends.
				String data = new String(request.getInputStream().readAllBytes(),
						encoding == null ? StandardCharsets.UTF_8 : Charset.forName(encoding));
				String answer;
				// Events of one plugin run one at a time; processRequest takes no lock, so it can
				// run alongside an event.
				synchronized (plugin) {
					answer = plugin.handleEvent(pc, rest.substring(EVENT_PATH.length()), data);
				}
				response.setContentType("text/plain; charset=UTF-8");
				response.getWriter().write(answer == null ? "" : answer);
			} else {
				plugin.processRequest(pc);
			}
		} catch (NoPermissionException e) {
			response.sendError(HttpServletResponse.SC_FORBIDDEN, e.getMessage());
		}
	}
}
