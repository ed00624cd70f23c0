/*
 * Holds one server Value made by GoatTypeFactory.
 */
package com.prilevel.arsys.goat.field.type;

import com.zaldetra.arsys.api.Value;

/**
 * A value of a field typed as its data type.
 */
public class GoatType {

	private final Value mValue;

	/**
	 * Package-private, so instances come from GoatTypeFactory.
	 */
	GoatType(Value value) {
		mValue = value;
	}

	public Value toValue() {
		return mValue;
	}
}
