package com.prilevel.arsys.visualizer.types.impl;

import com.prilevel.arsys.visualizer.types.IProperty;

public class DefaultPropertyImpl implements IProperty {

	int mID;
	String mPropName;
	String mPropValue;

	/**
	 * DefaultPropertyImpl
	 * 
	 * @param id
	 * @param propName
	 * @param value
	 */
	public DefaultPropertyImpl(final int id, final String propName,final String value) {
		mID = id;
		mPropName = propName;
		mPropValue = value;
	}

	/**
	 * Property's ID
	 * 
	 * @return int property's ID
	 */
	public int getID() {
		return mID;
	}

	/**
	 * Properties Name
	 * 
	 * @return String Property's Name
	 */
	public String getName() {
		return mPropName;
	}

	/**
	 * Property's value
	 * 
	 * @return String Property's Value
	 */
	public String getValue() {
		return mPropValue;
	}

	/**
	 * This method determines whether two Properties are equal. It assumes others
	 * are DefaultPropertyImpl objects.
	 * 
	 * @param others
	 * @return true: others has the same name and ID.
	 */
	@Override
	public boolean equals(Object others) {
		// The assert runs only when assertions are enabled; otherwise the cast below is the only
		// type check.
		assert others instanceof DefaultPropertyImpl;
		
		DefaultPropertyImpl pprop = (DefaultPropertyImpl) others;
		// Equality ignores the value: two properties with the same ID and name are equal whatever
		// their values.
		return pprop != null && pprop.getID() == mID
				&& pprop.getName().equals(mPropName);
	}

}
