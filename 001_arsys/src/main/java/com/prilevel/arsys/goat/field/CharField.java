/*
 * Reads character-field display properties through the inherited number, text and flag helpers,
 * each with the value it returns when the property is absent.
 */
package com.prilevel.arsys.goat.field;

import static com.zaldetra.arsys.api.DisplayPropertyMap.*;

import com.zaldetra.arsys.api.DisplayPropertyMap;
import com.zaldetra.arsys.api.Field;

/**
 * A character field: its input kind, menu with its auto-complete settings, length and default.
 */
public class CharField extends DataField {

	CharField(Field field, DisplayPropertyMap props, FieldGraph graph) {
		super(field, props, graph);
	}

	/**
	 * 0 text, 2 password, 3 file, 4 email, 5 telephone.
	 */
	public int getMDisplayType() {
		// Reads 0 when the property is absent.
		return number(DISPLAY_TYPE, 0);
	}

	public String getMCharMenu() {
		return text(CHAR_MENU);
	}

	public int getMAutoCompleteAfterKeyStrokes() {
		// The three auto-complete settings and the menu style each read 0 when absent.
		return number(AUTO_COMPLETE_AFTER_KEYSTROKES, 0);
	}

	public int getMAutoCompleteMatchBy() {
		return number(AUTO_COMPLETE_MATCH_BY, 0);
	}

	public int getMAutoCompleteStyle() {
		return number(AUTO_COMPLETE_STYLE, 0);
	}

	public int getMMenuStyle() {
		return number(MENU_STYLE, 0);
	}

	public String getmPlaceholderIcon() {
		return text(PLACEHOLDER_ICON);
	}

	public String getMDefaultValue() {
		// Delegates to the inherited getMDefault under the name the client reads.
		return getMDefault();
	}

	public int getMMaxLength() {
		// Reads 0 when no maximum length property is set.
		return number(MAX_LENGTH, 0);
	}

	public boolean isMShowURL() {
		// Reads false when absent.
		return flag(SHOW_URL, false);
	}

	/**
	 * 1 when the length counts characters (and shows the unit), 0 bytes.
	 */
	public int getLengthUnits() {
		return number(LENGTH_UNITS, 0);
	}
}
