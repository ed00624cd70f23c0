/*
 * Reads the display properties of a field that holds data, each through the GoatField helpers.
 * Every getter falls back to a fixed default when the view does not set the property or the field
 * is outside the view.
 */
package com.prilevel.arsys.goat.field;

import static com.zaldetra.arsys.api.DisplayPropertyMap.*;

import com.zaldetra.arsys.api.DisplayPropertyMap;
import com.zaldetra.arsys.api.Field;
import com.prilevel.arsys.goat.ARBox;

/**
 * A field that holds data: its access, data area, fonts and default.
 */
public class DataField extends GoatField {

	DataField(Field field, DisplayPropertyMap props, FieldGraph graph) {
		super(field, props, graph);
	}

	/**
	 * 1 read only, 2 read and write, 3 disabled.
	 */
	public long getMAccess() {
		// When the view sets no access, the field is read and write (2).
		return number(ACCESS, 2);
	}

	public ARBox getMDataARBox() {
		return box(DATA_BOX);
	}

	public String getMLabelFont() {
		return text(LABEL_FONT);
	}

	public String getMDataFont() {
		return text(DATA_FONT);
	}

	public boolean isMTextOnly() {
		return flag(TEXT_ONLY, false);
	}

	public String getMDefault() {
		return text(DEFAULT_VALUE);
	}

	public int getMRows() {
		// The field has one row unless the view sets more.
		return number(ROWS, 1);
	}
}
