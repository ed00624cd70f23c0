/*
 * Builds XML text in the inherited buffer through chained calls that each return this. An element
 * starts with openTag, which raises the indent level. Any attr calls follow, then either
 * closeOpenTag, or endTag, content, and closeTag. Each closeTag or closeOpenTag lowers the indent
 * level, so each must pair with one openTag. Values given to attr and text are escaped, while tag
 * names, comments and append text are not.
 */
package com.prilevel.arsys.fbmidtier.util;

public class XMLWriter extends WebWriter
{

	public XMLWriter()
	{
		super();
	}
	public XMLWriter(WebWriterDefaults theDefaults)
	{
		super(theDefaults);
	}
	
	public XMLWriter(StringBuilder theBuf)
	{
		super(theBuf);
	}
	
	public XMLWriter(XMLWriter theInitial)
	{
		super(theInitial);
	}

	public XMLWriter(int theInit)
	{
		super(theInit);
	}

	public XMLWriter createXMLTag(){
		append("<?xml version=\"1.0\" encoding=\"utf-8\" ?>");
		eol();
		return this;
	}
	
	/**
	 * Writes a bare "<name>" line without changing the indent level, so it opens no nesting.
	 */
	public final XMLWriter wholeTag(String theTagname){
		indent();
    	mBuffer.append("<").append(theTagname).append(">");
    	eol();
    	return  this;
	}
	
	/**
	 * Leaves the start tag unterminated so attributes can follow; the raised indent is lowered
	 * again by closeTag or closeOpenTag.
	 */
	public final XMLWriter openTag(String theTagname){
		indent();
		mBuffer.append("<"+theTagname);
		increaseIndent();
		return this;
	}
    
	public final XMLWriter attr(String theName){
    	mBuffer.append(" ");
    	mBuffer.append(theName);
    	return this;
    }

    public final XMLWriter attr(String theAttribute, String theValue)
    { 
    	mBuffer.append(" ").append(theAttribute).append("=");
    	mBuffer.append("\"").append(escape(theValue)).append("\"");
    	return this;
    }

    public final XMLWriter attr(String theAttribute, int theValue)
    {  
    	mBuffer.append(" ").append(theAttribute).append("=");
    	mBuffer.append("\"").append(theValue+"").append("\"");
    	return this;
    }
    
    public final XMLWriter attr(String theAttribute, long theValue)
    {
    	mBuffer.append(" ").append(theAttribute).append("=");
    	mBuffer.append("\"").append(theValue+"").append("\"");
    	return this;
    }

    /**
     * The flag picks the value: condAttr(false, "w", 5, 0) writes w="0".
     */
    public final XMLWriter condAttr(boolean theCond, String theAttr, int theVal, int theElse)
    {
    	if (theCond) attr(theAttr, theVal);
    	    
    	else attr(theAttr, theElse);
    	
    	return this;
    }

    public final XMLWriter condAttr(boolean theCond, String theAttr, String theVal, String theElse)
    { if (theCond) attr(theAttr, theVal); else attr(theAttr, theElse);
    	return this;
    }

    public final XMLWriter endTag(boolean eol)
    {
    	mBuffer.append(">");
    	if (eol)
    		eol();
    	return this;
    }
    
    public final XMLWriter endTag()
    {
    	return endTag(true);
    }

    public final XMLWriter comment(String theComment){
    	// With the inherited no-comments setting on, nothing is written, not even indentation or a
    	// line end.
    	if (!mNoComments){
    		indent();
    		mBuffer.append("<!-- "+theComment+"-->");
    		eol();
    	}
    	return this;
    }

    public final XMLWriter text(String theVal){
    	mBuffer.append(escape(theVal));
    	return this;
    }

    public final XMLWriter closeTag(String theTagname)   { 
    	return closeTag(theTagname, true); 
    }
     
    public final XMLWriter closeTag(String theTagname, boolean theEol)
    {
    	// Lowering the indent before writing puts the end tag at the same depth as its openTag.
    	decreaseIndent();
    	indent();
    	mBuffer.append("</"+theTagname+">");
    	if (theEol) eol();
    	return this;
    } 

    /**
     * Unlike text, this writes raw markup with no escaping and always ends the line.
     */
    public final XMLWriter append(String str){
    	mBuffer.append(str);
    	eol();
    	return this;
    }    
    
    /**
     * Writes ">" and then the end tag, giving an element with no content.
     */
    public final XMLWriter endCloseTag(String theTagname){
    	endTag();
    	closeTag(theTagname);
    	return this;
    }
    
    public final XMLWriter endCloseTag(String theTagname, boolean theIsEOL){
    	endTag();
    	closeTag(theTagname, theIsEOL);
    	return this;
    }
    
    public final XMLWriter closeOpenTag() {
    	return closeOpenTag(true);	
    }

    public final XMLWriter closeOpenTag(boolean theEol)
    {
    	    	
    	// A self-closed element has no closeTag, so this undoes the indent raised by openTag.
    	decreaseIndent();
    	// Writes one space before "/>" unless one is already there; this reads the last character,
    	// so it relies on openTag having written to the buffer.
    	if (mBuffer.charAt(mBuffer.length()-1) != ' ') mBuffer.append(" ");
    	mBuffer.append("/>");
    	if (theEol) eol();
    	return this;
    }
    
    public static final String escape(String string)
    {
        // A null string throws a NullPointerException here, and an empty string gives an empty
        // result; apostrophes are not replaced.
        StringBuilder sb = new StringBuilder(string.length());
        char chars[] = string.toCharArray();
        // start marks the first character not yet copied to the result
        for(int start = 0, index = 0; index < chars.length; index++)
            switch(chars[index])
            {
            case '<':
                sb.append(chars, start, index - start);
                sb.append("&lt;");
                start = index + 1;
                break;

            case '>':
                sb.append(chars, start, index - start);
                sb.append("&gt;");
                start = index + 1;
                break;

            case '"':
                sb.append(chars, start, index - start);
                sb.append("&quot;");
                start = index + 1;
                break;

            case '&':
                sb.append(chars, start, index - start);
                sb.append("&amp;");
                start = index + 1;
                break;
            }

        // The loop's start is out of scope here, so finishEscape recomputes it. For "a<b" the loop
        // has written "a&lt;" and the tail "b" is appended, giving "a&lt;b".
        return finishEscape(sb, chars);
    }

    private static String finishEscape(StringBuilder sb, char[] chars)
    {
        // start ends one past the last markup character, or at 0 if there is none, so only the
        // tail left after the last replacement is appended.
        int start = 0;
        for (int index = 0; index < chars.length; index++)
        {
            char c = chars[index];
            if (c == '<' || c == '>' || c == '"' || c == '&')
                start = index + 1;
        }
        sb.append(chars, start, chars.length - start);
        return sb.toString();
    }
}
