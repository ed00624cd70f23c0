/*
 * Bean describing a call's outcome; its Info object is made with the result and never replaced, so
 * getInfo never returns null.
 */
package com.prilevel.arsys.rest.domain;

/**
 * The outcome of a REST call for the client: whether it succeeded, for which user, the home server
 * and a message with its type (0 note, 1 warning, 2 error); a failure carries its exception's
 * message.
 */
public class AuthenticationResult {

	/**
	 * A message and its type.
	 */
	public static class Info {

		private String message;
		/**
		 * Stays 0 unless set or an exception is given.
		 */
		private int type;

		public String getMessage() {
			return message;
		}

		public void setMessage(String message) {
			this.message = message;
		}

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}
	}

	private boolean status;
	private String user;
	private String homeServer;
	/**
	 * Final, so the setters on Info are the only way to change the message.
	 */
	private final Info info = new Info();

	public AuthenticationResult() {
	}

	public AuthenticationResult(boolean status) {
		this.status = status;
	}

	public AuthenticationResult(boolean status, String user, String homeServer, Exception exception) {
		this.status = status;
		this.user = user;
		this.homeServer = homeServer;
		// A null exception leaves the message null and the type 0; otherwise the type is 2 and the
		// message is the exception's.
		if (exception != null) {
			info.setMessage(exception.getMessage());
			info.setType(2);
		}
	}

	public boolean isStatus() {
		return status;
	}

	public void setStatus(boolean status) {
		this.status = status;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getHomeServer() {
		return homeServer;
	}

	public void setHomeServer(String homeServer) {
		this.homeServer = homeServer;
	}

	public Info getInfo() {
		return info;
	}
}
