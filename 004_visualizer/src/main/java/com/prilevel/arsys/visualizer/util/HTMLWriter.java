package com.prilevel.arsys.visualizer.util;

/**
 * The mid-tier's HTMLWriter with the tag calls of the visualizer's link helper.
 */
public class HTMLWriter extends com.prilevel.arsys.share.HTMLWriter {

	public HTMLWriter openTag(String tag) {
		mBuffer.append('<').append(tag);
		return this;
	}

	public HTMLWriter attr(String name, String value) {
		mBuffer.append(' ').append(name).append("=\"").append(escape(value)).append('"');
		return this;
	}

	public HTMLWriter endTag() {
		mBuffer.append('>');
		return this;
	}

	public HTMLWriter closeTag(String tag) {
		mBuffer.append("</").append(tag).append('>');
		return this;
	}

	public HTMLWriter closeOpenTag() {
		mBuffer.append(" />");
		return this;
	}
}
