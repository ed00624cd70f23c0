/*
 * Immutable pair of a definition key and a string number, for which getLocalizedStrings gives one
 * entry per id.
 */
package com.prilevel.arsys.plugincontainer;

/**
 * A string of a definition, by its number.
 */
public class LocalizedStringID {

	private final DefinitionKey mKey;
	private final int mID;

	public LocalizedStringID(DefinitionKey key, int id) {
		mKey = key;
		mID = id;
	}

	public DefinitionKey getKey() {
		return mKey;
	}

	public int getID() {
		return mID;
	}
}
