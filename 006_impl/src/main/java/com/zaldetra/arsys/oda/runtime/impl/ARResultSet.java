/*
 * Presents a list of server entries as an ODA result set. A 1-based cursor picks the current
 * entry, and each column index resolves through ARResultSetMetaData to a field id whose Value is
 * read from that entry. getString formats by field kind: field 15 as a status history, selection
 * fields through the enum labels of the metadata's view id, diary fields as dated notes, field 102
 * masked, and currency values as their code. Every getter that reads a value records it so wasNull
 * can report on the last read. Name-based getters resolve the name with findColumn and delegate to
 * the index forms.
 */
package com.zaldetra.arsys.oda.runtime.impl;

import com.zaldetra.arsys.api.ARException;
import com.zaldetra.arsys.api.CurrencyValue;
import com.zaldetra.arsys.api.DataType;
import com.zaldetra.arsys.api.DateInfo;
import com.zaldetra.arsys.api.DiaryItem;
import com.zaldetra.arsys.api.DiaryListValue;
import com.zaldetra.arsys.api.Entry;
import com.zaldetra.arsys.api.EnumItem;
import com.zaldetra.arsys.api.SelectionFieldLimit;
import com.zaldetra.arsys.api.StatusHistoryItem;
import com.zaldetra.arsys.api.StatusHistoryValue;
import com.zaldetra.arsys.api.Value;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.time.DateUtils;
import org.eclipse.datatools.connectivity.oda.IBlob;
import org.eclipse.datatools.connectivity.oda.IClob;
import org.eclipse.datatools.connectivity.oda.IResultSet;
import org.eclipse.datatools.connectivity.oda.IResultSetMetaData;
import org.eclipse.datatools.connectivity.oda.OdaException;

public class ARResultSet implements IResultSet {
	private final List<Entry> entries;
	private final ARResultSetMetaData metaData;
	/**
	 * Starts at 0, meaning before the first row; getCurrentEntry reads entries[currentRowId - 1].
	 */
	private int currentRowId;
	private int maxRows;
	private Value currentValue = null;

	public ARResultSet(ARResultSetMetaData metaData, List<com.zaldetra.arsys.api.Entry> entries) {
		this.metaData = metaData;
		this.entries = entries;
		// An empty list gives -1; setMaxRows overwrites the value.
		this.maxRows = entries.size() -1;
	}

	public IResultSetMetaData getMetaData() throws OdaException {
		return this.metaData;
	}
	
	@Override
	public void setMaxRows(int max) throws OdaException {
		this.maxRows = max;
	}
	protected int getMaxRows() {
		return maxRows;
	}
	
	public boolean next() throws OdaException {
		// Example with two entries: 0 to 1 true, 1 to 2 true, then 2 < 2 fails and false is
		// returned.
		if(currentRowId < this.entries.size()) {
			currentRowId++;
			return true;
		} else {
			return false;
		}
	}

	public void close() throws OdaException {
		// Resetting to 0 lets next start again from the first entry; the list itself is kept.
		currentRowId = 0;
	}

	public int getRow() throws OdaException {
		return currentRowId;
	}

	public String getString(int index) throws OdaException {
		
		// Field 15 is checked by id before the type checks, so it always formats as history; the
		// mask for field 102 applies only when the field is none of these three kinds.
		if( isStatusHistory(index) )
        {
		    return getStatusHistoryValue( index ); 
        }
		else if( isFieldEnum( index ) )
		{
			return getEnumValue(index,((ARResultSetMetaData)getMetaData()).getVuiId());
		}
		else if( isDiaryField(index)){
			return getDiaryValue(index);
		}
		
		ARFieldMetaData fieldMetaData = metaData.getField(index);
		// field 102 holds the password; never expose it
		if(fieldMetaData.getFieldID() == 102){
			return "********"; //$NON-NLS-1$
		}
		else{
			Value value = getCurrentEntryFieldValue(index);
			if( value != null && value.getValue() != null )
			{
				// For currency only the code is returned; getBigDecimal gives the amount and
				// getTimestamp the conversion date.
				if( value.getValue() instanceof CurrencyValue )
				{
					CurrencyValue currencyValue = ( (CurrencyValue)value.getValue() );
					return currencyValue.getCurrencyCode();
				}
				else
				{
					return value.toString();
				}
			}
		}
		return null;
	}

