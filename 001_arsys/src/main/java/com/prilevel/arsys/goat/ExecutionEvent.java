/*
 * Records when an active link fires: an execution mask, an interval, a control field id and a
 * focus field, all stored as given. MEventNames gives a readable name for each bit position of the
 * mask, in bit order.
 */
package com.prilevel.arsys.goat;

/**
 * When an active link runs: a bit per event in the execution mask (bits 0-12 form events, 13 the
 * interval, 14 the control field, 15-26 field events), with the interval in seconds, the control
 * field and the field whose events count.
 */
public class ExecutionEvent {

	/** The name of each event bit. */
	public static final String[] MEventNames = { "WindowOpen", "WindowLoaded", "WindowClose", "Submit",
			"AfterSubmit", "Modify", "AfterModify", "Display", "Search", "Event", "Copy", "Unload", "Undisplay",
			"Interval", "Button", "Return", "MenuChoice", "GainFocus", "LoseFocus", "RowChoice", "Hover",
			"HoverData", "HoverLabel", "Expand", "Collapse", "DragDrop", "TableRefresh" };

	/**
	 * Bit b set means event MEventNames[b] triggers the link. For example, 9 has bits 0 and 3 set,
	 * meaning WindowOpen and Submit.
	 */
	private final int mExecutionMask;
	private final int mInterval;
	private final int mControlFieldId;
	private final int mFocusField;

	public ExecutionEvent(int executionMask, int interval, int controlFieldId, int focusField) {
		mExecutionMask = executionMask;
		mInterval = interval;
		mControlFieldId = controlFieldId;
		mFocusField = focusField;
	}

	public int getExecutionMask() {
		return mExecutionMask;
	}

	public int getInteval() {
		return mInterval;
	}

	public int getControlFieldId() {
		return mControlFieldId;
	}

	public int getFocusField() {
		return mFocusField;
	}
}
