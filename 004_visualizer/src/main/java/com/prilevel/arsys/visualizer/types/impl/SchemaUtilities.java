package com.prilevel.arsys.visualizer.types.impl;

import com.zaldetra.arsys.api.ARException;
import com.zaldetra.arsys.api.ARServerUser;
import com.zaldetra.arsys.api.Entry;
import com.zaldetra.arsys.api.FormType;
import com.zaldetra.arsys.api.QualifierInfo;
import com.zaldetra.arsys.api.StatisticsResultInfo;
import com.zaldetra.arsys.api.Value;

import java.util.List;

/**
 * Contains common methods for schema related methods.
 */
public class SchemaUtilities 
{
	/**
	 * Returns the name of the first form containing the given field ids, or null if none is found.
	 */
    public static String getSchemaKey(ARServerUser context, int[] fieldids)
    {
        // all form types plus the 0x400 flag
        int formTypes = FormType.ALL.toInt();

        formTypes = formTypes | 1024;
        
        try 
        {
            List<String> keys = context.getListForm(0L, formTypes, null, fieldids);
            if (keys == null || keys.size() == 0)
            {
                return null;
            }
            else if (keys.size() > 0)
            {
                // Only the first form returned is used. A single space as the first name is
                // treated as no match.
                if (keys.get(0).equals(" "))
                {
                    return null;
                }
            }
            String retval = keys.get(0);
            return retval;
        }
        catch(ARException arex)
        {
            // Server errors give null, the same as no match.
            return null;
        }
    }
    
	/**
     * Returns the number of entries of the given form matching the qualification
     */    
	public static int getNumEntries(ARServerUser context, String schemaKey, QualifierInfo qual)
	    throws ARException
	{
	    int count = 0;
	    
	    @SuppressWarnings("unchecked")
	    StatisticsResultInfo[] stats = (StatisticsResultInfo[]) context.getEntryStatistics(
	            schemaKey,
	            qual,
	            null,
	            1, // Count
	            null).toArray(new StatisticsResultInfo[0]);

	    // The assert is only checked when assertions are enabled; otherwise an empty result fails
	    // at stats[0].
	    assert(stats.length == 1);
	    Value val = stats[0].getResult();
	    
	    if(val != null)
	    {
	        Object oVal = val.getValue();
	        // Only a Double result is counted; any other value type leaves 0. intValue truncates,
	        // so 12.0 gives 12.
	        if (oVal instanceof Double)
	        {
	            Double d = (Double) oVal;
	            count = d.intValue();
	        }
	    }
	    return count;
	}

	/**
     * Returns the string representation of the specified field
     */
    public static String getStringValue(Entry entry, int fieldId)
    {
        Object obj = entry.get(fieldId);
        return obj != null ? obj.toString() : null;
    }
	
}
