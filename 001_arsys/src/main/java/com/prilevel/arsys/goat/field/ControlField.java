/*
 * Reads a button's display properties, each with a default; its image and its form are derived on
 * each call rather than stored.
 */
package com.prilevel.arsys.goat.field;

import static com.zaldetra.arsys.api.DisplayPropertyMap.*;

import com.zaldetra.arsys.api.DisplayPropertyMap;
import com.zaldetra.arsys.api.Field;
import com.prilevel.arsys.goat.Form;
import com.prilevel.arsys.goat.GoatImage;

/**
 * A button: its text or image and its look.
 */
public class ControlField extends GoatField {

	ControlField(Field field, DisplayPropertyMap props, FieldGraph graph) {
		super(field, props, graph);
	}

	/**
	 * 2 enabled, 3 disabled.
	 */
	public int getMAccess() {
		// An absent ACCESS property reads as enabled.
		return number(ACCESS, 2);
	}

	public String getMButtonText() {
		return text(TEXT);
	}

	public int getMControlType() {
		return number(CONTROL_TYPE, 0);
	}

	public String getmButtonType() {
		return text(BUTTON_TYPE);
	}

	public String getmButtonSize() {
		return text(BUTTON_SIZE);
	}

	public String getmButtonIcon() {
		return text(BUTTON_ICON);
	}

	public String getmIconPosition() {
		return text(ICON_POSITION);
	}

	public String getmIconSpacing() {
		return text(ICON_SPACING);
	}

	/**
	 * The image the button shows, or null.
	 */
	public GoatImage getMImage() {
		String url = text(IMAGE);
		// Builds a new GoatImage from the image property's text on every call.
		return url == null ? null : new GoatImage(url);
	}

	/**
	 * The form the button is on.
	 */
	public Form getMLForm() {
		// The form comes from the field graph; ControlFieldAspect's initFor uses it to load the
		// skins.
		return mGraph.getForm();
	}
}
