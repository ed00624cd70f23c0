/*
 * Holds the four parts of a message; Action.create and ActionOpenDialog's no-match message both
 * build it from int settings widened to long, and the no-match message always passes false for the
 * prompt pane.
 */
package com.prilevel.arsys.goat.action;

/**
 * Shows a message: its type (0 note, 1 warning, 2 error ...), number and text.
 */
public class ActionMessage extends Action {

	private static final long serialVersionUID = 1L;

	public long mType;
	public long mNumber;
	public String mText;
	private final boolean mUsePromptPane;

	public ActionMessage(long type, long number, String text, boolean usePromptPane) {
		mType = type;
		mNumber = number;
		mText = text;
		mUsePromptPane = usePromptPane;
	}

	public boolean ismUsePromptPane() {
		return mUsePromptPane;
	}
}
