/*
 * Reads the closeAll flag once into a final field; a missing key reads false, so by default only
 * the one window closes.
 */
package com.prilevel.arsys.goat.action;

import java.util.Map;

/**
 * Closes the window, or all windows.
 */
public class ActionCloseWindow extends Action {

	private static final long serialVersionUID = 1L;

	private final boolean mCloseAll;

	ActionCloseWindow(Map<String, Object> s) {
		mCloseAll = flag(s, "closeAll");
	}

	public boolean ismCloseAll() {
		return mCloseAll;
	}
}
