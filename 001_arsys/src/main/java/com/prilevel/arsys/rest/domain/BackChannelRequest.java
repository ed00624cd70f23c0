/*
 * Holds the parameters of one back-channel request as a plain bean: callers set each value through
 * its setter and read it back through the matching getter, with no checks or defaults beyond
 * Java's own.
 */
package com.prilevel.arsys.rest.domain;

/**
 * What every back-channel request carries: the server and form it is for, a qualification, the
 * fields it reads, and whether it came through the REST API.
 */
public class BackChannelRequest {

	private String server;
	private String schema;
	private String qualification;
	/**
	 * The array is kept by reference, so later changes to the caller's array show through here; it
	 * is null until set.
	 */
	private int[] fieldIds;
	private boolean restCall;

	public String getServer() {
		return server;
	}

	public void setServer(String server) {
		this.server = server;
	}

	public String getSchema() {
		return schema;
	}

	public void setSchema(String schema) {
		this.schema = schema;
	}

	public String getQualification() {
		return qualification;
	}

	public void setQualification(String qualification) {
		this.qualification = qualification;
	}

	public int[] getFieldIds() {
		return fieldIds;
	}

	public void setFieldIds(int[] fieldIds) {
		this.fieldIds = fieldIds;
	}

	public boolean isRestCall() {
		return restCall;
	}

	public void setRestCall(boolean restCall) {
		this.restCall = restCall;
	}
}
