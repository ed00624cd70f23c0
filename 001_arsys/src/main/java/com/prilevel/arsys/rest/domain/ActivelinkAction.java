/*
 * Base for actions, holding an order number and a type string; with no setter for actionType, only
 * subclasses or same-package code can fill it.
 */
package com.prilevel.arsys.rest.domain;

public class ActivelinkAction {
	
	protected int sequence;

	protected String actionType;
	
	public int getSequence() {
		return sequence;
	}

	public void setSequence(int sequence) {
		this.sequence = sequence;
	}

	public String getActionType() {
		return actionType;
	}

	@Override
	public String toString() {
		return "ActivelinkAction [sequence=" + sequence + ", actionType="
				+ actionType + "]";
	}
}
