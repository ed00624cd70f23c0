/*
 * Holds the buffer that subclasses append to, plus the layout state: indent width, whether indents
 * are wanted, whether whitespace is stripped, the depth at which indenting wraps, and the current
 * level. Subclasses call increaseIndent and decreaseIndent around nested output, and indent or eol
 * around each line. clear resets the text and the level but keeps the layout.
 */
package com.prilevel.arsys.share;

/**
 * Base of the mid-tier's text writers: the text written so far (toString), the escaping of a
 * text as a JavaScript string literal, and the layout (line ends and indents) of the writers that
 * are given one. Line ends and indents are written only when whitespace is not stripped, so element
 * text stays as it is.
 */
public class WebWriter {

	protected final StringBuilder mBuffer = new StringBuilder();
	protected boolean mNoComments;
	private int mIndent;
	private boolean mNeedIndent;
	private boolean mStripWhitespace;
	private int mIndentDepth;
	private int mLevel;

	public WebWriter() {
	}

	/**
	 * A writer with the given layout.
	 */
	protected WebWriter(int indent, boolean needIndent, boolean noComments, boolean stripWhitespace, int indentDepth) {
		mIndent = indent;
		mNeedIndent = needIndent;
		mNoComments = noComments;
		mStripWhitespace = stripWhitespace;
		mIndentDepth = indentDepth;
	}

	/**
	 * A writer with the text and layout of another.
	 */
	protected WebWriter(WebWriter writer) {
		this(writer.mIndent, writer.mNeedIndent, writer.mNoComments, writer.mStripWhitespace, writer.mIndentDepth);
		mLevel = writer.mLevel;
		// Copies the text, so later writes to either writer do not show in the other.
		mBuffer.append(writer.mBuffer);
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
			// Writes (level mod depth) times the indent width in spaces. For example, width 2,
			// depth 4 and level 5 give 1 * 2 = 2 spaces. The division is reached only when
			// needIndent is set, so the no-argument writer, whose depth is 0, never divides by it.
			for (int i = (mLevel % mIndentDepth) * mIndent; i > 0; i--) {
				mBuffer.append(' ');
			}
		}
	}

	protected void increaseIndent() {
		mLevel++;
	}

	protected void decreaseIndent() {
		// The level never goes below 0, so an extra decrease is ignored.
		if (mLevel > 0) {
			mLevel--;
		}
	}

	/**
	 * Empties the text and starts again at the first level.
	 */
	public void clear() {
		mBuffer.setLength(0);
		mLevel = 0;
	}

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
