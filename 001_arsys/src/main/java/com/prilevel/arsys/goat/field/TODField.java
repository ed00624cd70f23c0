/*
 * Adds nothing to DataField; GoatField.create makes one for each field whose data type is
 * TIME_OF_DAY.
 */
package com.prilevel.arsys.goat.field;

import com.zaldetra.arsys.api.DisplayPropertyMap;
import com.zaldetra.arsys.api.Field;

/**
 * A time of day field.
 */
public class TODField extends DataField {

	TODField(Field field, DisplayPropertyMap props, FieldGraph graph) {
		super(field, props, graph);
	}
}
