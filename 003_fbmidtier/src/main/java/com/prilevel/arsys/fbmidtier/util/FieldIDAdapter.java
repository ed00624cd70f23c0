/*
 * Converts between field IDs and field names, either locally from entry-list info or a quoted ID
 * string, or by asking the server for a form's fields. Every converter is static, so getInstance
 * is not needed to call them. Server failures are caught and show up as 0, "" or null entries
 * rather than as exceptions.
 */
package com.prilevel.arsys.fbmidtier.util;

import com.zaldetra.arsys.api.ARException;
import com.zaldetra.arsys.api.ARServerUser;
import com.zaldetra.arsys.api.EntryListFieldInfo;
import com.zaldetra.arsys.api.Field;
import com.zaldetra.arsys.api.FieldCriteria;
import com.zaldetra.arsys.api.ObjectBaseCriteria;
import com.prilevel.arsys.log.Log;

import java.text.ParseException;
import java.util.logging.Level;

/**
 * FieldIDAdapter  is a singelton class to convert as per fieldID 
 * It provide method to convert back  
 *
 */
final public  class FieldIDAdapter
{
	private static Log mLog = Log.get(4);
    private static FieldIDAdapter instance = null;
    /**
     * Built once in the static block and passed to every server call here, this limits each field
     * fetch to name, owner, property list and field map.
     */
    private static final FieldCriteria FIELD_CRITERIA_MINIMAL;
    static 
    {
       FIELD_CRITERIA_MINIMAL = new FieldCriteria();
       FIELD_CRITERIA_MINIMAL.setPropertiesToRetrieve ( ObjectBaseCriteria. NAME 
             | ObjectBaseCriteria. OWNER 
             | ObjectBaseCriteria. PROPERTY_LIST 
             | FieldCriteria. FIELD_MAP ); 
    }
	protected FieldIDAdapter()
	{
	}

	/**
	 * Creates the instance on first use. Synchronization makes concurrent first callers receive
	 * the same object.
	 */
	public static synchronized FieldIDAdapter getInstance()
	{
		if(instance==null)
		{
			instance = new FieldIDAdapter();			
		}
		return instance;
	}
	/**
	 * This method converts EntryListFieldInfo object to their respective 
	 * fieldId, it is used to to to convert array of  EntryListFieldInfo into 
	 * fieldId array
	 * 
	 */
	public static int[] adapt( EntryListFieldInfo[] fieldInfos )
	{
		int[] fieldIds = null;
		// A null array gives null, not an empty array. Otherwise the IDs keep the input order.
		if(fieldInfos == null)
   		    return null;
		
		int fieldInfosLength = fieldInfos.length;
	    fieldIds = new int[fieldInfosLength];
	    
	    for( int i = 0; i <fieldInfosLength; i++ )
	    {
	    	fieldIds[i]= fieldInfos[i ].getFieldId();
	    }
	    
		return fieldIds;
	}
	/**
	 * adapt method returns fieldId for corresponding field and form
	 * 
	 * */
	public static int adapt(ARServerUser context, String fieldName,
          String form)
	{
		// The result is 0 both when no field has the exact name and when the server call fails, so
		// callers cannot tell the two apart.
		int fid=0;
		if (fieldName == null)
			throw new NullPointerException("field name can not be null");
		if (form ==  null)
			throw new NullPointerException("form name can not be null");
	    try
	    {
			Field[] fields = context.getListFieldObjects(form,
						1,0L,FIELD_CRITERIA_MINIMAL).
						toArray(new Field[0]);
			if(fields!=null)
			{
				int fieldsLength = fields.length;			
				for(int i=0;i<fieldsLength;i++)
				{
					// Matching is exact and case-sensitive, and the first field with the name
					// wins.
					if(fieldName.equals(fields[i].getName()))
					{
						fid=fields[i].getKey().getFieldID();
						return fid;
					}
				}
			}
	    }
	    catch(ARException e)
	    {
	    	e.printStackTrace();
	    }
	    return fid;
	}
	public static String[] adapt(ARServerUser context, int[] fields,
	          String form)
	{
		if (fields == null)
		      throw new NullPointerException("fieldInfos can not be null");
		// Names are taken by position, so fieldNames[i] is the name at position i of the server's
		// list. If the server call fails, the error is only logged and every entry stays null.
		String[] fieldNames=new String[fields.length];		
		if (form ==  null)
			throw new NullPointerException("form name can not be null");
		
		try
		{
			Field[] fieldObjs=context.
					getListFieldObjects(form,fields,FIELD_CRITERIA_MINIMAL).
					toArray(new	Field[0]);
			int fieldsLength = fields.length;		
			for(int i=0;i<fieldsLength;i++)
			{
				fieldNames[i]=fieldObjs[i].getName();
			}
		}
		 catch (ARException e) 
		 {
             mLog.log(Level.SEVERE, "GoatException in findByKey", e);
		 }		 
		 return fieldNames;	
	}
	public static String adapt(ARServerUser context, int fieldID, String form)
	{
		String fieldName="";
		// An ID of 0 is rejected with a NullPointerException. A failed server call leaves the
		// result as the empty string.
		if (fieldID == 0)
		{
			throw new NullPointerException("fieldID can not be null");
		}
		if (form ==  null)
		{
			throw new NullPointerException("form name can not be null");
		}
		try
		{
			Field f = context.getField(form, fieldID, FIELD_CRITERIA_MINIMAL);
			fieldName=f.getName();
			
		}catch(ARException ex)
		{
			ex.printStackTrace() ;		
		}
		
				
		return fieldName;
	}
	
	/**
	 * Parses an ID written in single quotes. For example, " '536870913' " trims to '536870913' and
	 * yields 536870913. A null format yields 0.
	 */
	public static int adapt(String format) throws ParseException
	{
		if (format == null)
			return 0;
		int fieldId = 0;
		format = format.trim();
		if (format.charAt(0) == '\'')
		{
			int length= format.length();
			if (format.charAt(length-1)== '\'')
			{
				String id = format.substring(1, length-1);
				fieldId = (int) Long.parseLong(id);
			}
		}
		// Input without both quotes, and a quoted 0, both end here as a ParseException. Text
		// between the quotes that is not a number raises NumberFormatException instead.
		if (fieldId == 0)
		{
			throw new ParseException("format does not match know format: "+format, -1);
		}
		return fieldId;
	}
}
