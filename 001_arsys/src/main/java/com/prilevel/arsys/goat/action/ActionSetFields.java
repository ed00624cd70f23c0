/*
 * Builds the field/expression pairs from the definition's assignments, checking each field id
 * against the form's cached field map.
 */
package com.prilevel.arsys.goat.action;

import com.zaldetra.arsys.api.ActiveLinkAction;
import com.zaldetra.arsys.api.ArithmeticOrRelationalOperand;
import com.prilevel.arsys.goat.CachedFieldMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Sets fields of the form on screen; assignments to fields the form does not have are left out.
 */
public class ActionSetFields extends Action {

	private static final long serialVersionUID = 1L;

	/**
	 * One field and the expression it gets.
	 */
	public static class SetField {
		public int mFieldId;
		public Assignment mAssignment;
	}

	public SetField[] mSetFields;

	ActionSetFields(ActiveLinkAction def, CachedFieldMap fields) {
		List<SetField> setFields = new ArrayList<SetField>();
		for (Map.Entry<Integer, ArithmeticOrRelationalOperand> a : def.getAssignments().entrySet()) {
			// Assignments whose field id is not a key of the form's field map are dropped, so the
			// array can be shorter than the assignment map; for example, assignments to fields 5
			// and 9 on a form that has only field 5 give one SetField.
			if (fields.containsKey(a.getKey())) {
				SetField setField = new SetField();
				setField.mFieldId = a.getKey();
				setField.mAssignment = new Assignment(Expression.from(a.getValue()));
				setFields.add(setField);
			}
		}
		mSetFields = setFields.toArray(new SetField[0]);
	}
}
