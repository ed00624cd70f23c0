/*
 * Holds one guide call as public fields, filled once from the settings in the constructor.
 */
package com.prilevel.arsys.goat.action;

import java.util.Map;

/**
 * Runs a guide, optionally over the rows of a table.
 */
public class ActionCallGuide extends Action {

	private static final long serialVersionUID = 1L;

	public String mServerName;
	public String mGuideName;
	public int mTableId;
	public boolean mHiddenForm;
	public boolean mSelectedRowsOnly;
	public boolean mVisibleRowsOnly;

	ActionCallGuide(Map<String, Object> s) {
		// A missing server setting becomes "@", the same default that ActionOpenDialog and
		// ActionService use.
		mServerName = text(s, "server") == null ? "@" : text(s, "server");
		mGuideName = text(s, "guide");
		mTableId = number(s, "table");
		mHiddenForm = flag(s, "hiddenForm");
		mSelectedRowsOnly = flag(s, "selectedRowsOnly");
		mVisibleRowsOnly = flag(s, "visibleRowsOnly");
	}
}