	private String getStatusHistoryValue( int index )
    {
	    metaData.getField(index);
		
		Value statusHistoryFieldValue = getCurrentEntryFieldValue(index);
		if(statusHistoryFieldValue!=null && statusHistoryFieldValue.getValue() != null && !DataType.NULL.equals( statusHistoryFieldValue.getDataType() ))
        {
            try
            {
                // Status labels come from field 7's limit, cast to SelectionFieldLimit; a
                // different limit type throws ClassCastException.
                ARFieldMetaData statusFieldMetaData = metaData.getFieldById(7);
                List<EnumItem> enums = null;
                if(statusFieldMetaData != null)
                {
                    SelectionFieldLimit statusLimit = (SelectionFieldLimit)statusFieldMetaData.getFieldLimit();
                    enums = statusLimit.getValues();
                }
                StatusHistoryValue sHistory = StatusHistoryValue.decode( (String)statusHistoryFieldValue.getValue() );
                StringBuffer out = new StringBuffer();
                for(int iLoop = 0; iLoop < sHistory.size(); iLoop++)
                {
                    StatusHistoryItem item =  (StatusHistoryItem)sHistory.get( iLoop );
                    // The i-th history item is labelled with the i-th enum item, and lines are
                    // written only when there are at least as many enum items as history items;
                    // otherwise an empty string is returned.
                    if(item!= null && (enums!=null) && (enums.size()>=(sHistory.size())))
                    {
                        // Each line is label, tab, user, two tabs, a short date with medium time
                        // in the default locale, then two line separators.
                        out.append( (enums.get( iLoop )).getEnumItemName() ).append( "\t" ) //$NON-NLS-1$
                                .append( item.getUser() ).append( "\t\t" ) //$NON-NLS-1$
                                .append( SimpleDateFormat.getDateTimeInstance( DateFormat.SHORT,  DateFormat.MEDIUM )
                                        .format( item.getTimestamp().toDate() ) )
                                .append( System.getProperty( "line.separator" ) ) //$NON-NLS-1$
                                .append( System.getProperty( "line.separator" ) ); //$NON-NLS-1$
                    }
                }
                return out.toString();
            }
            catch( ARException ex )
            {
                // A decode failure is printed and the method returns null.
                ex.printStackTrace();
                System.out.println( statusHistoryFieldValue );
            }
        }
		return null;
    }

	private boolean isStatusHistory( int index )
    {
		ARFieldMetaData fieldMetaData = metaData.getField(index);
        if(fieldMetaData.getFieldID() == 15)
        {
            return true;
        }        
        return false;
    }

	private String getDiaryValue(int index) {
		metaData.getField(index);
		
		Value diaryFieldValue = getCurrentEntryFieldValue(index);
		if(diaryFieldValue!=null && diaryFieldValue.getValue() != null && !DataType.NULL.equals( diaryFieldValue.getDataType() ))
		{
			StringBuffer diaryValue = new StringBuffer();
			DiaryListValue diaryValues = (DiaryListValue)diaryFieldValue.getValue();
			Iterator<DiaryItem> diaryIterator = diaryValues.iterator();
			while (diaryIterator.hasNext()) {
				DiaryItem item = (diaryIterator.next());
				// Each diary item becomes timestamp, space, user, line break, text, then a blank
				// line.
				diaryValue.append(SimpleDateFormat.getDateTimeInstance( DateFormat.SHORT, DateFormat.MEDIUM ).format(item.getTimestamp().toDate()))
                .append(
				            " ") //$NON-NLS-1$
                .append(item.getUser()).append(System.getProperty("line.separator")) //$NON-NLS-1$
                .append(item.getText()).append(System.getProperty("line.separator")) //$NON-NLS-1$
                .append(System.getProperty("line.separator")); //$NON-NLS-1$

			}
			return diaryValue.toString();
		}

		return null;
	}

	private boolean isDiaryField(int index) {
		ARFieldMetaData fieldMetaData = metaData.getField(index);
		if(fieldMetaData.getDataType() == 5)
		{
			return true;
		}
		return false;
	}
	private String getEnumValue(int index, int vuiId) {
		ARFieldMetaData fieldMetaData = metaData.getField(index);
		
		Value statusFieldValue = getCurrentEntryFieldValue(index);
		if(statusFieldValue!=null && statusFieldValue.getValue() != null && !DataType.NULL.equals( statusFieldValue.getDataType() ))
		{
			if(fieldMetaData!=null)
				return fieldMetaData.getEnumValue(vuiId,(Integer)statusFieldValue.getValue());
		}
		return null;
	}

	private Entry getCurrentEntry() {
		// Calling a getter before next, at row 0, throws IndexOutOfBoundsException.
		return entries.get(currentRowId - 1);
	}

	public String getString(String columnName) throws OdaException {
		return getString(findColumn(columnName));
	}

	public int getInt(int index) throws OdaException {
		Value value = getCurrentEntryFieldValue(index);
		if(value!=null && value.getValue() != null){
			// Casting assumes the field holds an Integer; a missing value gives 0, and wasNull
			// tells that apart from a real 0.
			return (Integer) value.getValue();
		}
		return 0;
	}

	/**
	 * Records the value for wasNull, as null when missing or NULL-typed, but returns the raw
	 * Value, so callers still check getValue for null.
	 */
	private Value getCurrentEntryFieldValue(int index) {
		int fieldId = metaData.getFieldId(index);
		Entry entry = getCurrentEntry();
		Value entryFieldValue = (Value) entry.get(fieldId);
		this.currentValue = entryFieldValue;
		if(entryFieldValue!=null && DataType.NULL.equals(entryFieldValue.getDataType())){
			this.currentValue = null;
		}
		return entryFieldValue;
	}

