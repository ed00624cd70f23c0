package com.prilevel.arsys.share;

/**
 * Base of the mid-tier's text writers: the text written so far (toString), and the escaping of a
 * text as a JavaScript string literal.
 */
public class WebWriter {

	protected final StringBuilder mBuffer = new StringBuilder();

	/**
	 * The text as a double-quoted JavaScript string literal that can stand inside a script
	 * element: backslash, quotes, line breaks and "<" are escaped; null gives "".
	 */
	public static String escapeString(String s) {
		StringBuilder out = new StringBuilder("\"");
		if (s != null) {
			for (int i = 0; i < s.length(); i++) {
				char c = s.charAt(i);
				switch (c) {
				case '\\':
				case '"':
				case '\'':
					out.append('\\').append(c);
					break;
				case '\n':
					out.append("\\n");
					break;
				case '\r':
					out.append("\\r");
					break;
				case '<':
					out.append("\\u003c");
					break;
				default:
					out.append(c);
				}
			}
		}
		return out.append('"').toString();
	}

	@Override
	public String toString() {
		return mBuffer.toString();
	}
}
