/*
 * Wraps one Expression for a set or push entry; the expression is null when the source operand was
 * null.
 */
package com.prilevel.arsys.goat.action;

import java.io.Serializable;

/**
 * The expression assigned to a field.
 */
public class Assignment implements Serializable {

	private static final long serialVersionUID = 1L;

	private final Expression mExpression;

	public Assignment(Expression expression) {
		mExpression = expression;
	}

	public Expression getExpression() {
		return mExpression;
	}
}
