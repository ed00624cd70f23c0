/*
 * A go-to action with an int tag that chooses how the text in mValue is read; the two default to 0
 * and null.
 */
package com.prilevel.arsys.rest.domain;

/**
 * Goes on at another active link: by execution order (tag 1) or by a field's value (tag 2).
 */
public class GotoAction extends ActivelinkAction {

	private int mTag;
	private String mValue;

	public GotoAction() {
		this.actionType = "goto";
	}

	public int getmTag() {
		return mTag;
	}

	public void setmTag(int mTag) {
		this.mTag = mTag;
	}

	public String getmValue() {
		return mValue;
	}

	public void setmValue(String mValue) {
		this.mValue = mValue;
	}
}
