/*
 * Reads the server, form and request-id field from the settings, with "@" when no server is given.
 * It then turns the input and output assignment maps into target lists and expression lists that
 * pair up by index.
 */
package com.prilevel.arsys.goat.action;

import com.zaldetra.arsys.api.ActiveLinkAction;
import com.zaldetra.arsys.api.FieldAssignInfo;

import java.util.List;

/**
 * Calls a service form: the input fields it gets from the form on screen and the output fields it
 * gives back, each with its expression (paired by index).
 */
public class ActionService extends Action {

	private static final long serialVersionUID = 1L;

	public String mServer;
	public String mSchemaName;
	public int mRequestIdField;
	public List<Expression> mInputExpression;
	public List<Expression> mOutputExpression;
	public List<FieldAssignInfo> mAssignInput;
	public List<FieldAssignInfo> mAssignOutput;

	ActionService(ActiveLinkAction def) {
		mServer = text(def.getSettings(), "server") == null ? "@" : text(def.getSettings(), "server");
		mSchemaName = text(def.getSettings(), "form");
		mRequestIdField = number(def.getSettings(), "requestIdField");
		// A null operand leaves a null expression in its slot, so the input lists and the output
		// lists each keep equal sizes.
		mAssignInput = targets(def.getAssignments());
		mInputExpression = expressions(def.getAssignments());
		mAssignOutput = targets(def.getOutputAssignments());
		mOutputExpression = expressions(def.getOutputAssignments());
	}
}
