/*
 * Ties a request's signed-in session to the serving thread, so later code on that thread can reach
 * it.
 */
package com.prilevel.arsys.session;

import com.prilevel.arsys.goat.GoatException;
import com.prilevel.arsys.stubs.ServerThreadLocal;
import com.prilevel.arsys.stubs.SessionData;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Binds the signed-in user of a request, and a ServerThreadLocal for the server it works with, to
 * the thread that serves it.
 */
public class Login {

	/**
	 * Binds the SessionData that LoginServlet kept in the request's session; GoatException 9201
	 * when the request has no signed-in session.
	 */
	public static void establishSession(HttpServletRequest request, HttpServletResponse response)
			throws GoatException {
		// Passing false means a request without a session does not get an empty one made for it.
		HttpSession session = request.getSession(false);
		SessionData data = session == null ? null : (SessionData) session.getAttribute(SessionData.SESSION_KEY);
		if (data == null) {
			throw new GoatException(9201);
		}
		SessionData.set(data);
		// The instance is not kept, so whatever it does happens in its constructor; it runs only
		// after the SessionData is bound.
		new ServerThreadLocal();
	}
}
