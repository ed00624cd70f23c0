package com.prilevel.arsys.visualizer.util;

/**
 * Holds writer settings. There are no setters, so a shared instance such as STANDARD cannot be
 * changed by the code that uses it.
 */
public class WebWriterDefaults {
	// Standard default bahaviors for Web Writer
    public static final WebWriterDefaults STANDARD = new WebWriterDefaults(2, true, false, true, 8);
	private int indent;
	private boolean needIndent;
	private boolean noComments;
	private boolean stripWhitespace;
	private int indentDepth;

	/**
	 * Writer Defaults constructor. 
	 * @param indent the number of spaces per indent level
	 * @param needIndent if true, indent. 
	 * @param noComments if true, then no comments. 
	 * @param stripWhitespace if true, then strip extra whitespace.
	 * @param indentDepth the maximum number of indentation levels
	 */
	public WebWriterDefaults(int indent, boolean needIndent, boolean noComments, boolean stripWhitespace, int indentDepth) {
		super();
		this.indent = indent;
		this.needIndent = needIndent;
		this.noComments = noComments;
		this.stripWhitespace = stripWhitespace;
		this.indentDepth = indentDepth;

	}

	/**
	 * Get the number of indents
	 * @return return number of spaces to indent by
	 */
	public int getIndent() {
		return indent;
	}

	/**
	 * Get the maximum indent level depth
	 * @return number of levels
	 */
	public int getIndentDepth() {
		return indentDepth;
	}

	/**
	 * Check if needs indentation
	 * @return true if indent is required
	 */
	public boolean isNeedIndent() {
		return needIndent;
	}

	/**
	 * Check if no comments is on
	 * @return true if no comments mode is on
	 */
	public boolean isNoComments() {
		return noComments;
	}

	/**
	 * Check if strip whitespace is on
	 * @return true if strip whitespace is on.
	 */
	public boolean isStripWhitespace() {
		return stripWhitespace;
	}

}
