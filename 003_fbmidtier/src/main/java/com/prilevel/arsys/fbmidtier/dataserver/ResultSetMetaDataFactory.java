/*
 * Builds ResultSetMetaData in two ways. For plain entries it makes one column per field of the
 * first entry, typed by the runtime class of that field's value. For statistics results it makes a
 * sample-time column (40102), then a statistics-value column (40101), then one column for each
 * group-by field. Null input yields null, and for statistics an empty array also yields null.
 */
package com.prilevel.arsys.fbmidtier.dataserver;

import com.zaldetra.arsys.api.Entry;
import com.zaldetra.arsys.api.StatisticsResultInfo;
import com.zaldetra.arsys.api.Value;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

/**
 * Builds result set meta data from entries or statistics results.
 */
final class ResultSetMetaDataFactory
{
    public static final int STATISTIC_ID = 40101;

    public static ResultSetMetaData newInstance(Entry[] entries)
    {
        if (entries == null) {
            return null;
        }

        // Only the first entry is read, so the columns reflect its fields and map iteration order.
        Entry entryItems = entries[0];
        ArrayList metaData = new ArrayList();
        Iterator it = entryItems.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry item = (Map.Entry)it.next();
            ColumnMetaData columnInfo = new ColumnMetaData();
            columnInfo.setFieldID(item.getKey() + "");
            // The class name is taken from the value object actually stored, not from a declared
            // field type.
            columnInfo.setClassName(item.getValue().getClass().getName());
            metaData.add(columnInfo);
        }

        return new ResultSetMetaData(metaData);
    }

    public static
    ResultSetMetaData newInstance(StatisticsResultInfo[] entries,
                                  int[] groupByFieldIDs,
                                  String[] groupByFieldNames)
    {
        if (entries == null || entries.length <= 0) {
            return null;
        }
        Value[] groupByValues =
            entries[0].getGroupByValues().toArray(new Value[0]);
        ArrayList metaData = new ArrayList();
        ColumnMetaData columnInfo = new ColumnMetaData();

        // create the Variable Sample Ts
        columnInfo.setClassName(new Date().getClass().getName());
        columnInfo.setFieldID("40102");
        metaData.add(columnInfo);

        // create the statistics value
        columnInfo = new ColumnMetaData();
        columnInfo.setClassName(new Value().getClass().getName());
        columnInfo.setFieldID("40101");
        metaData.add(columnInfo);

        // add the extracted fields from the value
        addGroupByFields(metaData, groupByFieldIDs, groupByFieldNames,
                         groupByValues);

        return new ResultSetMetaData(metaData);
    }

    private static void addGroupByFields(ArrayList metaData,
                                         int[] groupByFieldIDs,
                                         String[] groupByFieldNames,
                                         Value[] groupByValues)
    {
        // With no group-by field IDs the meta data holds only the two fixed columns.
        if (groupByFieldIDs == null) {
            return;
        }
        // groupByFieldNames and groupByValues are indexed in parallel with groupByFieldIDs, so
        // each must have at least as many elements.
        for (int i = 0; i < groupByFieldIDs.length; i++) {
            ColumnMetaData columnInfo = new ColumnMetaData();
            columnInfo.setFieldID(groupByFieldIDs[i] + "");
            columnInfo.setFieldName(groupByFieldNames[i].toString());
            // A null value at a position records an empty class name; e.g. IDs {8, 9} with values
            // {"abc", null} give "java.lang.String" and "".
            if (groupByValues != null &&
                groupByValues[i].getValue() != null) {
                columnInfo.setClassName(groupByValues[i].getValue().getClass().getName());
            }

            else {
                columnInfo.setClassName("");
            }

            metaData.add(columnInfo);
        }
    }
}
