/*
 * Adds two tag-ending calls to the shared HTMLWriter; each appends to the inherited mBuffer and
 * returns this so calls can chain.
 */
package com.prilevel.arsys.visualizer.util;

/**
 * The mid-tier's HTMLWriter with the tag calls of the visualizer's link helper.
 */
public class HTMLWriter extends com.prilevel.arsys.share.HTMLWriter {

	public HTMLWriter endTag() {
		mBuffer.append('>');
		return this;
	}

	public HTMLWriter closeOpenTag() {
		mBuffer.append(" />");
		return this;
	}
}
