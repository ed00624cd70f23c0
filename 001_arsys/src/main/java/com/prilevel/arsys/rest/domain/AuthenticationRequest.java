/*
 * Bean holding the three login inputs, each null until its setter is called.
 */
package com.prilevel.arsys.rest.domain;

/**
 * A login request: user name, password and authentication string.
 */
public class AuthenticationRequest {

	/**
	 * Plain getters and setters with no checks, so empty or null values pass through as they are.
	 */
	private String userName;
	private String password;
	private String authString;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getAuthString() {
		return authString;
	}

	public void setAuthString(String authString) {
		this.authString = authString;
	}
}
