/*
 * Adds the limits and spinner flag of an integer field to DataField's properties.
 */
package com.prilevel.arsys.goat.field;

import static com.zaldetra.arsys.api.DisplayPropertyMap.*;

import com.zaldetra.arsys.api.DisplayPropertyMap;
import com.zaldetra.arsys.api.Field;

/**
 * An integer field: its range (the whole int range unless limited) and spinner.
 */
public class IntegerField extends DataField {

	IntegerField(Field field, DisplayPropertyMap props, FieldGraph graph) {
		super(field, props, graph);
	}

	public long getMMin() {
		// Integer.MIN_VALUE widens to long. A set MIN is read through number, so it too is an int
		// before widening.
		return number(MIN, Integer.MIN_VALUE);
	}

	public long getMMax() {
		return number(MAX, Integer.MAX_VALUE);
	}

	public boolean isMSpinner() {
		return flag(SPINNER, false);
	}
}
