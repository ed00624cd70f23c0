/*
 * Immutable holder of one push target, built by ActionPushFields; every getter returns exactly
 * what the constructor received.
 */
package com.prilevel.arsys.goat.action;

import java.io.Serializable;
import java.util.Set;

/**
 * The target of a push: a field of a form on a server, the qualification that picks the entries
 * (encoded, with the ids of the target form's fields it reads), and what to do on several or no
 * matches.
 */
public class AssignField implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String mServer;
	private final String mSchema;
	private final int mFieldId;
	/**
	 * Both match settings are stored as long, but they arrive as int settings that read 0 when
	 * absent.
	 */
	private final long mMultiMatch;
	private final long mNoMatch;
	private final String mEncodedQualifier;
	private final Set<Integer> mQualFieldIds;

	public AssignField(String server, String schema, int fieldId, long multiMatch, long noMatch,
			String encodedQualifier, Set<Integer> qualFieldIds) {
		mServer = server;
		mSchema = schema;
		mFieldId = fieldId;
		mMultiMatch = multiMatch;
		mNoMatch = noMatch;
		mEncodedQualifier = encodedQualifier;
		// The set is stored as passed, not copied, so it is the same object that ActionPushFields
		// gives to every push of one action.
		mQualFieldIds = qualFieldIds;
	}

	public String getServer() {
		return mServer;
	}

	public String getSchema() {
		return mSchema;
	}

	public int getFieldId() {
		return mFieldId;
	}

	public long getMultiMatch() {
		return mMultiMatch;
	}

	public long getNoMatch() {
		return mNoMatch;
	}

	public String getEncodedQualifier() {
		return mEncodedQualifier;
	}

	public Set<Integer> getQualFieldIds() {
		return mQualFieldIds;
	}
}
