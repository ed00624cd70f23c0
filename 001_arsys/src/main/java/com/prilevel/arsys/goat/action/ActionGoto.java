/*
 * Stores the tag and value settings as given; a missing tag reads 0, which is neither of the two
 * tags described above.
 */
package com.prilevel.arsys.goat.action;

import java.util.Map;

/**
 * Goes on at another active link: by execution order (tag 1) or by a field's value (tag 2).
 */
public class ActionGoto extends Action {

	private static final long serialVersionUID = 1L;

	public int mTag;
	public String mValue;

	ActionGoto(Map<String, Object> s) {
		mTag = number(s, "tag");
		mValue = text(s, "value");
	}
}
