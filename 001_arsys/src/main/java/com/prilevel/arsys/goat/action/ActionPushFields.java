/*
 * Builds one PushField per assignment of the definition. Every push of one action gets the same
 * target server, form, multi-match and no-match settings, encoded qualification and set of
 * qualification field ids; only the target field id and the pushed expression differ between them.
 */
package com.prilevel.arsys.goat.action;

import com.zaldetra.arsys.api.ActiveLinkAction;
import com.zaldetra.arsys.api.ArithmeticOrRelationalOperand;
import com.zaldetra.arsys.api.QualifierInfo;
import com.prilevel.arsys.stubs.ServerLogin;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Pushes values from the form on screen to the fields of entries of another form ("@" the active
 * link's server); "dynamic" when the target form is named at run time.
 */
public class ActionPushFields extends Action {

	private static final long serialVersionUID = 1L;

	/**
	 * One target field and the expression pushed to it.
	 */
	public static class PushField {
		public AssignField mAssignField;
		public Assignment mAssignment;
		private boolean mDynamic;

		public boolean isDynamicPushFields() {
			return mDynamic;
		}
	}

	public PushField[] mPushFields;

	ActionPushFields(ActiveLinkAction def, String server, ServerLogin admin) {
		Map<String, Object> s = def.getSettings();
		// A missing server or "@" means the active link's own server, passed in by the caller; any
		// other name is kept as given.
		String target = text(s, "server") == null || text(s, "server").equals("@") ? server : text(s, "server");
		QualifierInfo qual = (QualifierInfo) s.get("qualification");
		Set<Integer> qualFieldIds = new HashSet<Integer>();
		Set<Integer> screenFieldIds = new HashSet<Integer>();
		Expression qualExpression = Expression.from(qual);
		if (qualExpression != null) {
			// Walks the qualification tree, putting 'field' references (the target form) into
			// qualFieldIds and $field$ references (the form on screen) into screenFieldIds; an
			// empty qualification leaves both sets empty.
			qualExpression.collectFieldReferences(qualFieldIds, screenFieldIds);
		}
		// The qualification is encoded once through the admin login, and the same string goes to
		// every push.
		String encoded = admin.encodeARQualifierStruct(qual);
		mPushFields = new PushField[def.getAssignments().size()];
		int i = 0;
		for (Map.Entry<Integer, ArithmeticOrRelationalOperand> a : def.getAssignments().entrySet()) {
			PushField push = new PushField();
			// All pushes get the same qualFieldIds set object, not a copy, so a change made
			// through one AssignField's getter shows in all of them.
			push.mAssignField = new AssignField(target, text(s, "form"), a.getKey(), number(s, "multiMatch"),
					number(s, "noMatch"), encoded, qualFieldIds);
			push.mAssignment = new Assignment(Expression.from(a.getValue()));
			push.mDynamic = flag(s, "dynamic");
			mPushFields[i++] = push;
		}
	}
}
