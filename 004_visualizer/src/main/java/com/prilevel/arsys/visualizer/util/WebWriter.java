package com.prilevel.arsys.visualizer.util;

/**
 * The visualizer's writer base: the mid-tier's WebWriter with the layout of WebWriterDefaults.
 * Line ends and indents are written only when whitespace is not stripped (STANDARD strips it), so
 * element text stays as it is.
 */
public class WebWriter extends com.prilevel.arsys.share.WebWriter {

	protected boolean mNoComments;
	private final int mIndent;
	private final boolean mNeedIndent;
	private final boolean mStripWhitespace;
	private final int mIndentDepth;
	private int mLevel;

	public WebWriter() {
		this(WebWriterDefaults.STANDARD);
	}

	public WebWriter(WebWriterDefaults defaults) {
		mNoComments = defaults.isNoComments();
		mIndent = defaults.getIndent();
		mNeedIndent = defaults.isNeedIndent();
		mStripWhitespace = defaults.isStripWhitespace();
		mIndentDepth = defaults.getIndentDepth();
	}

	/**
	 * A writer that starts with the text of sb.
	 */
	public WebWriter(StringBuilder sb) {
		this();
		mBuffer.append(sb);
	}

	/**
	 * A writer with the text and layout of another.
	 */
	public WebWriter(WebWriter writer) {
		mNoComments = writer.mNoComments;
		mIndent = writer.mIndent;
		mNeedIndent = writer.mNeedIndent;
		mStripWhitespace = writer.mStripWhitespace;
		mIndentDepth = writer.mIndentDepth;
		mLevel = writer.mLevel;
		mBuffer.append(writer.mBuffer);
	}

	public WebWriter(int size) {
		this();
		mBuffer.ensureCapacity(size);
	}

	protected void eol() {
		if (!mStripWhitespace) {
			mBuffer.append('\n');
		}
	}

	/**
	 * The indent of the level; the levels start again at the indent depth.
	 */
	protected void indent() {
		if (mNeedIndent && !mStripWhitespace) {
			for (int i = (mLevel % mIndentDepth) * mIndent; i > 0; i--) {
				mBuffer.append(' ');
			}
		}
	}

	protected void increaseIndent() {
		mLevel++;
	}

	protected void decreaseIndent() {
		if (mLevel > 0) {
			mLevel--;
		}
	}

	public void clear() {
		mBuffer.setLength(0);
		mLevel = 0;
	}
}
