/*
 * Maps field id to Field. Used as the per-form field cache and passed to the qualification parser
 * and the action builders.
 */
package com.prilevel.arsys.goat;

import com.zaldetra.arsys.api.Field;

import java.util.HashMap;

/**
 * The field definitions of a form by field id, as the form cache holds them.
 */
public class CachedFieldMap extends HashMap<Integer, Field> {

	private static final long serialVersionUID = 1L;
}
