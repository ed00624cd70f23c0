/*
 * A close-window action with one flag, false until set, that chooses between closing one window
 * and closing all of them.
 */
package com.prilevel.arsys.rest.domain;

/**
 * Closes the window, or all windows.
 */
public class CloseWindowAction extends ActivelinkAction {

	private boolean mCloseAll;

	public CloseWindowAction() {
		this.actionType = "closeWindow";
	}

	public boolean ismCloseAll() {
		return mCloseAll;
	}

	public void setmCloseAll(boolean mCloseAll) {
		this.mCloseAll = mCloseAll;
	}
}
