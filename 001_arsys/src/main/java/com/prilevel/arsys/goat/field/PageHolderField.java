/*
 * Reads the display type and orientation of a panel holder; FieldGraph places its panels beneath
 * it as child nodes.
 */
package com.prilevel.arsys.goat.field;

import static com.zaldetra.arsys.api.DisplayPropertyMap.*;

import com.zaldetra.arsys.api.DisplayPropertyMap;
import com.zaldetra.arsys.api.Field;

/**
 * A panel holder; its panels are its children.
 */
public class PageHolderField extends GoatField {

	PageHolderField(Field field, DisplayPropertyMap props, FieldGraph graph) {
		super(field, props, graph);
	}

	/**
	 * 0 tabbed, others show the panels side by side or stacked.
	 */
	public long getMDisplayType() {
		return number(DISPLAY_TYPE, 0);
	}

	public long getMOrientation() {
		// 0 when the view sets no orientation; the value is returned as stored.
		return number(ORIENTATION, 0);
	}
}
