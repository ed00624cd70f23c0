/*
 * Builds XML text by appending to the buffer inherited from WebWriter, through chained calls that
 * each return the writer. An element starts with openTag and takes attr or condAttr calls. It then
 * ends either with closeOpenTag for an empty element, or with endTag, its content and closeTag.
 * openTag raises the indent level and both closing forms lower it, so each openTag needs exactly
 * one of them. Attribute strings and text pass through escape, while tag names, comments and
 * append input are written as given.
 */
package com.prilevel.arsys.visualizer.util;

public class XMLWriter extends WebWriter {
    public XMLWriter() {
    }

    public XMLWriter(WebWriterDefaults defaults) {
        super(defaults);
    }

    public XMLWriter(StringBuilder sb) {
        super(sb);
    }

    public XMLWriter(XMLWriter writer) {
        super(writer);
    }

    public XMLWriter(int size) {
        super(size);
    }

    /**
     * append already ends the line, so the declaration is followed by two eol calls.
     */
    public XMLWriter createXMLTag() {
        append("<?xml version=\"1.0\" encoding=\"utf-8\" ?>");
        eol();

        return this;
    }

    /**
     * Writes a complete <name> on its own indented line without changing the indent level.
     */
    public final XMLWriter wholeTag(String tagName) {
        indent();
        mBuffer.append("<").append(tagName).append(">");
        eol();
        return this;
    }

    /**
     * Leaves the start tag open for attributes; the raised indent applies to the child lines that
     * follow.
     */
    public final XMLWriter openTag(String tagName) {
        indent();
        mBuffer.append("<" + tagName);
        increaseIndent();

        return this;
    }

    public final XMLWriter attr(String attrName) {
        mBuffer.append(" ");
        mBuffer.append(attrName);
        return this;
    }

    /**
     * Values are escaped and double-quoted, and a null value becomes an empty string; for example,
     * attr("id", null) writes id="".
     */
    public final XMLWriter attr(String attrName, String value) {
        mBuffer.append(" ").append(attrName).append("=");
        mBuffer.append("\"").append(escape(value)).append("\"");
        return this;
    }

	public final XMLWriter attr(String attrName, int value) {
                mBuffer.append(" ").append(attrName).append("=");
                mBuffer.append("\"").append("" + value).append("\"");
                return this;
    }
	
	public final XMLWriter attr(String attrName, long value) {
        mBuffer.append(" ").append(attrName).append("=");
        mBuffer.append("\"").append("" + value).append("\"");
        return this;
}

    /**
     * Picks one of two values by cond; for example, condAttr(true, "w", 1, 2) writes w="1".
     */
    public final XMLWriter condAttr(boolean cond, String attrName, int value1, int value2) {
        if (cond) {
            attr(attrName, value1);
        } else {
            attr(attrName, value2);
        }

        return this;
    }

    public final XMLWriter condAttr(boolean cond, String attrName, String value1, String value2) {
        if (cond) {
            attr(attrName, value1);
        } else {
            attr(attrName, value2);
        }

        return this;
    }

    /**
     * Closes only the start tag; the indent stays raised for child content until closeTag lowers
     * it.
     */
    public final XMLWriter endTag(boolean newline) {
        // <tag  >
        mBuffer.append(">");
        if (newline) {
            eol();
        }
        return this;
    }

    public final XMLWriter endTag() {
        return endTag(true);
    }

    /**
     * Skipped entirely when the inherited no-comments flag is set; the comment text is not
     * escaped.
     */
    public final XMLWriter comment(String string) {
        if (!mNoComments) {
            indent();
            mBuffer.append("<!-- " + string + "-->");
            eol();
        }
        return this;
    }

    public final XMLWriter text(String string) {
    	 mBuffer.append(escape(string));
        return this;
    }

    public final XMLWriter closeTag(String tagname) {
        return closeTag(tagname, true);
    }

    /**
     * Lowers the indent before indenting, so the end tag lines up with its start tag.
     */
    public final XMLWriter closeTag(String tagname, boolean newline) {
        decreaseIndent();
        indent();
        mBuffer.append("</" + tagname + ">");
        if (newline) {
            eol();
        }

        return this;
    }

    public final XMLWriter append(String s) {
        mBuffer.append(s);
        eol();

        return this;
    }

    /**
     * Writes an element with no content as a start and end pair: the start tag ends with a line
     * break, then the end tag follows at the outer indent.
     */
    public final XMLWriter endCloseTag(String tagname) {
        endTag();
        closeTag(tagname);

        return this;
    }

    public final XMLWriter endCloseTag(String tagname, boolean newline) {
        endTag();
        closeTag(tagname, newline);

        return this;
    }

    public final XMLWriter closeOpenTag() {
        return closeOpenTag(true);
    }

    /**
     * Example: after openTag("br") the buffer ends in <br, so a space is added and the result is
     * <br />; a trailing space already present is not doubled.
     */
    public final XMLWriter closeOpenTag(boolean newline) {
        decreaseIndent();
        // <tag  />
        if (mBuffer.charAt(mBuffer.length() - 1) != ' ') {
            mBuffer.append(" ");
        }
        mBuffer.append("/>");
        if (newline) {
            eol();
        }
        return this;
    }

    /**
     * Escapes the XML special characters &lt;, &gt;, &amp; and &quot; in the given text.
     * @param string the text to escape
     * @return the escaped text, or an empty string for null or empty input
     */
    public static final String escape(String string) {
        if (string == null || string.length() == 0) {
            return "";
        }

        StringBuilder sb = new StringBuilder(string.length());
        char[] chars = string.toCharArray();

        // start marks the first character not yet copied; each special character flushes the run
        // before it and then skips past itself.
        int start = 0;
        for (int i = 0; i < chars.length; i++) {
            // Only <, &, > and " are replaced, not the apostrophe, which is why attr always wraps
            // values in double quotes. For example, a<b & "c" becomes a&lt;b &amp; &quot;c&quot;.
            switch (chars[i]) {
            case '<':
                sb.append(chars, start, i - start);
                sb.append("&lt;");
                start = i + 1;
                break;
            case '&':
                sb.append(chars, start, i - start);
                sb.append("&amp;");
                start = i + 1;
                break;
            case '>':
                sb.append(chars, start, i - start);
                sb.append("&gt;");
                start = i + 1;
                break;
            case '"':
                sb.append(chars, start, i - start);
                sb.append("&quot;");
                start = i + 1;
                break;
            }
        }
        // Copies the run after the last special character, or the whole input when there was none.
        sb.append(chars, start, chars.length - start);

        return sb.toString();
    }
}
