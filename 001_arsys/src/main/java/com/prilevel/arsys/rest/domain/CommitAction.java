/*
 * A commit action with no settings beyond its action type.
 */
package com.prilevel.arsys.rest.domain;

/**
 * Commits the changes of the form on screen.
 */
public class CommitAction extends ActivelinkAction {

	public CommitAction() {
		this.actionType = "commit";
	}
}
