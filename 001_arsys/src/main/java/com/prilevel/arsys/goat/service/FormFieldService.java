/*
 * Holds the shared field criteria used when listing a form's fields.
 */
package com.prilevel.arsys.goat.service;

import com.zaldetra.arsys.api.FieldCriteria;

/**
 * Field definitions as the form cache reads them.
 */
public class FormFieldService {

	/** Every field attribute the cache needs. */
	public static final FieldCriteria FIELD_CRITERIA_DEFAULT = new FieldCriteria();
	static {
		// The flags are ORed into one mask, set once when the class loads; FieldGraph.getRoot
		// passes this same object when listing a user's fields.
		FIELD_CRITERIA_DEFAULT.setPropertiesToRetrieve(FieldCriteria.NAME | FieldCriteria.DATATYPE
				| FieldCriteria.DEFAULT_VALUE | FieldCriteria.DISPLAY_INSTANCE_LIST | FieldCriteria.LIMIT
				| FieldCriteria.OPTION | FieldCriteria.HELP_TEXT);
	}
}
