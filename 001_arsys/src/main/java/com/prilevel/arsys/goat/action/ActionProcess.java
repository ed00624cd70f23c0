/*
 * Keeps the raw command text and its split form side by side, with the active link name and the
 * action index. The timestamp field is set when the object is built, before the constructor body
 * runs.
 */
package com.prilevel.arsys.goat.action;

import java.util.Map;

/**
 * Runs a process command on the client.
 */
public class ActionProcess extends Action {

	private static final long serialVersionUID = 1L;

	public int mActionIndex;
	public String mActiveLinkName;
	public String mProcess;
	public RunProcessCommandInfo mCmdInfo;
	/** When the action was read (ms). */
	public long mTimestamp = System.currentTimeMillis();

	ActionProcess(Map<String, Object> s, int index, String activeLinkName) {
		mActionIndex = index;
		mActiveLinkName = activeLinkName;
		mProcess = text(s, "command");
		mCmdInfo = new RunProcessCommandInfo(mProcess);
	}
}
