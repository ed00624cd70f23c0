/*
 * Sends GET and POST to one private serve. That method fetches the SessionData from an existing
 * HTTP session, binds it to the thread for the request, and clears it afterwards. With a
 * SessionData it calls the overridable serve, which runs doRequest; without one it calls
 * noSession. A GoatException from either path is wrapped in a ServletException.
 */
package com.prilevel.arsys.stubs;

import com.prilevel.arsys.goat.GoatException;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Base of the mid-tier's servlets for signed-in users: GET and POST run doRequest with the
 * user's SessionData bound to the thread (SessionData.get). A request without one is answered by
 * noSession.
 */
public abstract class GoatHttpServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		serve(request, response);
	}

	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		serve(request, response);
	}

	private void serve(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		// getSession(false) never creates a session, so a request without one is handled like a
		// session without SessionData.
		HttpSession session = request.getSession(false);
		SessionData data = session == null ? null : (SessionData) session.getAttribute(SessionData.SESSION_KEY);
		SessionData.set(data);
		try {
			if (data == null) {
				noSession(request, response);
			} else {
				serve(request, response, data);
			}
		} catch (GoatException e) {
			throw new ServletException(e);
		} finally {
			// Cleared in finally because container threads are reused; otherwise the next request
			// on this thread would see this user's data.
			SessionData.set(null);
		}
	}

	/**
	 * Runs doRequest for the signed-in user.
	 */
	protected void serve(HttpServletRequest request, HttpServletResponse response, SessionData data)
			throws GoatException, IOException, ServletException {
		// Subclasses may override this to wrap doRequest; GoatServlet does so to acquire and
		// release the data.
		doRequest(request, response);
	}

	/**
	 * Answers a request that has no signed-in user: 401 with the text of error 9201. (Users sign
	 * in over the REST login, /rest/auth/login, which keeps their SessionData in the session.)
	 */
	protected void noSession(HttpServletRequest request, HttpServletResponse response)
			throws GoatException, IOException {
		response.sendError(HttpServletResponse.SC_UNAUTHORIZED, new GoatException(9201).getMessage());
	}

	protected abstract void doRequest(HttpServletRequest request, HttpServletResponse response)
			throws GoatException, IOException, ServletException;
}
