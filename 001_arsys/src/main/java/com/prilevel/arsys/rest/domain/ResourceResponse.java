/*
 * Wraps a resource's content as one string; toString prints the whole content, however long it is.
 */
package com.prilevel.arsys.rest.domain;

/**
 * The content of a shared resource, as text.
 */
public class ResourceResponse {

	private String resourceData;

	public String getResourceData() {
		return resourceData;
	}

	public void setResourceData(String resourceData) {
		this.resourceData = resourceData;
	}

	@Override
	public String toString() {
		return "ResourceResponse [resourceData=" + resourceData + "]";
	}
}
