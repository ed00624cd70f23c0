/*
 * Adds statements to the shared WebWriter buffer; the finished script comes back through toString.
 */
package com.prilevel.arsys.share;

/**
 * Writes a script, one statement after the other.
 */
public class JSWriter extends WebWriter {

	/**
	 * Appends the statement with its ";" and a line end.
	 */
	public JSWriter statement(String js) {
		mBuffer.append(js).append(";\n");
		return this;
	}
}
