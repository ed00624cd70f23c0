/*
 * Ordered list of ColumnMetaData in which a column's list position is its index, the number that
 * getColumnInfo takes and ResultSet.findColumn returns. The constructor keeps the caller's list,
 * so addColumnInfo and removeColumn change that same list and shift later indexes.
 */
package com.prilevel.arsys.fbmidtier.dataserver;

import java.util.ArrayList;
import java.util.Iterator;

public class ResultSetMetaData
{
    private ArrayList columns;

    public ResultSetMetaData(ArrayList columns)
    {
        this.columns = columns;
    }

    public int getColumnCount()
    {
        return columns.size();
    }

    public ColumnMetaData getColumnInfo(int column)
    {
        return (ColumnMetaData)columns.get(column);
    }

    protected void addColumnInfo(ColumnMetaData columnInfo)
    {
        columns.add(columnInfo);
    }

    protected ColumnMetaData removeColumn(int column)
    {
        return (ColumnMetaData)columns.remove(column);
    }

    public String toString()
    {
        String text = "\nResult Set Meta-data:";
        Iterator iter = columns.iterator();
        while (iter.hasNext()) {
            text += "\n" + (ColumnMetaData)iter.next();
        }
        return text;
    }
}
