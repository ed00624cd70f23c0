/*
 * Reads a column's display properties with defaults, and resolves the data type of the field the
 * column shows by looking that field up on the form behind its parent.
 */
package com.prilevel.arsys.goat.field;

import static com.zaldetra.arsys.api.DisplayPropertyMap.*;

import com.zaldetra.arsys.api.DataType;
import com.zaldetra.arsys.api.DisplayPropertyMap;
import com.zaldetra.arsys.api.Field;
import com.prilevel.arsys.goat.Form;
import com.prilevel.arsys.goat.GoatException;

/**
 * A column of a table (its parent): the field of the listed form it shows, its place, sorting,
 * alignment and width.
 */
public class ColumnField extends GoatField {

	ColumnField(Field field, DisplayPropertyMap props, FieldGraph graph) {
		super(field, props, graph);
	}

	public int getMDataFieldID() {
		return number(DATA_FIELD, 0);
	}

	public int getDataFieldID() {
		// Returns the same value as getMDataFieldID under a second name.
		return getMDataFieldID();
	}

	/**
	 * The data type of the field the column shows, on the table's form; NULL if it is not found.
	 */
	public DataType getMDataFieldDataType(FieldGraph.Node node) {
		// The parent is looked up in the field graph; when it is a TableField, the listed form on
		// the table's server is used, and otherwise the graph's own form.
		GoatField table = mGraph.getField(getMParentFieldID());
		try {
			Form form = table instanceof TableField
					? Form.get(server(((TableField) table).getMServer()), ((TableField) table).getMSchema())
					: mGraph.getForm();
			Field field = form.getCachedFieldMap().get(getMDataFieldID());
			return field == null ? DataType.NULL : DataType.fromInt(field.getDataType());
		} catch (GoatException e) {
			return DataType.NULL;
		}
	}

	public int getMOrder() {
		return number(ORDER, 0);
	}

	public int getMSortSeq() {
		return number(SORT_SEQ, 0);
	}

	public int getMSortDir() {
		return number(SORT_DIR, 0);
	}

	public int getMGroupSeq() {
		return number(GROUP_SEQ, 0);
	}

	public int getDisplayType() {
		return number(DISPLAY_TYPE, 0);
	}

	public boolean getMAllowSort() {
		// Sorting is allowed unless the property turns it off.
		return flag(ALLOW_SORT, true);
	}

	public int getMHeaderAlignment(FieldGraph.Node node) {
		return number(HEADER_ALIGN, 0);
	}

	public int getMDataAlignment(FieldGraph.Node node) {
		return number(DATA_ALIGN, 0);
	}

	public int getMWidth() {
		// The width is 100 when the property is absent.
		return number(WIDTH, 100);
	}

	public String getMScrollbars() {
		return text(SCROLLBARS);
	}

	public String getMBorder() {
		return text(BORDER);
	}

	public String getMText() {
		return text(TEXT);
	}
}
