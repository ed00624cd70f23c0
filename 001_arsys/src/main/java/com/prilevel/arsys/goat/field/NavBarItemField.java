/*
 * Reads the access, position and item type of a navigation bar item; GoatField.create makes one
 * for a control of display type 2.
 */
package com.prilevel.arsys.goat.field;

import static com.zaldetra.arsys.api.DisplayPropertyMap.*;

import com.zaldetra.arsys.api.DisplayPropertyMap;
import com.zaldetra.arsys.api.Field;

/**
 * An item of a navigation bar, placed by its position.
 */
public class NavBarItemField extends GoatField {

	NavBarItemField(Field field, DisplayPropertyMap props, FieldGraph graph) {
		super(field, props, graph);
	}

	public long getMAccess() {
		// Read and write (2) when the view sets no access, as for data fields.
		return number(ACCESS, 2);
	}

	public int getMPosition() {
		return number(POSITION, 0);
	}

	public int getMItemType() {
		return number(ITEM_TYPE, 0);
	}
}
