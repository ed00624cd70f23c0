/*
 * Converts text from the client into a typed server Value for one field. Null or empty text gives
 * an empty Value. Text that does not parse as its type gives a GoatException naming the field and
 * the text.
 */
package com.prilevel.arsys.goat.field.type;

import com.zaldetra.arsys.api.DataType;
import com.zaldetra.arsys.api.Timestamp;
import com.zaldetra.arsys.api.Value;
import com.prilevel.arsys.goat.GoatException;

/**
 * Reads a field value the client sends as text: integers and selections as numbers, reals, date
 * and time as epoch seconds; other types stay text for the server to read. Empty text is no value.
 */
public class GoatTypeFactory {

	public static GoatType create(String value, int dataType, int fieldId) throws GoatException {
		if (value == null || value.isEmpty()) {
			// Only the empty string counts here; blank text such as " " goes on and fails to parse
			// for numeric types.
			return new GoatType(new Value());
		}
		try {
			switch (DataType.fromInt(dataType)) {
			case INTEGER:
			case ENUM:
				// The text is trimmed first, so " 42 " reads as 42; the Value keeps the field's
				// own type, INTEGER or ENUM.
				return new GoatType(new Value(Integer.parseInt(value.trim()), DataType.fromInt(dataType)));
			case REAL:
				return new GoatType(new Value(Double.parseDouble(value.trim())));
			case TIME:
				// The text is read as a long and handed to Timestamp as is.
				return new GoatType(new Value(new Timestamp(Long.parseLong(value.trim()))));
			default:
				return new GoatType(new Value(value));
			}
		} catch (IllegalArgumentException e) {
			throw new GoatException("Bad value for field " + fieldId + ": " + value, e);
		}
	}
}
