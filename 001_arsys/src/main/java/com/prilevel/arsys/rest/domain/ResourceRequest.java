/*
 * Carries the server, resource name and context path of a resource request as three independent
 * strings, each null until it is set. toString joins them in that order, and a null value is
 * printed as "null".
 */
package com.prilevel.arsys.rest.domain;

public class ResourceRequest {
	
	private String mServer;	
	private String mResourceName;
	private String mContextPath;

	public String getmContextPath() {
		return mContextPath;
	}

	public void setmContextPath(String mContextPath) {
		this.mContextPath = mContextPath;
	}

	public String getmServer() {
		return mServer;
	}

	public void setmServer(String mServer) {
		this.mServer = mServer;
	}

	public String getmResourceName() {
		return mResourceName;
	}

	public void setmResourceName(String mResourceName) {
		this.mResourceName = mResourceName;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("ResourceRequest [mServer=" + mServer + ", ");
		sb.append("mResourceName = " + mResourceName + ", ");
		sb.append("mContextPath = " + mContextPath + "]");
		return sb.toString();
	}

}
