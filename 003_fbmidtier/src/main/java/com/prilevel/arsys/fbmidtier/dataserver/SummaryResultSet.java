/*
 * Presents an array of statistics results as a row-oriented result set with up to four columns:
 * the aggregated result, the period start, the period end and an optional group-by value. The
 * constructor hands the entries to the base class and then builds column metadata from the first
 * entry only. Each accessor reads the entry at the base class's current row. It unpacks that
 * entry's group-by values by fixed position: 0 is the start date, 1 the end date, 2 a field ID and
 * 3 the group value. getObject maps a 0-based column index onto these accessors.
 */
package com.prilevel.arsys.fbmidtier.dataserver;

import com.zaldetra.arsys.api.StatisticsResultInfo;
import com.zaldetra.arsys.api.Timestamp;
import com.zaldetra.arsys.api.Value;
import com.prilevel.arsys.fbmidtier.servlet.FlashboardVariable;
import com.prilevel.arsys.fbmidtier.util.FormConstants;

import java.util.ArrayList;

/**
 * Result set of summary field data.
 */
public class SummaryResultSet
    extends ResultSet
    implements FormConstants
{
    /**
     * Column index of the summary field value.
     */
    private static final int VALUE_INDEX = 0;

    /**
     * Column index of the summary period start date.
     */
    private static final int START_DATE_INDEX = 1;

    /**
     * Column index of the summary period end date.
     */
    private static final int END_DATE_INDEX = 2;

    /**
     * Column index of the group-by value.
     */
    private static final int GROUP_BY_FIELD_INDEX = 3;

    /**
     * Class name of {@link com.zaldetra.arsys.api.Value}.
     */
    private static final String VALUE_CLASS_NAME =
        Value.class.getName();

    /**
     * Class name of {@link com.zaldetra.arsys.api.Timestamp}.
     */
    private static final String TIMESTAMP_CLASS_NAME =
        Timestamp.class.getName();

    /**
     * Class name of {@link String}.
     */
    private static final String STRING_CLASS_NAME =
        String.class.getName();

    /**
     * Indexes into the group-by values of each statistics entry,
     * in the order of the group-by columns.
     */
    private static int ORIG_SUMMARY_START_DATE_INDEX = 0;

    private static int ORIG_SUMMARY_END_DATE_INDEX = 1;

    private static int ORIG_FIELD_ID_FIRST_INDEX = 2;

    private static int ORIG_LABEL_GROUP_FIRST_INDEX = 3;

    /**
     * Creates a new instance.
     */
    public SummaryResultSet(StatisticsResultInfo[] stats, FlashboardVariable variable)
    {
        // The base class is set up first. createMetaData reads only the array passed in, not
        // base-class state.
        super(stats, variable);
        createMetaData(stats);
    }

    private void createMetaData(StatisticsResultInfo[] stats)
    {
        // An empty array sets no metadata here, so whatever the base class holds stays in place.
        if ((0 < stats.length))
        {
            // Only the first entry's group-by values decide the column layout; later entries are
            // not inspected.
            Value[] vals = stats[0].getGroupByValues().toArray(new Value[0]);
            ArrayList metaData = new ArrayList();

            // column index 0: value
            ColumnMetaData columnInfo = new ColumnMetaData();
            columnInfo.setFieldID("40301");
            columnInfo.setClassName(VALUE_CLASS_NAME);
            metaData.add(columnInfo);

            // column index 1: period start date
            columnInfo = new ColumnMetaData();
            columnInfo.setFieldID("40306");
            columnInfo.setClassName(TIMESTAMP_CLASS_NAME);
            metaData.add(columnInfo);

            // column index 2: period end date
            columnInfo = new ColumnMetaData();
            columnInfo.setFieldID("40307");
            columnInfo.setClassName(TIMESTAMP_CLASS_NAME);
            metaData.add(columnInfo);

            // column index 3: group-by field, only when the entry carries one
            columnInfo = new ColumnMetaData();
            // The fourth column is added only when position 2 exists and holds a non-null Integer.
            // For example, two group-by values give a three-column layout. Any other type at that
            // position makes the cast throw ClassCastException.
            if(vals.length > ORIG_FIELD_ID_FIRST_INDEX)
            {
                Integer fidI = (Integer)vals[ORIG_FIELD_ID_FIRST_INDEX].getValue();
                if (fidI != null)
                {
                    String fieldIdString =  fidI.toString();
                    // This column's field ID comes from the data itself, unlike the three fixed
                    // IDs above.
                    columnInfo.setFieldID(fieldIdString);
                    columnInfo.setClassName(STRING_CLASS_NAME);
                    metaData.add(columnInfo);
                }
            }
            setMetaData(new ResultSetMetaData(metaData));
        }
    }

    /* (non-Javadoc)
     * @see com.prilevel.arsys.fbmidtier.dataserver.ResultSet#getObject(int)
     */
    @Override
    public synchronized Object getObject(int column)
    {
        // Indexes follow the metadata order, so index 3 is accepted even when only three columns
        // were described.
        switch(column)
        {
            case VALUE_INDEX:
                return getValue();
            case START_DATE_INDEX:
                return getPeriodStartDate();
            case END_DATE_INDEX:
                return getPeriodEndDate();
            case GROUP_BY_FIELD_INDEX:
                return getGroupByValue();
            default:
                throw new IndexOutOfBoundsException("column not found in entry items");
        }
    }

    /*
     * (non-Javadoc)
     * @see com.prilevel.arsys.fbmidtier.dataserver.ResultSet#getValue()
     */
    @Override
    public Object getValue()
    {
        // entries and getRow come from the base class; the cast assumes every entry is a
        // StatisticsResultInfo.
        return ((StatisticsResultInfo)entries[getRow()]).getResult();
    }

    public Timestamp getPeriodStartDate()
    {
        // Each call copies the group-by values into a new array. Position 0 must hold a Timestamp
        // or the cast throws, and a missing position throws ArrayIndexOutOfBoundsException.
        Value[] vals = ((StatisticsResultInfo)entries[getRow()]).getGroupByValues().toArray(new Value[0]);
        return (Timestamp)vals[ORIG_SUMMARY_START_DATE_INDEX].getValue();
    }

    public Timestamp getPeriodEndDate()
    {
        Value[] vals = ((StatisticsResultInfo)entries[getRow()]).getGroupByValues().toArray(new Value[0]);
        // Same unpacking as the start date, but at position 1.
        return (Timestamp)vals[ORIG_SUMMARY_END_DATE_INDEX].getValue();
    }

    public boolean hasGroupByField()
    {
        Value val = getGroupByValue();
        // Returns false both when position 3 is absent and when it is present but holds null.
        return ((val != null) && (val.getValue() != null));
    }

    public int getGroupByFieldID()
    {
        Value[] vals = ((StatisticsResultInfo)entries[getRow()]).getGroupByValues().toArray(new Value[0]);
        // Repeats the metadata check for the current row rather than the first entry.
        if(vals.length > ORIG_FIELD_ID_FIRST_INDEX)
        {
            Integer fidI = (Integer)vals[ORIG_FIELD_ID_FIRST_INDEX].getValue();
            if (fidI != null) return fidI.intValue();
        }
        // 0 is returned both when position 2 is absent and when it holds null.
        return 0;
    }

    public Value getGroupByValue()
    {
        Value[] vals = ((StatisticsResultInfo)entries[getRow()]).getGroupByValues().toArray(new Value[0]);
        // Position 3 needs at least four values; with three, null is returned and getObject passes
        // that null on.
        if(vals.length > ORIG_LABEL_GROUP_FIRST_INDEX)
        {
            return vals[ORIG_LABEL_GROUP_FIRST_INDEX];
        }
        return null;
    }
}
