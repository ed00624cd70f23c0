/*
 * Describes a selection field from two sources. Ids and values come from the field's selection
 * limit on the server, and labels come from the view's alias string. The labels fall back to the
 * values for every id the alias string does not name.
 */
package com.prilevel.arsys.goat.field;

import static com.zaldetra.arsys.api.DisplayPropertyMap.*;

import com.zaldetra.arsys.api.DisplayPropertyMap;
import com.zaldetra.arsys.api.EnumItem;
import com.zaldetra.arsys.api.Field;
import com.zaldetra.arsys.api.SelectionFieldLimit;

import java.util.List;

/**
 * A selection field: its choices (ids, values, and the labels the view gives them) and how it
 * shows them.
 */
public class EnumField extends DataField {

	EnumField(Field field, DisplayPropertyMap props, FieldGraph graph) {
		super(field, props, graph);
	}

	private List<EnumItem> items() {
		// Assumes the field's limit is a SelectionFieldLimit, which is what GoatField.create
		// relies on when it makes this class for ENUM fields.
		return ((SelectionFieldLimit) mField.getFieldLimit()).getValues();
	}

	/**
	 * 0 drop-down list, 1 radio buttons, 2 check box.
	 */
	public int getMEnumType() {
		return number(DISPLAY_TYPE, 0);
	}

	public long[] getMEnumIds() {
		return items().stream().mapToLong(EnumItem::getEnumItemNumber).toArray();
	}

	public String[] getMEnumValues() {
		return items().stream().map(EnumItem::getEnumItemName).toArray(String[]::new);
	}

	/**
	 * The labels of the view ("count\id\label\id\label..."), else the values.
	 */
	public String[] getMEnumLabels() {
		// toArray builds a new array on each call, so overwriting its entries below leaves the
		// limit's items untouched.
		String[] labels = getMEnumValues();
		String aliases = text(ENUM_LABELS);
		if (aliases != null) {
			// The regex is one literal backslash; the split drops trailing empty parts.
			String[] parts = aliases.split("\\\\");
			long[] ids = getMEnumIds();
			// Part 0 is the count and is skipped; pairs follow. For "3\1\Low\2\High" and ids [1,
			// 2], p=1 sets id 1 to Low and p=3 sets id 2 to High. An unpaired last part is
			// ignored.
			for (int p = 1; p + 1 < parts.length; p += 2) {
				for (int i = 0; i < ids.length; i++) {
					if (String.valueOf(ids[i]).equals(parts[p])) {
						labels[i] = parts[p + 1];
					}
				}
			}
		}
		return labels;
	}

	/**
	 * The id of the default choice, or -1 for none.
	 */
	public long getMDefaultValue() {
		return number(DEFAULT_VALUE, -1);
	}
}
