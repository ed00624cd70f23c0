/*
 * Keeps the label setting as text in a final field; it is null when the definition names no label.
 */
package com.prilevel.arsys.goat.action;

import java.util.Map;

/**
 * Goes on at a label of the running guide.
 */
public class ActionGotoGuide extends Action {

	private static final long serialVersionUID = 1L;

	private final String mLabel;

	ActionGotoGuide(Map<String, Object> s) {
		mLabel = text(s, "label");
	}

	public String getmLabel() {
		return mLabel;
	}
}
