/*
 * Holds a user's preferences, of which only the web accessibility mode exists.
 */
package com.prilevel.arsys.goat.preferences;

import java.io.Serializable;

/**
 * The preferences of a signed-in user. No preference server is read yet, so every user has the
 * standard web accessibility mode (0).
 */
public class ARUserPreferences implements Serializable {

	private static final long serialVersionUID = 1L;

	/** The web accessibility mode of pages for a screen reader (no vision). */
	public static final Integer ACCESSIBLE_MODE_VOICE = 1;

	/**
	 * Final and always 0, so getWebAccessibleMode never equals ACCESSIBLE_MODE_VOICE.
	 */
	private final Integer mWebAccessibleMode = 0;

	public Integer getWebAccessibleMode() {
		return mWebAccessibleMode;
	}
}
