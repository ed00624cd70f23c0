package com.prilevel.arsys.fbmidtier.util;

/**
 * Holds formatting options for the writers. Fields are set only by the constructor and have no
 * setters, so one instance such as STANDARD can be shared.
 */
public class WebWriterDefaults
{
	//                                        default 
	// indent             -   how many spaces to indent,    2
	// needIndent         -   add indentation change the appearance,   true
	// noComments         -   do not add comment statements to output,   false
	// stripWhitespace    -   strip whitespace to decrease size.     true
	// indentDepth        -   how deep in indentation do we go before reseting,  8
	
	public static final WebWriterDefaults STANDARD = new WebWriterDefaults( 
	        2,		// indent
			true, 	// needIndent
			false, 	// noComments
			true, 	// stripWhitespace
			8 		// indentDepth
	);
	
    private int  indent;
    private boolean needIndent;
    private boolean noComments ;
    private boolean stripWhitespace;
    private int indentDepth;
	
    
    /**
     * Values are stored as given, with no range check on indent or indentDepth.
     */
    public WebWriterDefaults(int theIndent, boolean theNeedIndent, boolean theNoComments,
            boolean theStripWhitespaces, int theIndentDepth) {
        super();
        this.indent = theIndent;
        this.needIndent = theNeedIndent;
        this.noComments = theNoComments;
        this.stripWhitespace = theStripWhitespaces;
        this.indentDepth = theIndentDepth;
    }
    /**
     * @return the indent
     */
    public int getIndent() {
        return indent;
    }
    /**
     * @return the indentDepth
     */
    public int getIndentDepth() {
        return indentDepth;
    }
    /**
     * @return the needIndent
     */
    public boolean isNeedIndent() {
        return needIndent;
    }
    /**
     * @return the noComments
     */
    public boolean isNoComments() {
        return noComments;
    }
    /**
     * @return the stripWhitespaces
     */
    public boolean isStripWhitespace() {
        return stripWhitespace;
    }    
	
	
	
}
