/*
 * Properties subclass whose keys() and keySet() return keys in natural sorted order. Both methods
 * build a new TreeSet on every call. keySet's result is a detached copy, so removing from it
 * leaves the properties unchanged.
 */
package com.prilevel.arsys.config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

public class SortedProperties extends Properties {

	public SortedProperties() {}
	public SortedProperties(Properties defaults) {
		super(defaults);
	}

	@Override
	public synchronized Enumeration<Object> keys() {
		Enumeration<Object> keyEnum = super.keys();
		ArrayList<Object> keyList = Collections.list(keyEnum);
		TreeSet<Object> keySet = new TreeSet<Object>(keyList);

		return Collections.enumeration(keySet);
	}

	@Override
	public Set<Object> keySet() {

		return new TreeSet<Object>(super.keySet());
	}
}
