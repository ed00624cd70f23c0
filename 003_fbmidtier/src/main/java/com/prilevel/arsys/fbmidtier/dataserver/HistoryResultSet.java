/*
 * Wraps an array of statistics results as a row cursor for history data, exposing each row's
 * result value, sample date and primary group-by value as columns. The constructor hands the
 * entries to ResultSet and then builds column meta data from the first entry's group-by values.
 * Every accessor reads the entry at getRow(), so the cursor must first be placed on a real row
 * with first(), last() or next(). Inside each entry the group-by values are read by position:
 * position 0 holds the sample date and position 2 the label group.
 */
package com.prilevel.arsys.fbmidtier.dataserver;

import com.zaldetra.arsys.api.StatisticsResultInfo;
import com.zaldetra.arsys.api.Timestamp;
import com.zaldetra.arsys.api.Value;
import com.prilevel.arsys.fbmidtier.servlet.FlashboardVariable;
import com.prilevel.arsys.fbmidtier.util.FormConstants;

import java.util.ArrayList;
import java.util.Date;

public class HistoryResultSet extends ResultSet implements FormConstants
{
    /**
     * Column numbers accepted by getObject, in the same order that createMetaData adds its
     * columns.
     */
    private static final int VALUE_INDEX = 0;
    private static final int START_DATE_INDEX = 1;
    private static final int GROUP_BY_FIELD_INDEX = 2;

    private static final String VALUE_CLASS_NAME = Value.class.getName();
    private static final String DATE_CLASS_NAME = Date.class.getName();
    private static final String STRING_CLASS_NAME = String.class.getName();

    /**
     * Positions inside an entry's group-by value list; being static and not final, any
     * reassignment changes how every instance reads its entries.
     */
    protected static int ORIG_SAMPLE_DATE_INDEX   = 0;
    protected static int ORIG_FIELD_ID_FIRST_INDEX  = 1;
    protected static int ORIG_LABEL_GROUP_FIRST_INDEX  = 2;

    public HistoryResultSet(StatisticsResultInfo[] entries,
                              FlashboardVariable var)
    {
        super(entries, var);
        this.entries = entries;
        createMetaData(entries);
    }

    private void createMetaData(StatisticsResultInfo[] stats)
    {
        // An empty array sets no meta data, so getMetaData stays null and findColumn returns -1.
        if (stats.length > 0) {
            Value[] vals =
                stats[0].getGroupByValues().toArray(new Value[0]);

            ArrayList metaData = new ArrayList();
            ColumnMetaData columnInfo = new ColumnMetaData();

            /* create the Statistics field */
            columnInfo.setFieldID("40101");
            columnInfo.setClassName(VALUE_CLASS_NAME);
            metaData.add(columnInfo);

            /* create the Start Date field */
            columnInfo = new ColumnMetaData();
            columnInfo.setFieldID("40102");
            columnInfo.setClassName(DATE_CLASS_NAME);
            metaData.add(columnInfo);


            /* create the group-by field */
            columnInfo = new ColumnMetaData();
            // The group-by column is added only when the first entry has at least two group-by
            // values and position 1 is non-null; the cast requires an Integer there, e.g.
            // 536870913 gives field ID "536870913".
            if (vals.length > ORIG_FIELD_ID_FIRST_INDEX){
                Integer fidI = (Integer)vals[ORIG_FIELD_ID_FIRST_INDEX]
                    .getValue();
                if (fidI != null){
                    String tmp = fidI.toString();
                    columnInfo.setFieldID(tmp);
                    columnInfo.setClassName(STRING_CLASS_NAME);
                    metaData.add(columnInfo);
                }
            }

            setMetaData(new ResultSetMetaData(metaData));
        }
    }

    /**
     * Synchronized on the same monitor as the cursor methods, so the row cannot move between
     * reading getRow() and indexing entries.
     */
    public synchronized Object getObject(int column)
    {
        Value[] vals = null;
        switch (column)
        {
            case VALUE_INDEX:
                return getValue();
            // Returns the Value wrapper itself, whereas getSampleTime unwraps it to a Timestamp.
            case START_DATE_INDEX:
                vals = ((StatisticsResultInfo)entries[getRow()])
                    .getGroupByValues().toArray(new Value[0]);
                if (vals.length > ORIG_SAMPLE_DATE_INDEX){
                    return vals[ORIG_SAMPLE_DATE_INDEX];
                }
                else {
                    throw new IndexOutOfBoundsException
                        ("column not found in entry items");
                }
            case GROUP_BY_FIELD_INDEX:
                return getPrimaryGroupByValue();
            default:
                throw new IndexOutOfBoundsException
                    ("column not found in entry items");
        }
    }

    /**
     * With the cursor at BEFORE_FIRST (-1000) or AFTER_LAST (-100) the array index is negative and
     * Java throws ArrayIndexOutOfBoundsException.
     */
    public Object getValue()
    {
        return ((StatisticsResultInfo)entries[getRow()]).getResult();
    }

    public com.zaldetra.arsys.api.Timestamp getSampleTime()
    {
        Value[] vals = ((StatisticsResultInfo)entries[getRow()])
            .getGroupByValues().toArray(new Value[0]);
        if (vals.length > ORIG_SAMPLE_DATE_INDEX){
            // The cast requires the sample value at position 0 to hold a Timestamp.
            return (Timestamp)vals[ORIG_SAMPLE_DATE_INDEX].getValue();
        }
        else {
            throw new IndexOutOfBoundsException
                ("column not found in entry items");
        }

    }


    /**
     * Reads position 2 of the current row's group-by values; entries with fewer than three values
     * throw instead of returning null.
     */
    public Value getPrimaryGroupByValue()
    {
        Value[] vals = ((StatisticsResultInfo)entries[getRow()])
            .getGroupByValues().toArray(new Value[0]);
        if (vals.length > ORIG_LABEL_GROUP_FIRST_INDEX){
            return vals[ORIG_LABEL_GROUP_FIRST_INDEX];
        }
        else {
            throw new IndexOutOfBoundsException
                ("column not found in entry items");
        }
    }
}
