/*
 * Builds HTML in the shared WebWriter buffer through chained calls: openTag, any number of attr,
 * endTag, the content, then closeTag. Nothing checks that the calls come in this order or that the
 * tags match.
 */
package com.prilevel.arsys.share;

import com.prilevel.arsys.support.Validator;

/**
 * Writes HTML.
 */
public class HTMLWriter extends WebWriter {

	/**
	 * Starts the tag; attributes may follow until endTag.
	 */
	public HTMLWriter openTag(String tag) {
		mBuffer.append('<').append(tag);
		return this;
	}

	public HTMLWriter attr(String name, String value) {
		// Only the value is escaped; the attribute name is written as given.
		mBuffer.append(' ').append(name).append("=\"").append(escape(value)).append('"');
		return this;
	}

	public HTMLWriter endTag(boolean eol) {
		mBuffer.append('>');
		if (eol) {
			mBuffer.append('\n');
		}
		return this;
	}

	public HTMLWriter closeTag(String tag) {
		mBuffer.append("</").append(tag).append('>');
		return this;
	}

	/**
	 * The text with &amp;, &lt;, &gt; and both quotes as character references, so it can stand in
	 * element text and attribute values; null gives "".
	 */
	public static String escape(String s) {
		return s == null ? "" : Validator.escape(s);
	}
}
