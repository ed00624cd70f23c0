/*
 * A go-to-label action that holds the label to continue at; null until set.
 */
package com.prilevel.arsys.rest.domain;

/**
 * Goes on at a label of the running guide.
 */
public class GoToGuideLabel extends ActivelinkAction {

	private String mLabel;

	public GoToGuideLabel() {
		this.actionType = "gotoGuideLabel";
	}

	public String getmLabel() {
		return mLabel;
	}

	public void setmLabel(String mLabel) {
		this.mLabel = mLabel;
	}
}
