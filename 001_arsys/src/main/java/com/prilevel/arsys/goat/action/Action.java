/*
 * Turns an active link action definition from the server into a serializable client-side object.
 * create switches on the definition's type string and picks a subclass, handing each one only what
 * it needs: the settings map, the whole definition for its assignments, the form's field map, the
 * active link's server or the admin login. The static helpers text, number and flag read settings
 * with defaults. targets and expressions split an assignment map into two lists that line up by
 * index, and the subclass constructors call them as they build their state.
 */
package com.prilevel.arsys.goat.action;

import com.zaldetra.arsys.api.ActiveLinkAction;
import com.zaldetra.arsys.api.ArithmeticOrRelationalOperand;
import com.zaldetra.arsys.api.FieldAssignInfo;
import com.prilevel.arsys.goat.CachedFieldMap;
import com.prilevel.arsys.stubs.ServerLogin;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * An action of a cached active link, made from the server's definition.
 */
public abstract class Action implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The action of a definition (its index among the active link's actions), bound to a form's
	 * fields; a kind without a class of its own (wait, DDE ...) keeps its place as a plain Action.
	 */
	public static Action create(ActiveLinkAction def, int index, String activeLinkName, String server,
			CachedFieldMap fields, ServerLogin admin) {
		// The settings are read once here for the subclasses that need only settings; those that
		// also need assignments take the whole definition.
		Map<String, Object> s = def.getSettings();
		switch (def.getType()) {
		case "message":
			return new ActionMessage(number(s, "messageType"), number(s, "number"), text(s, "text"),
					flag(s, "promptPane"));
		case "changeFields":
			return new ActionChangeFields(s);
		case "setFields":
			return new ActionSetFields(def, fields);
		case "pushFields":
			return new ActionPushFields(def, server, admin);
		case "service":
			return new ActionService(def);
		case "commit":
			return new ActionCommit();
		case "process":
			return new ActionProcess(s, index, activeLinkName);
		case "openWindow":
			return new ActionOpenDialog(def, index, activeLinkName, server);
		case "callGuide":
			return new ActionCallGuide(s);
		case "goto":
			return new ActionGoto(s);
		case "gotoGuideLabel":
			return new ActionGotoGuide(s);
		case "closeWindow":
			return new ActionCloseWindow(s);
		case "exitGuide":
			return new ActionExitGuide(s);
		// An unknown type string gives an anonymous subclass with no fields, so create never
		// returns null.
		default:
			return new Action() {
				private static final long serialVersionUID = 1L;
			};
		}
	}

	static String text(Map<String, Object> settings, String name) {
		Object v = settings.get(name);
		// A missing setting gives null, and any other object gives its toString; a number setting
		// read this way comes back as its digits.
		return v == null ? null : v.toString();
	}

	static int number(Map<String, Object> settings, String name) {
		Object v = settings.get(name);
		// A missing or non-numeric setting reads as 0, and a long setting is cut to int by
		// intValue.
		return v instanceof Number ? ((Number) v).intValue() : 0;
	}

	static boolean flag(Map<String, Object> settings, String name) {
		// Only a Boolean TRUE counts, so the string "true" or a missing key reads false.
		return Boolean.TRUE.equals(settings.get(name));
	}

	static List<FieldAssignInfo> targets(Map<Integer, ArithmeticOrRelationalOperand> assignments) {
		List<FieldAssignInfo> targets = new ArrayList<FieldAssignInfo>();
		// targets and expressions walk the keySet and the values of the same map, so the i-th
		// target pairs with the i-th expression only while the map gives keys and values in the
		// same order and is not changed between the two calls.
		for (Integer id : assignments.keySet()) {
			targets.add(new FieldAssignInfo(id));
		}
		return targets;
	}

	static List<Expression> expressions(Map<Integer, ArithmeticOrRelationalOperand> assignments) {
		List<Expression> expressions = new ArrayList<Expression>();
		for (ArithmeticOrRelationalOperand operand : assignments.values()) {
			// A null operand gives a null entry rather than being skipped, so this list always has
			// the same size as the one targets returns.
			expressions.add(Expression.from(operand));
		}
		return expressions;
	}
}
