package com.prilevel.arsys.fbmidtier.dataserver;

import com.zaldetra.arsys.api.Entry;
import com.prilevel.arsys.fbmidtier.servlet.FlashboardVariable;
import com.prilevel.arsys.goat.GoatException;

/**
 * ResultSet is the base class.  Subclasses of ResultSet will extract,
 * wrap the entry information around a specific operation into containers
 * easily retrieved by the client.
 */
public abstract class ResultSet
{
    /**
     * Negative cursor markers, so they never collide with a real row index. A new result set
     * starts at row 0 (FIRST), since currentRow defaults to 0.
     */
    public static final int BEFORE_FIRST = -1000;
    public static final int AFTER_LAST = -100;
    public static final int FIRST = 0;
    /**
     * Volatile so that getRow can read it without taking the lock.
     */
    private volatile int currentRow;
    private ResultSetMetaData metaData;

    /**
     * the entries wrapped by this result set
     */
    protected Object[] entries;

    /**
     * the variable to which this result set is associated
     */
    FlashboardVariable fbVariable;

    /**
     * The Exception caught while creating this ResultSet, or null if the
     * result is valid.
     */
    private Exception exception;

    /**
     * Holds the entries array as given; no copy is made.
     */
    protected ResultSet(Object[] entries,
                        FlashboardVariable var)
    {
        this.entries = entries;
        this.fbVariable = var;
    }

    /**
     * A result set can carry the error that stopped it from being filled, in place of data.
     */
    public void setException(Exception e)
    {
        this.exception = e;
    }

    public boolean hasException()
    {
        return (exception != null);
    }

    public Exception getException()
    {
        return exception;
    }

    public ResultSetMetaData getMetaData()
    {
        return metaData;
    }

    public void setMetaData(ResultSetMetaData metaData)
    {
        this.metaData = metaData;
    }

    /**
     * Finds the column index of a field ID in the meta data.
     *
     * @param   name the field ID
     * @return  the column index, or -1 if there is no meta data
     * @exception   GoatException if the column name is missing, or cannot be
     *                            found.
     */
    public int findColumn(String name) throws GoatException
    {
        if (name == null) {
            // A null name is reported as an error, unlike a result set without meta data.
            throw new GoatException(3616);
        }
        // No meta data gives -1 rather than an exception.
        if (metaData == null) {
            return -1;
        }
        int metaDataColumnCount = metaData.getColumnCount();
        for (int i = 0; i < metaDataColumnCount; i++) {
            ColumnMetaData columnInfo = metaData.getColumnInfo(i);
            // Exact string match on the field ID, e.g. "40101".
            if (columnInfo.getFieldID().equals(name)) {
                return i;
            }
        }
        throw new GoatException(3617);
    }

    private synchronized void afterLast()
    {
        currentRow = AFTER_LAST;
    }

    /**
     * Null entries move the cursor after the last row; an empty array leaves the cursor where it
     * is.
     */
    public synchronized boolean first()
    {
        if (entries == null) {
            afterLast();
            return false;
        }
        else if (entries.length == 0) {
            return false;
        }
        currentRow = FIRST;
        return true;
    }

    /**
     * Moves to entries.length - 1; null or empty entries leave the cursor unchanged.
     */
    public synchronized boolean last()
    {
        if (entries == null) {
            return false;
        }
        else if (entries.length == 0) {
            return false;
        }
        currentRow = entries.length - 1;
        return true;
    }

    private synchronized boolean isAfterLast()
    {
        if (getRow() == AFTER_LAST) {
            return true;
        }
        else {
            return false;
        }
    }

    private synchronized boolean isBeforeFirst()
    {
        if (entries == null) {
            afterLast();
            return false;
        }
        else if (getRow() == BEFORE_FIRST) {
            return true;
        }
        else {
            return false;
        }
    }

    public synchronized boolean isFirst()
    {
        if (entries == null) {
            afterLast();
            return false;
        }
        else if (getRow() == FIRST) {
            return true;
        }
        else {
            return false;
        }
    }

    public synchronized boolean isLast()
    {
        return (entries == null ||
                getRow() == entries.length ||
                getRow() == AFTER_LAST);
    }

    private boolean isValidRow()
    {
        if (isBeforeFirst()) {
            return false;
        }
        else if (isAfterLast()) {
            return false;
        }
        else if (getRowCount() == 0) {
            return false;
        }
        return true;
    }

    public synchronized boolean next()
    {
        if (entries == null) {
            return false;
        }
        else if (isAfterLast()) {
            return false;
        }
        else if (isLast()) {
            currentRow = AFTER_LAST;
        }
        else if (isBeforeFirst()) {
            currentRow = FIRST;
        }
        else {
            currentRow++;
        }
        return true;
    }

    /**
     * Unsynchronized read that relies on currentRow being volatile.
     */
    public int getRow()
    {
        return currentRow;
    }

    public int getRowCount()
    {
        return (entries == null ? 0 : entries.length);
    }

    /**
     * Meta data takes precedence. Without it, the first entry must be an Entry and its size is
     * used.
     */
    protected int getColumnCount()
    {
        if (entries == null || entries.length == 0) {
            return 0;
        }
        else if (metaData != null) {
            return metaData.getColumnCount();
        }
        return ((Entry)entries[0]).size();
    }

    public abstract Object getObject(int column);

    public Object[] getEntries()
    {
        return entries;
    }

    /**
     * Returns null rather than throwing when the cursor is at a marker or there are no entries.
     */
    public Object getEntry()
    {
        if (!isValidRow()) {
            return null;
        }
        return entries[getRow()];
    }

    public abstract Object getValue();

    /**
     * @param fbVariable the variable to which this result set is to be
     * associated.
     */
    public void setVariable(FlashboardVariable fbVariable)
    {
        this.fbVariable = fbVariable;
    }

    /**
     * @return the variable to which this result set is associated.
     */
    public FlashboardVariable getVariable()
    {
        return fbVariable;
    }
}
