/*
 * Describes a call-guide action for the client as a bean; the constructor tags it with its action
 * type, and the setters fill in the guide, its server and how the table rows are chosen.
 */
package com.prilevel.arsys.rest.domain;

/**
 * Runs a guide, optionally over the rows of a table.
 */
public class CallGuideAction extends ActivelinkAction {

	private String mServerName;
	private String mGuideName;
	/**
	 * Stays 0 when no table is set, since int fields start at 0.
	 */
	private int mTableId;
	private boolean mHiddenForm;
	/**
	 * Both row flags start false until their setters are called.
	 */
	private boolean mSelectedRowsOnly;
	private boolean mVisibleRowsOnly;

	public CallGuideAction() {
		this.actionType = "callGuide";
	}

	public String getmServerName() {
		return mServerName;
	}

	public void setmServerName(String mServerName) {
		this.mServerName = mServerName;
	}

	public String getmGuideName() {
		return mGuideName;
	}

	public void setmGuideName(String mGuideName) {
		this.mGuideName = mGuideName;
	}

	public int getmTableId() {
		return mTableId;
	}

	public void setmTableId(int mTableId) {
		this.mTableId = mTableId;
	}

	public boolean ismHiddenForm() {
		return mHiddenForm;
	}

	public void setmHiddenForm(boolean mHiddenForm) {
		this.mHiddenForm = mHiddenForm;
	}

	public boolean ismSelectedRowsOnly() {
		return mSelectedRowsOnly;
	}

	public void setmSelectedRowsOnly(boolean mSelectedRowsOnly) {
		this.mSelectedRowsOnly = mSelectedRowsOnly;
	}

	public boolean ismVisibleRowsOnly() {
		return mVisibleRowsOnly;
	}

	public void setmVisibleRowsOnly(boolean mVisibleRowsOnly) {
		this.mVisibleRowsOnly = mVisibleRowsOnly;
	}
}
