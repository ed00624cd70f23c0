/*
 * Builds the shared WebWriter from a WebWriterDefaults layout, STANDARD when none is given. The
 * other constructors start from that layout and then seed the buffer with text or capacity, or
 * they copy another writer.
 */
package com.prilevel.arsys.visualizer.util;

/**
 * The visualizer's writer base: the mid-tier's WebWriter with the layout of WebWriterDefaults.
 */
public class WebWriter extends com.prilevel.arsys.share.WebWriter {

	public WebWriter() {
		this(WebWriterDefaults.STANDARD);
	}

	public WebWriter(WebWriterDefaults defaults) {
		super(defaults.getIndent(), defaults.isNeedIndent(), defaults.isNoComments(), defaults.isStripWhitespace(),
				defaults.getIndentDepth());
	}

	/**
	 * A writer that starts with the text of sb.
	 */
	public WebWriter(StringBuilder sb) {
		// The layout is applied first, and the text is appended to the new buffer afterwards.
		this();
		mBuffer.append(sb);
	}

	/**
	 * A writer with the text and layout of another.
	 */
	public WebWriter(WebWriter writer) {
		super(writer);
	}

	public WebWriter(int size) {
		this();
		// ensureCapacity only reserves room; the buffer stays empty.
		mBuffer.ensureCapacity(size);
	}
}
