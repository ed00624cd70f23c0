/*
 * Has no state or behaviour of its own; its serial version is fixed at 1.
 */
package com.prilevel.arsys.goat.action;

import java.io.Serializable;

/**
 * A query on a form's fields that a SimplifyState cross-references.
 */
public class FieldQuery implements Serializable {

	private static final long serialVersionUID = 1L;
}
