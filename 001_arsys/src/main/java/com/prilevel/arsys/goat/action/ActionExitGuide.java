/*
 * Reads the exitAll flag once at construction into a final field; a missing or non-Boolean setting
 * reads false.
 */
package com.prilevel.arsys.goat.action;

import java.util.Map;

/**
 * Leaves the running guide, or all running guides.
 */
public class ActionExitGuide extends Action {

	private static final long serialVersionUID = 1L;

	private final boolean mExitAll;

	ActionExitGuide(Map<String, Object> s) {
		mExitAll = flag(s, "exitAll");
	}

	public boolean ismExitAll() {
		return mExitAll;
	}
}
