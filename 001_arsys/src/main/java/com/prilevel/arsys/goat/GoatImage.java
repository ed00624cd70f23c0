/*
 * Holds the URL of an image a field displays, unchanged.
 */
package com.prilevel.arsys.goat;

/**
 * An image a field shows, by its URL.
 */
public class GoatImage {

	private final String mUrl;

	public GoatImage(String url) {
		mUrl = url;
	}

	public String getUrl() {
		return mUrl;
	}
}
