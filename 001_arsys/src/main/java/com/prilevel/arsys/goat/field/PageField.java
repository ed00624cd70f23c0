/*
 * Reads a panel's fill and slack settings and its label font and alignment from its view
 * properties.
 */
package com.prilevel.arsys.goat.field;

import static com.zaldetra.arsys.api.DisplayPropertyMap.*;

import com.zaldetra.arsys.api.DisplayPropertyMap;
import com.zaldetra.arsys.api.Field;

/**
 * A panel: how it fills its holder, its font, alignment and badge (alt text).
 */
public class PageField extends GoatField {

	PageField(Field field, DisplayPropertyMap props, FieldGraph graph) {
		super(field, props, graph);
	}

	public int getMFillStyle() {
		return number(FILL_STYLE, 0);
	}

	public int getMSlackOrder() {
		return number(SLACK_ORDER, 0);
	}

	public String getMFont() {
		// The panel's font comes from the LABEL_FONT property; there is no separate panel font
		// property.
		return text(LABEL_FONT);
	}

	public String getMAlignment() {
		return text(ALIGNMENT);
	}
}
