/*
 * Turns a numeric field data type code into a label for display, and the field selection dialog
 * fills its Data Type column through this lookup.
 */
package com.zaldetra.arsys.oda.designtime.impl;

public class Util {
	/**
	 * Maps a numeric field data type to its display name, or "" if unknown
	 */
	public static String getDataType(int dataType) {
        // Each case returns directly, so no break statements are needed and no case falls through
        // into the next one.
        switch (dataType) {
	        case 2:
	            return "Integer";  
	        case 3:
	        	return "Real";
	        case 4:
	        	return "Character";  
	        case 5:
	        	return "Diary";  
	        case 6:
	        	return "Selection";  
	        case 7:
	        	return "Date/Time";  
	        case 10:
	        	return "Decimal";  
	        case 11:
	        	return "Attachment";  
	        case 12:
	        	return "Currency";  
	        case 13:
	        	return "Date";  
	        case 14:
	        	return "Time";  
	        case 31:
	        	return "Trim";  
	        case 32:
	        	return "Control";  
	        case 33:
	        	return "Table";  
	        case 34:
	        	return "Column";  
	        case 35:
	        	return "Panel";  
	        case 36:
	        	return "Panel Holder";
	        case 37:
	        	return "Attachment Pool";
	        case 42:
	        	return "View";
	        case 43:
	        	return "Display";
        }
        // Reached for codes with no case, such as 1, 8 or any negative value, so the table cell
        // shows blank instead of raising an error.
        return "";
    }
}
