/*
 * A set-field action that maps each target field id to the Expression giving its value.
 */
package com.prilevel.arsys.rest.domain;

import com.prilevel.arsys.goat.action.Expression;

import java.util.Map;

/**
 * Sets fields of the form on screen, each to an expression.
 */
public class SetFieldAction extends ActivelinkAction {

	/**
	 * One entry per field id, so a field can have only one expression; null until set.
	 */
	private Map<Integer, Expression> fieldMapping;

	public SetFieldAction() {
		this.actionType = "setField";
	}

	public Map<Integer, Expression> getFieldMapping() {
		return fieldMapping;
	}

	public void setFieldMapping(Map<Integer, Expression> fieldMapping) {
		this.fieldMapping = fieldMapping;
	}

	@Override
	public String toString() {
		return super.toString() + "SetFieldAction [fieldMapping=" + fieldMapping + "]";
	}
}
