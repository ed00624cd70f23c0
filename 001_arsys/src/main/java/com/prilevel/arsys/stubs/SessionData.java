/*
 * Holds a user's state. Server logins are created on first use in getServerLogin, cached under the
 * lower-cased server name, and dropped by dispose. dispose also marks the data logged out, so
 * later getServerLogin calls fail with 9201. GoatHttpServlet sets the thread-local CURRENT around
 * each request. REST_CALL is a separate per-thread flag set by setRestCall.
 */
package com.prilevel.arsys.stubs;

import com.zaldetra.arsys.api.ARException;
import com.prilevel.arsys.config.Configuration;
import com.prilevel.arsys.goat.GoatException;
import com.prilevel.arsys.goat.preferences.ARUserPreferences;
import com.prilevel.arsys.session.UserCredentials;

import java.io.Serializable;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The state of a signed-in user, kept in the HTTP session under SESSION_KEY: the credentials, the
 * locale, the preferences and the user's login to each server. The request being served binds its
 * user's SessionData to the thread (set, get).
 */
public class SessionData implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final String SESSION_KEY = "com.prilevel.arsys.stubs.sessionData";

	private static final ThreadLocal<SessionData> CURRENT = new ThreadLocal<SessionData>();
	private static final ThreadLocal<Boolean> REST_CALL = new ThreadLocal<Boolean>();

	private final String mID;
	private final UserCredentials mCredentials;
	private final String mLocale;
	private final ARUserPreferences mPreferences = new ARUserPreferences();
	/**
	 * Transient, so it is null after the session is deserialized. getServerLogin creates it again,
	 * and dispose checks for null.
	 */
	private transient Map<String, ServerLogin> mLogins = new ConcurrentHashMap<String, ServerLogin>();
	private boolean mLoggedOut;
	private int mFormRequestCount;

	public SessionData(String id, UserCredentials credentials, String locale) {
		mID = id;
		mCredentials = credentials;
		mLocale = locale;
	}

	public static SessionData get() {
		return CURRENT.get();
	}

	public static void set(SessionData data) {
		CURRENT.set(data);
	}

	/**
	 * Marks whether the thread serves a REST call.
	 */
	public static void setRestCall(boolean restCall) {
		REST_CALL.set(restCall);
	}

	/**
	 * The user's login to a server, logging on at the first use; GoatException when the server
	 * refuses it or the user has logged out.
	 */
	public ServerLogin getServerLogin(String server) throws GoatException {
		if (isLoggedOut()) {
			throw new GoatException(9201);
		}
		if (mLogins == null) {
			mLogins = new ConcurrentHashMap<String, ServerLogin>();
		}
		// String.valueOf makes a null server the key "null" instead of throwing.
		String key = String.valueOf(server).toLowerCase(Locale.ROOT);
		ServerLogin login = mLogins.get(key);
		if (login == null) {
			Configuration.ServerInformation sinfo = ServerLogin.getServerInformation(server);
			login = new ServerLogin(mCredentials.getUser(), mCredentials.getPassword(),
					mCredentials.getAuthentication(), mLocale, server, sinfo == null ? 0 : sinfo.getPort());
			login.setTimeZone(mCredentials.getTimezone());
			try {
				login.login();
			} catch (ARException e) {
				throw new GoatException(e);
			}
			// Only a successful login is cached, so after a refusal the next call tries to log on
			// again.
			mLogins.put(key, login);
		}
		return login;
	}

	public String getUserName() {
		return mCredentials.getUser();
	}

	/**
	 * The id of the HTTP session.
	 */
	public String getID() {
		return mID;
	}

	public String getLocale() {
		return mLocale;
	}

	public ARUserPreferences getPreferences() {
		return mPreferences;
	}

	public synchronized boolean isLoggedOut() {
		return mLoggedOut;
	}

	public synchronized void incrFormRequestCount() {
		mFormRequestCount++;
	}

	public synchronized void decrFormRequestCount() {
		mFormRequestCount--;
	}

	/**
	 * Logs the user out of every server; the SessionData cannot be used any more.
	 */
	public synchronized void dispose(boolean logout) {
		// Set first, under the same lock isLoggedOut takes, so a getServerLogin that starts after
		// this sees the flag and throws.
		mLoggedOut = true;
		if (mLogins != null) {
			for (ServerLogin login : mLogins.values()) {
				login.logout();
			}
			mLogins.clear();
		}
	}
}
