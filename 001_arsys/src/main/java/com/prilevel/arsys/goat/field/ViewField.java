/*
 * Reads a view field's content sources and frame settings from its view properties.
 */
package com.prilevel.arsys.goat.field;

import static com.zaldetra.arsys.api.DisplayPropertyMap.*;

import com.zaldetra.arsys.api.DisplayPropertyMap;
import com.zaldetra.arsys.api.Field;

/**
 * A view field: HTML content, given as its default or by a template (a shared resource).
 */
public class ViewField extends GoatField {

	ViewField(Field field, DisplayPropertyMap props, FieldGraph graph) {
		super(field, props, graph);
	}

	public String getMDefaultValue() {
		// The view's default value, as text, or null when unset.
		return text(DEFAULT_VALUE);
	}

	public String getTemplateName() {
		// Names the template; null when the field uses its default content instead.
		return text(TEMPLATE);
	}

	public String getMScrollbars() {
		return text(SCROLLBARS);
	}

	public String getMBorder() {
		return text(BORDER);
	}
}
