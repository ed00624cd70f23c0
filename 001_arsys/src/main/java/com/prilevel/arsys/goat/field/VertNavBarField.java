/*
 * Reads the selection, workflow, initial value and mode settings of a vertical navigation bar,
 * made for controls of display type 1.
 */
package com.prilevel.arsys.goat.field;

import static com.zaldetra.arsys.api.DisplayPropertyMap.*;

import com.zaldetra.arsys.api.DisplayPropertyMap;
import com.zaldetra.arsys.api.Field;

/**
 * A vertical navigation bar; its items are its children.
 */
public class VertNavBarField extends GoatField {

	VertNavBarField(Field field, DisplayPropertyMap props, FieldGraph graph) {
		super(field, props, graph);
	}

	public int getMSelectOnClick() {
		return number(SELECT_ON_CLICK, 0);
	}

	public int getMWorkflowOnSelected() {
		return number(WORKFLOW_ON_SELECTED, 0);
	}

	public long getMInitialValue() {
		// The property is read as an int and widened to long; 0 when unset.
		return number(INITIAL_VALUE, 0);
	}

	public int getMNavMode() {
		return number(NAV_MODE, 0);
	}
}
