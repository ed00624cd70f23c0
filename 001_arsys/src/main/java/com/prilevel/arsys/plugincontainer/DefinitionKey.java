/*
 * Immutable name and type pair naming a definition; without equals or hashCode, two keys compare
 * only by identity.
 */
package com.prilevel.arsys.plugincontainer;

/**
 * Names a definition of a plugin: its name and type (e.g. FLASHBOARD).
 */
public class DefinitionKey {

	private final String mName;
	private final String mType;

	public DefinitionKey(String name, String type) {
		mName = name;
		mType = type;
	}

	public String getName() {
		return mName;
	}

	public String getType() {
		return mType;
	}
}
