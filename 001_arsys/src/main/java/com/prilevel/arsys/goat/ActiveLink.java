/*
 * Loads an active link definition with the server's admin login and turns its if and else action
 * lists into Action objects bound to a form's field map. Instances are cached in a map registered
 * with Cache, keyed by server, form, view and name, so later calls reuse the built actions. The
 * other methods read straight from the definition, wrapping the execution event and the run-if
 * qualification in the mid-tier's own types.
 */
package com.prilevel.arsys.goat;

import com.zaldetra.arsys.api.ARException;
import com.zaldetra.arsys.api.ActiveLinkAction;
import com.zaldetra.arsys.api.QualifierInfo;
import com.prilevel.arsys.goat.action.Action;
import com.prilevel.arsys.goat.action.ActionList;
import com.prilevel.arsys.share.Cache;
import com.prilevel.arsys.stubs.ServerLogin;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * An active link read from the server with the mid-tier's own login and bound to a view of a form:
 * its actions are made for the form's fields. Kept per server, form, view and name.
 */
public class ActiveLink {

	/**
	 * Registered with Cache in the same way as the form cache.
	 */
	private static final Map<String, ActiveLink> BOUND = Cache.register(new ConcurrentHashMap<String, ActiveLink>());

	private final com.zaldetra.arsys.api.ActiveLink mDefinition;
	private final String mServer;
	private final ActionList mTrueActions;
	private final ActionList mFalseActions;

	private ActiveLink(com.zaldetra.arsys.api.ActiveLink definition, String server, CachedFieldMap fields,
			ServerLogin admin) {
		mDefinition = definition;
		mServer = server;
		// Both action lists are built in the constructor, so each cached instance builds them
		// once.
		mTrueActions = actions(definition.getActionList(), fields, admin);
		mFalseActions = actions(definition.getElseList(), fields, admin);
	}

	private ActionList actions(List<ActiveLinkAction> definitions, CachedFieldMap fields, ServerLogin admin) {
		ActionList list = new ActionList();
		for (int i = 0; i < definitions.size(); i++) {
			// Each action gets its index in the list, the link name, the server, the field map and
			// the admin login.
			list.getActions().add(Action.create(definitions.get(i), i, getName(), mServer, fields, admin));
		}
		return list;
	}

	public static ActiveLink getBound(String server, String form, String view, String name, CachedFieldMap fields)
			throws GoatException {
		// Only the server part is lower-cased, so form, view and name must match in case for a
		// cache hit.
		String key = server.toLowerCase(Locale.ROOT) + "/" + form + "/" + view + "/" + name;
		ActiveLink activeLink = BOUND.get(key);
		if (activeLink == null) {
			ServerLogin admin = ServerLogin.getAdmin(server);
			if (admin == null) {
				// 9280 is the "server is not accessible" message. It is raised when there is no
				// admin login for the server.
				throw new GoatException(9280, server);
			}
			try {
				activeLink = new ActiveLink(admin.getActiveLink(name), server, fields, admin);
			} catch (ARException e) {
				throw new GoatException(e);
			}
			// A failed load throws before this put, so nothing is cached and the next call tries
			// again.
			BOUND.put(key, activeLink);
		}
		return activeLink;
	}

	public String getName() {
		return mDefinition.getName();
	}

	public List<String> getFormList() {
		return mDefinition.getFormList();
	}

	/**
	 * The primary form.
	 */
	public String getForm() {
		// Takes the first form in the list as primary, and throws if the list is empty.
		return mDefinition.getFormList().get(0);
	}

	public boolean isEnabled() {
		return mDefinition.isEnabled();
	}

	public int getExecutionOrder() {
		return mDefinition.getOrder();
	}

	public ExecutionEvent getEvent() {
		return new ExecutionEvent(mDefinition.getExecuteMask(), mDefinition.getInterval(),
				mDefinition.getControlField(), mDefinition.getFocusField());
	}

	/**
	 * The run-if qualification, or null when the active link always runs its if actions.
	 */
	public Qualifier getQualifier() {
		QualifierInfo qual = mDefinition.getQualifier();
		// An operation of AR_COND_OP_NONE counts as no qualification, the same as null.
		return qual == null || qual.getOperation() == QualifierInfo.AR_COND_OP_NONE ? null : new Qualifier(qual, mServer);
	}

	public ActionList getTrueActions() {
		return mTrueActions;
	}

	public ActionList getFalseActions() {
		return mFalseActions;
	}
}
