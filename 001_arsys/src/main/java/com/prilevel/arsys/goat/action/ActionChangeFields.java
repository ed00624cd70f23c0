/*
 * Copies a change-field action's settings into public fields; absent number settings read 0,
 * absent flags read false, and absent texts read null.
 */
package com.prilevel.arsys.goat.action;

import java.util.Map;

/**
 * Changes a field: its access, visibility, label, entry mode, menu, focus or table refresh; only
 * the settings given change.
 */
public class ActionChangeFields extends Action {

	private static final long serialVersionUID = 1L;

	public int mFieldId;
	public int mAccess;
	public boolean mSetVisibility;
	public boolean mVisible;
	public String mLabel;
	public boolean mSetEntryMode;
	public int mEntryMode;
	public int mExpandCollapseTreeLevels;
	public boolean mFocus;
	public boolean mTableRefresh;
	public String mCharMenu;

	ActionChangeFields(Map<String, Object> s) {
		mFieldId = number(s, "field");
		mAccess = number(s, "access");
		// Visibility and entry mode each carry a separate "was it given" flag, because their
		// absent defaults (false and 0) are also valid values; for example, settings {"visible":
		// false} give mSetVisibility true and mVisible false, while empty settings give both
		// false.
		mSetVisibility = s.containsKey("visible");
		mVisible = flag(s, "visible");
		mLabel = text(s, "label");
		mSetEntryMode = s.containsKey("entryMode");
		mEntryMode = number(s, "entryMode");
		mExpandCollapseTreeLevels = number(s, "expandCollapseTreeLevels");
		mFocus = flag(s, "focus");
		mTableRefresh = flag(s, "refresh");
		mCharMenu = text(s, "menu");
	}
}
