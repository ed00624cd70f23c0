/*
 * Holds a single flag for whether the server is case sensitive, which is false until set, and
 * prints it in toString.
 */
package com.prilevel.arsys.rest.domain;

public class ServerInfo {

	private boolean serverCaseSensitive;

	public boolean isServerCaseSensitive() {
		return serverCaseSensitive;
	}

	public void setServerCaseSensitive(boolean serverCaseSensitive) {
		this.serverCaseSensitive = serverCaseSensitive;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("ServerInfo [serverCaseSensitive = " + serverCaseSensitive + "]");
		return sb.toString();
	}

}
