/*
 * Holds a mutable list that the caller fills through getActions; the getter returns the live list,
 * so anything added to it becomes part of this action list.
 */
package com.prilevel.arsys.goat.action;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The if or else actions of an active link, in running order.
 */
public class ActionList implements Serializable {

	private static final long serialVersionUID = 1L;

	private final List<Action> mActions = new ArrayList<Action>();

	public List<Action> getActions() {
		return mActions;
	}
}
