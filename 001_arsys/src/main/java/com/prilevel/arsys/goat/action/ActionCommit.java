/*
 * Carries no state; the class alone tells the client to commit.
 */
package com.prilevel.arsys.goat.action;

/**
 * Commits the changes of the form on screen.
 */
public class ActionCommit extends Action {

	private static final long serialVersionUID = 1L;
}
