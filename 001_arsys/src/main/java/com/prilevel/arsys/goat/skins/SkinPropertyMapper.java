/*
 * Turns a skin property value into an image for a control.
 */
package com.prilevel.arsys.goat.skins;

import com.zaldetra.arsys.api.Value;
import com.prilevel.arsys.goat.GoatException;
import com.prilevel.arsys.goat.GoatImage;
import com.prilevel.arsys.goat.field.ControlField;

/**
 * Turns skin property values into what fields show.
 */
public class SkinPropertyMapper {

	/**
	 * The image a skin property names (its URL); GoatException when the property holds no text.
	 */
	public static GoatImage mPropToGoatImage(Value skinValue, String server, String type, ControlField cf, Object unused)
			throws GoatException {
		// A null Value, a null content or text that is only whitespace all count as naming no
		// image.
		if (skinValue == null || skinValue.getValue() == null || skinValue.toString().isBlank()) {
			throw new GoatException("The " + type + " skin of field " + cf.getMFieldID() + " on " + server + " names no image");
		}
		// The text is trimmed, so surrounding spaces never reach the image.
		return new GoatImage(skinValue.toString().trim());
	}
}
