/*
 * Describes a run-process step of an active link: the process string, a timestamp, an action
 * index, the active link name and a command info object. The constructor sets the inherited
 * actionType to "runprocess". Every field is public, so callers can read or write it without the
 * accessors.
 */
package com.prilevel.arsys.rest.domain;

import com.prilevel.arsys.goat.action.RunProcessCommandInfo;

public class RunProcessAction extends ActivelinkAction {

	public String mProcess;
	public long timestamp;
	public int mActionIndex;
	public String activeLinkName;
	public RunProcessCommandInfo mCmdInfo;

	public RunProcessAction() {
		this.actionType="runprocess";	
	}

	public String getProcess() {
		return mProcess;
	}

	/**
	 * The getters and setters for the process and the action index have no m prefix even though
	 * their fields do, so their bean property names are process and actionIndex.
	 */
	public void setProcess(String Process) {
		this.mProcess = Process;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public int getActionIndex() {
		return mActionIndex;
	}

	public void setActionIndex(int actionIndex) {
		this.mActionIndex = actionIndex;
	}

	public String getActiveLinkName() {
		return activeLinkName;
	}

	public void setActiveLinkName(String activeLinkName) {
		this.activeLinkName = activeLinkName;
	}

	public RunProcessCommandInfo getmCmdInfo() {
		return mCmdInfo;
	}

	public void setCmdInfo(RunProcessCommandInfo cmdInfo) {
		this.mCmdInfo = cmdInfo;
	}


	@Override
	public String toString() {
		// The command info is rendered through its own toString, or as "null" when it is unset.
		StringBuilder buffer = new StringBuilder("ServiceAction [activeLinkName="
				+ activeLinkName
				+ ", timestamp="
				+ timestamp
				+ ", process="
				+ mProcess
				+ ", actionIndex=" + mActionIndex + ", cmdInfo= "
				+ mCmdInfo);
		buffer.append("]");
		return buffer.toString();
	}

}
