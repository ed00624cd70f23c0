/*
 * Overrides the two hooks of GoatHttpServlet. serve wraps doRequest between acquireSessionData and
 * releaseSessionData, and noSession asks redirectToLogin whether to send the plain 401 or call
 * invalidSession. All the hooks are empty or default here, so a subclass that overrides none
 * behaves like GoatHttpServlet. getI18nFriendlyPathElements splits the request path below the
 * context into decoded segments.
 */
package com.prilevel.arsys.stubs;

import com.prilevel.arsys.goat.GoatException;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A GoatHttpServlet whose subclasses take part around each request: acquireSessionData before
 * doRequest and releaseSessionData after it; and, for a request without a signed-in user,
 * redirectToLogin chooses between the answer for a page (false: invalidSession answers it) and
 * the 401 of GoatHttpServlet.
 */
public abstract class GoatServlet extends GoatHttpServlet {

	private static final long serialVersionUID = 1L;

	/**
	 * Whether the request being served holds its SessionData (set by acquireSessionData).
	 */
	protected static final ThreadLocal<Boolean> SESSION_DATA_ACQUIRED = new ThreadLocal<Boolean>();

	@Override
	protected void serve(HttpServletRequest request, HttpServletResponse response, SessionData data)
			throws GoatException, IOException, ServletException {
		acquireSessionData(data);
		try {
			doRequest(request, response);
		} finally {
			// Runs in finally, so the data is released even when doRequest throws.
			releaseSessionData(data);
		}
	}

	@Override
	protected void noSession(HttpServletRequest request, HttpServletResponse response)
			throws GoatException, IOException {
		if (redirectToLogin(request)) {
			super.noSession(request, response);
		} else {
			// Passes an empty appended text; by default invalidSession also ends in the 401.
			invalidSession(request, response, "");
		}
	}

	protected void acquireSessionData(SessionData data) {
	}

	protected void releaseSessionData(SessionData data) {
	}

	protected boolean redirectToLogin(HttpServletRequest request) {
		return true;
	}

	/**
	 * Answers a request without a signed-in user that does not go to the login; appendedText is
	 * added to the message. By default the 401 of GoatHttpServlet.
	 */
	protected void invalidSession(HttpServletRequest request, HttpServletResponse response, String appendedText)
			throws GoatException, IOException {
		super.noSession(request, response);
	}

	/**
	 * The decoded segments of the request's path in the web application, e.g. "/report/a%20b/AppList.html"
	 * gives "report", "a b", "AppList.html". GoatException for a path that cannot be decoded.
	 */
	protected String[] getI18nFriendlyPathElements(HttpServletRequest request) throws GoatException {
		// Removes the context path, so "/arsys/report/x" with context "/arsys" gives "/report/x".
		String path = request.getRequestURI().substring(request.getContextPath().length());
		// Drops one leading slash. split drops trailing empty strings, so "a/b/" gives two
		// segments, but "a//b" gives an empty middle segment.
		String[] elements = path.startsWith("/") ? path.substring(1).split("/") : path.split("/");
		try {
			for (int i = 0; i < elements.length; i++) {
				// URLDecoder also turns "+" into a space. A bad escape such as "%zz" throws
				// IllegalArgumentException, which becomes the GoatException below.
				elements[i] = URLDecoder.decode(elements[i], StandardCharsets.UTF_8);
			}
		} catch (IllegalArgumentException e) {
			throw new GoatException("Cannot decode the path " + path, e);
		}
		return elements;
	}
}
