/*
 * An exit-guide action with one flag, which is false unless set.
 */
package com.prilevel.arsys.rest.domain;

/**
 * Leaves the running guide, or all running guides.
 */
public class ExitGuideAction extends ActivelinkAction {

	private boolean exitFromAllGuide;

	public ExitGuideAction() {
		this.actionType = "exitGuide";
	}

	public boolean isExitFromAllGuide() {
		return exitFromAllGuide;
	}

	public void setExitFromAllGuide(boolean exitFromAllGuide) {
		this.exitFromAllGuide = exitFromAllGuide;
	}
}
