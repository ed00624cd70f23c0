/*
 * Adds nothing to DataField; GoatField.create makes one for each field whose data type is DATE.
 */
package com.prilevel.arsys.goat.field;

import com.zaldetra.arsys.api.DisplayPropertyMap;
import com.zaldetra.arsys.api.Field;

/**
 * A date field.
 */
public class DateField extends DataField {

	DateField(Field field, DisplayPropertyMap props, FieldGraph graph) {
		super(field, props, graph);
	}
}
