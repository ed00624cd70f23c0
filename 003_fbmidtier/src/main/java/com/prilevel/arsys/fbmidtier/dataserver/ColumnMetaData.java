/*
 * Plain mutable bean with no checks: the no-argument constructor leaves all three fields null
 * until the setters fill them.
 */
package com.prilevel.arsys.fbmidtier.dataserver;

/**
 * Describes one column of a result set: the field ID it comes from, an optional field name and
 * the class name of its values ("" when the first value was null).
 */
public class ColumnMetaData
{
    private String fieldID;
    private String fieldName;
    private String className;

    public ColumnMetaData()
    {
    }

    public String getFieldID()
    {
        return fieldID;
    }

    public void setFieldID(String fieldID)
    {
        this.fieldID = fieldID;
    }

    public String getFieldName()
    {
        return fieldName;
    }

    public void setFieldName(String fieldName)
    {
        this.fieldName = fieldName;
    }

    public String getClassName()
    {
        return className;
    }

    public void setClassName(String className)
    {
        this.className = className;
    }

    public String toString()
    {
        // Unset fields print as "null", which tells them apart from an empty class name.
        return "Column: fieldID=" + fieldID + ", fieldName=" + fieldName + ", className=" + className;
    }
}
