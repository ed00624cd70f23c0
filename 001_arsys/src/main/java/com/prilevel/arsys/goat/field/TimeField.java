/*
 * Adds nothing to DataField; GoatField.create makes one for each field whose data type is TIME.
 */
package com.prilevel.arsys.goat.field;

import com.zaldetra.arsys.api.DisplayPropertyMap;
import com.zaldetra.arsys.api.Field;

/**
 * A date and time field.
 */
public class TimeField extends DataField {

	TimeField(Field field, DisplayPropertyMap props, FieldGraph graph) {
		super(field, props, graph);
	}
}