	private boolean isFieldEnum(int index) {
		ARFieldMetaData fieldMetaData = metaData.getField(index);
		if(fieldMetaData.getDataType() == 6)
		{
			return true;
		}
		return false;
	}
	private boolean isFieldCurrency(int index) {
		ARFieldMetaData fieldMetaData = metaData.getField(index);
		if(fieldMetaData.getDataType() == 12)
		{
			return true;
		}
		return false;
	}
	
	public int getInt(String columnName) throws OdaException {
		return getInt(findColumn(columnName));
	}

	public double getDouble(int index) throws OdaException {
		Value value = getCurrentEntryFieldValue(index);
		if(value!=null && value.getValue() != null){
			// Casting assumes a Double; a missing value gives 0.
			return (Double) value.getValue();
		}
		return 0;
		
	}

	public double getDouble(String columnName) throws OdaException {
		return getDouble(findColumn(columnName));
	}

	public BigDecimal getBigDecimal(int index) throws OdaException {
		Value value = getCurrentEntryFieldValue(index);
		
		if(value!=null && value.getValue() != null){
		    // Plain decimals are returned as is; currency yields its amount; any other type gives
		    // null.
		    if(value.getValue() instanceof BigDecimal ) {
		        return (BigDecimal) value.getValue();
                
		    } else if(value.getValue() instanceof CurrencyValue) {
		        return ((CurrencyValue)value.getValue()).getValue();
		        
		    }
		}
		return null;
	}

	public BigDecimal getBigDecimal(String columnName) throws OdaException {
		return getBigDecimal(findColumn(columnName));
	}

	public Date getDate(int index) throws OdaException {
		Value value = getCurrentEntryFieldValue(index);
		if(value!=null && value.getValue() != null){
			// The server date is turned into epoch milliseconds for java.sql.Date.
			return new java.sql.Date( ((DateInfo)value.getValue()).GetDate().getTime().getTime());
		}
		
		return null;
	}

	public Date getDate(String columnName) throws OdaException {
		return getDate(findColumn(columnName));
	}

	public Time getTime(int index) throws OdaException {
		Value value = getCurrentEntryFieldValue(index);
		if(value!=null && value.getValue() != null){
			com.zaldetra.arsys.api.Time time = (com.zaldetra.arsys.api.Time)value.getValue();
			// time of day in seconds, placed on today's date
			java.util.Date d = new java.util.Date();
			// Truncating to midnight in the default time zone and adding seconds gives, for 3661,
			// today at 01:01:01.
			d = DateUtils.truncate(d, Calendar.DATE);
			d = DateUtils.addSeconds(d, (int)time.getValue());
			return new java.sql.Time(d.getTime());
		}
		
		return null;
	}

	public Time getTime(String columnName) throws OdaException {
		return getTime(findColumn(columnName));
	}

	public Timestamp getTimestamp(int index) throws OdaException {
		Value value = getCurrentEntryFieldValue(index);
		if(value!=null && value.getValue() != null){
		    // For currency fields the conversion date is returned instead of a timestamp.
		    if(value.getValue() instanceof CurrencyValue){
		        CurrencyValue currValue = (CurrencyValue) value.getValue();
		        return new Timestamp(currValue.getConversionDate().toDate().getTime());
		    }
		    
			return new java.sql.Timestamp(((com.zaldetra.arsys.api.Timestamp) value.getValue()).toDate().getTime());
		}
		return null;
	}

	public Timestamp getTimestamp(String columnName) throws OdaException {
		return getTimestamp(findColumn(columnName));
	}

	public IBlob getBlob(int index) throws OdaException {
		throw new UnsupportedOperationException();
	}

	public IBlob getBlob(String columnName) throws OdaException {
		return getBlob(findColumn(columnName));
	}

	public IClob getClob(int index) throws OdaException {
		throw new UnsupportedOperationException();
	}

	public IClob getClob(String columnName) throws OdaException {
		return getClob(findColumn(columnName));
	}

	public boolean getBoolean(int index) throws OdaException {
		throw new UnsupportedOperationException();
	}

	public boolean getBoolean(String columnName) throws OdaException {
		return getBoolean(findColumn(columnName));
	}

	public boolean wasNull() throws OdaException {
		// Reflects only the last value read; getString for field 102 reads none, so it keeps the
		// earlier result.
		if(this.currentValue == null){
			return true;
		}
		return false;
	}

	public int findColumn(String columnName) throws OdaException {
		// The column index comes entirely from the metadata's name lookup.
		return metaData.getColumnIndex(columnName);
	}

	public Object getObject(int index) throws OdaException {
		Value value = getCurrentEntryFieldValue(index);
		// Returns the unwrapped server object, not the Value wrapper.
		if(value!=null && value.getValue()!=null)
			return value.getValue();
		
		return null;
	}

	public Object getObject(String columnName) throws OdaException {
		return getObject(findColumn(columnName));
	}

}
