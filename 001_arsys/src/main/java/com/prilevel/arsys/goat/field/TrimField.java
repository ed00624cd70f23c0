/*
 * Reads the kind, text and font of a trim field from its view properties.
 */
package com.prilevel.arsys.goat.field;

import static com.zaldetra.arsys.api.DisplayPropertyMap.*;

import com.zaldetra.arsys.api.DisplayPropertyMap;
import com.zaldetra.arsys.api.Field;

/**
 * Trim: a line, a box or text.
 */
public class TrimField extends GoatField {

	TrimField(Field field, DisplayPropertyMap props, FieldGraph graph) {
		super(field, props, graph);
	}

	/**
	 * 1 line, 2 box, 3 text.
	 */
	public int getMTrimType() {
		// A trim field is text (3) unless the view sets another type.
		return number(TRIM_TYPE, 3);
	}

	public String getMText() {
		return text(TEXT);
	}

	public String getMTextFont() {
		// Trim text uses the LABEL_FONT property.
		return text(LABEL_FONT);
	}
}
