/*
 * Captures one field's id, option, data type, name and limit, and for selection fields (data type
 * 6) builds lookup tables from enum number to label. The table read from the field limit is stored
 * under key VALUE_PART (0) as the global one; tables parsed from each view's display properties
 * are stored under that view id. The constructor taking a sub-part derives a column for one part
 * of a currency field by appending a suffix to the name and overriding the data type. getEnumValue
 * looks up a label in the view table first and falls back to the global table.
 */
package com.zaldetra.arsys.oda.runtime.impl;

import com.zaldetra.arsys.api.DataType;
import com.zaldetra.arsys.api.DisplayInstanceMap;
import com.zaldetra.arsys.api.DisplayPropertyMap;
import com.zaldetra.arsys.api.EnumItem;
import com.zaldetra.arsys.api.Field;
import com.zaldetra.arsys.api.FieldLimit;
import com.zaldetra.arsys.api.SelectionFieldLimit;
import com.zaldetra.arsys.api.Value;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class ARFieldMetaData
{
	/**
	 * Sub-part codes used by the constructor taking a sub-part; VALUE_PART also doubles as the key
	 * of the global enum table.
	 */
	public static final int VALUE_PART = 0;
	public static final int CURRENCY_TYPE_PART = 1;
	public static final int CURRENCY_DATE_PART = 2;
	public static final int CURRENCY_OBJECT_PART = 3;

	public static final String VALUE_STRING = ".VALUE"; //$NON-NLS-1$
	public static final String CURRENCY_TYPE_STRING = ".TYPE"; //$NON-NLS-1$
	public static final String CURRENCY_DATE_STRING = ".DATE"; //$NON-NLS-1$
	public static final String CURRENCY_OBJECT_STRING = ".OBJECT"; //$NON-NLS-1$

	private int subPartType = 0;
	private int fieldId = 0;
	private int fieldOption = 2;
	private int dataType = 0;
	private String name = null;
	private FieldLimit limit = null;
	/**
	 * Outer key is a view id or VALUE_PART; inner map is enum number to label.
	 */
	private final Map<Integer, Map<Integer, String>> enumValues = new HashMap<Integer, Map<Integer, String>>();

	public ARFieldMetaData( Field field )
	{
		fieldId = field.getFieldID();
		fieldOption = field.getFieldOption();
		dataType = field.getDataType();
		name = field.getName();
		limit = field.getFieldLimit();
		subPartType = VALUE_PART;

		// parse the enum labels (data type 6)
		if( 6 == field.getDataType() )
		{
			buildFieldEnumValues(limit,field.getDisplayInstance() );
		}

	}
	
	/**
	 * Builds no enum tables, so getEnumValue on an instance made here always returns null.
	 */
	public ARFieldMetaData( int fieldId, String fieldName, int dataType, FieldLimit fieldLimit, int options
	                      , int subPartType)
    {
	    this.fieldId = fieldId;
	    this.name = fieldName;
	    this.dataType = dataType;
	    this.limit = fieldLimit;
	    this.fieldOption = options;
	    this.subPartType = subPartType;	    
    }

	@SuppressWarnings("unchecked")
    private void buildFieldEnumValues(FieldLimit limit,DisplayInstanceMap displayInstance) {
 		// parse globals
 	    if(limit!=null && limit instanceof SelectionFieldLimit){
 	    	Map<Integer, String> localMap = new HashMap<Integer, String>();
 	    	SelectionFieldLimit selectionFieldLimit = (SelectionFieldLimit)limit;
 	    	List<EnumItem> enumItems = selectionFieldLimit.getValues();
 	    	for(EnumItem e : enumItems)
 	    	{
 	    		// Duplicate item numbers keep the last name put.
 	    		localMap.put(e.getEnumItemNumber(), e.getEnumItemName());
 	    	}
 	    	enumValues.put(VALUE_PART, localMap);
 	    }
		if( displayInstance != null )
		{
			// per-VUI labels, encoded as "count\constant\label\constant\label..."
			Set<Entry<Integer, DisplayPropertyMap>> prop = displayInstance.entrySet();
			for( Entry<Integer, DisplayPropertyMap> e : prop )
			{
				Map<Integer, String> localMap;
				int vuiId = e.getKey();
				// Display property 230 of each view is read as the encoded label string; missing,
				// NULL-typed or null values skip that view.
				Value fieldVuiValue = (Value)e.getValue().get( 230 );
				if( fieldVuiValue == null || DataType.NULL.equals( fieldVuiValue.getDataType() ) ||
					fieldVuiValue.getValue() == null ) // no field data values
				{
					continue;
				}
				String repropertiesString = (String)fieldVuiValue.getValue();

				if( repropertiesString.length() > 0 )
				{
					// The regex "\\\\" matches one backslash; e.g. "2\1\Open\2\Closed" gives [2,
					// 1, Open, 2, Closed], count 2, and 2*2+1 = 5 <= 5, so the view gets {1=Open,
					// 2=Closed}.
					String[] split = repropertiesString.split( "\\\\" ); //$NON-NLS-1$
					if( split.length > 0 )
					{
						// A non-numeric count or constant throws NumberFormatException out of the
						// constructor.
						int numberOfMenuValues = Integer.parseInt( split[0] );
						if( numberOfMenuValues != 0 && numberOfMenuValues * 2 + 1 <= split.length )
						{
							localMap = new HashMap<Integer, String>();
							for( int i = 1; i <= numberOfMenuValues; i++ )
							{
								int constant = Integer.parseInt( split[( i * 2 ) - 1] );
								String conValue = split[i * 2];
								localMap.put( constant, conValue );
							}
							enumValues.put( vuiId, localMap );
						}
						else
						{
							// A zero count or too few tokens ends the loop over all remaining
							// views, not just this one; tables already stored are kept.
							break;
						}
					}
				}
			}
		}
    }

	/**
	 * Example: field "Cost" with data type 12 and CURRENCY_DATE_PART becomes "Cost.DATE" with data
	 * type 7; VALUE_PART renames only data type 12, and unknown sub-part codes change neither name
	 * nor type.
	 */
	public ARFieldMetaData( Field field, int subPartType )
	{
		// The delegated constructor runs first, so enum tables are built from the field's original
		// type before the switch may override dataType.
		this( field );
		this.subPartType = subPartType;
		switch( subPartType )
		{
		case VALUE_PART:
			if( dataType == 12 )
			{
				name += VALUE_STRING;
			}
			break;
		case CURRENCY_TYPE_PART:
			dataType = 4;
			name += CURRENCY_TYPE_STRING;
			break;
		case CURRENCY_DATE_PART:
			dataType = 7;
			name += CURRENCY_DATE_STRING;
			break;

		case CURRENCY_OBJECT_PART:
			dataType = 1000;
			name += CURRENCY_OBJECT_STRING;
			break;

		}

	}

	public int getFieldID()
	{
		return fieldId;
	}

	public int getFieldOption()
	{
		return fieldOption;
	}

	public int getDataType()
	{
		return dataType;
	}

	public String getName()
	{
		return name;
	}

	public FieldLimit getFieldLimit()
	{
		return limit;
	}

	public int getSubPartType()
	{
		return subPartType;
	}

	public String getEnumValue( int vuiId, int enumValue )
	{

		String value = null;
		// No tables at all means the field was not data type 6 or had no parsable labels.
		if( enumValues.size() == 0 )
		{
			return null;
		}
		Map<Integer, String> localMap = enumValues.get( vuiId );
		Map<Integer, String> globalMap = enumValues.get( VALUE_PART );

		// Example: view table {1=Open} and global {1=New, 2=Done} give "Open" for 1 and "Done" for
		// 2 through the fallback.
		if( localMap != null )
		{
			value = localMap.get( enumValue );
		}

		if( value == null )
		{
			value = globalMap.get( enumValue ) == null 
			      ? null : globalMap.get( enumValue );
		}

		return value;
	}

	
}
