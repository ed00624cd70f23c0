/*
 * Handles the configuration tool's logon. doPost builds credentials from the form and has
 * doThePost log on to the server that getAuthServer picks and keep a SessionData in the session.
 * It then either records the failure and returns to the logon page, or stores the tool's session
 * values and a fresh token and moves on.
 */
package com.prilevel.arsys.session;

import com.prilevel.arsys.config.Configuration;
import com.prilevel.arsys.goat.GoatException;
import com.prilevel.arsys.goat.GoatServerMessage;
import com.prilevel.arsys.log.Log;
import com.prilevel.arsys.stubs.SessionData;
import com.prilevel.arsys.support.SessionWrapper;
import com.prilevel.arsys.support.Validator;

import java.io.IOException;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.List;
import java.util.logging.Level;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Logs a user on to the authentication server. A form post (parameters username, password,
 * authString) is the configuration tool's logon, which ConfigServlet forwards here: on success the
 * session keeps what the tool checks on each request (usercredentials, cfg_login_servname,
 * cfg_login_servportname) and its CSRF token (cfgStok), and the tool's first page is shown; on
 * failure the logon page, with cfgLogin_Error set.
 */
public class LoginServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	private static Log MLog = Log.get(2);

	protected void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		HttpSession session = request.getSession(true);
		SessionWrapper sw = SessionWrapper.getInstance();
		// The base path is kept once per session; for example, context path "/arsys" gives
		// "/arsys/shared/config".
		String baseURI = (String) sw.getAttribute(session, "BaseURI");
		if (baseURI == null) {
			baseURI = request.getContextPath() + "/shared/config";
			sw.setAttribute(session, "BaseURI", baseURI);
		}
		UserCredentials creds = new UserCredentials(request.getParameter("username"),
				request.getParameter("password"), request.getParameter("authString"));
		try {
			doThePost(request, response, creds);
		} catch (GoatException e) {
			MLog.log(Level.WARNING, "LoginServlet: logon failed for user " + creds.getUser() + ": " + e.getMessage());
			sw.setAttribute(session, "cfgLogin_Error", "Failed");
			// CR and LF are stripped from the location before it is sent as a redirect header.
			response.sendRedirect(Validator.sanitizeCRandLF(baseURI + "/config.jsp"));
			return;
		}
		String server = getAuthServer();
		Configuration.ServerInformation sinfo = Configuration.getInstance().getServerInformation(server);
		sw.removeAttribute(session, "cfgLogin_Error");
		sw.setAttribute(session, "usercredentials", creds);
		sw.setAttribute(session, "cfg_login_servname", server);
		// The port is 0 when the configuration has no entry for the server.
		sw.setAttribute(session, "cfg_login_servportname", Integer.toString(sinfo == null ? 0 : sinfo.getPort()));
		// 130 random bits printed in base 32, five bits to a digit, give at most 26 characters;
		// each logon gets a new token.
		sw.setAttribute(session, "cfgStok", new BigInteger(130, new SecureRandom()).toString(32));
		response.sendRedirect(Validator.sanitizeCRandLF(baseURI + "/config_general.jsp"));
	}

	/**
	 * Logs the user on to the authentication server and keeps the new SessionData in the request's
	 * session (made if needed). Returns the server's messages; GoatException if it refuses the
	 * user.
	 */
	public static GoatServerMessage[] doThePost(HttpServletRequest request, HttpServletResponse response,
			UserCredentials creds) throws GoatException, ServletException, IOException {
		HttpSession session = request.getSession(true);
		// Gives the session a new id before it is read below, so SessionData records the id the
		// client will use from now on.
		request.changeSessionId();
		SessionData data = new SessionData(session.getId(), creds, request.getLocale().toString());
		// Stored only if this logon returns without throwing, so a refused user gets no new
		// SessionData.
		data.getServerLogin(getAuthServer());
		session.setAttribute(SessionData.SESSION_KEY, data);
		// The timeout is configured in minutes and set in seconds: 30 becomes 1800.
		session.setMaxInactiveInterval(Configuration.getInstance().getSessionTimeoutInMinutes() * 60);
		MLog.info("LoginServlet: " + creds.getUser() + " logged on, session id: " + session.getId());
		return new GoatServerMessage[0];
	}

	/**
	 * The configured authentication server, else the first configured server.
	 */
	public static String getAuthServer() {
		Configuration cfg = Configuration.getInstance();
		String server = cfg.getAuthServer();
		List<String> servers = cfg.getServers();
		// Example: a blank setting with servers ["a", "b"] gives "a"; a blank setting with no
		// servers returns the blank value itself.
		if ((server == null || server.trim().length() == 0) && !servers.isEmpty()) {
			server = servers.get(0);
		}
		return server;
	}
}
