/*
 * Serializable interface with two operations, each taking a FieldQuery or SQLQuery and returning a
 * query of the same type.
 */
package com.prilevel.arsys.goat.action;

import java.io.Serializable;

public abstract interface SimplifyState
  extends Serializable
{

	public abstract FieldQuery crossReferenceFieldQuery(FieldQuery state);
	
	public abstract SQLQuery crossReferenceSQLQuery(SQLQuery squery);
	
}
