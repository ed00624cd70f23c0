package com.prilevel.arsys.rest.domain;

/**
 * Column keeps two ids: the inherited one set through setId and its own fieldId. The constructor
 * fills only the first, so fieldId stays 0 until setFieldId is called.
 */
public class Column extends Field {
    private int columnOrder;
    private int fieldId;
    private String fieldType;
    private int fieldTypeIndex;
    private int sortOrder;
    private int sortDirection;
    private int sortGroup;
    private boolean enableSort;
    private int headerAlignment;
    private int dataAlignment;
    private String activeLinkName;
	private String viewValue;
	private String mScrollbars;
	private String mBorder;
	private String height;

    /**
     * Only the inherited Field properties are set here. The column ints start at 0, enableSort at
     * false and the strings at null until their setters run.
     */
    public Column(int id, String type, String name, String label) {
        setId(id);
        setType(type);
        setName(name);
        setLabel(label);
    }

    
	/**
	 * @return the mScrollbars
	 */
	public String getmScrollbars() {
		return mScrollbars;
	}

	/**
	 * @param mScrollbars the mScrollbars to set
	 */
	public void setmScrollbars(String mScrollbars) {
		this.mScrollbars = mScrollbars;
	}

	/**
	 * @return the mBorder
	 */
	public String getmBorder() {
		return mBorder;
	}

	/**
	 * @param mBorder the mBorder to set
	 */
	public void setmBorder(String mBorder) {
		this.mBorder = mBorder;
	}

	/**
	 * @return the viewValue
	 */
	public String getViewValue() {
		return viewValue;
	}

	/**
	 * @param viewValue the viewValue to set
	 */
	public void setViewValue(String viewValue) {
		this.viewValue = viewValue;
	}

	/**
     * @return the columnOrder
     */
    public int getColumnOrder() {
        return columnOrder;
    }

    /**
     * @param columnOrder
     *            the columnOrder to set
     */
    public void setColumnOrder(int columnOrder) {
        this.columnOrder = columnOrder;
    }

    /**
     * @return the fieldId
     */
    public int getFieldId() {
        return fieldId;
    }

    /**
     * @param fieldId
     *            the fieldId to set
     */
    public void setFieldId(int fieldId) {
        this.fieldId = fieldId;
    }

    /**
     * @return the fieldType
     */
    public String getFieldType() {
        return fieldType;
    }

    /**
     * @param fieldType
     *            the fieldType to set
     */
    public void setFieldType(String fieldType) {
        this.fieldType = fieldType;
    }

    /**
     * @return the fieldTypeIndex
     */
    public int getFieldTypeIndex() {
        return fieldTypeIndex;
    }

    /**
     * @param fieldTypeIndex
     *            the fieldTypeIndex to set
     */
    public void setFieldTypeIndex(int fieldTypeIndex) {
        this.fieldTypeIndex = fieldTypeIndex;
    }

    /**
     * @return the sortOrder
     */
    public int getSortOrder() {
        return sortOrder;
    }

    /**
     * @param sortOrder
     *            the sortOrder to set
     */
    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    /**
     * @return the sortDirection
     */
    public int getSortDirection() {
        return sortDirection;
    }

    /**
     * @param sortDirection
     *            the sortDirection to set
     */
    public void setSortDirection(int sortDirection) {
        this.sortDirection = sortDirection;
    }

    /**
     * @return the sortGroup
     */
    public int getSortGroup() {
        return sortGroup;
    }

    /**
     * @param sortGroup
     *            the sortGroup to set
     */
    public void setSortGroup(int sortGroup) {
        this.sortGroup = sortGroup;
    }

    /**
     * @return the enableSort
     */
    public boolean isEnableSort() {
        return enableSort;
    }

    /**
     * @param enableSort
     *            the enableSort to set
     */
    public void setEnableSort(boolean enableSort) {
        this.enableSort = enableSort;
    }

    /**
     * @return the headerAlignment
     */
    public int getHeaderAlignment() {
        return headerAlignment;
    }

    /**
     * @param headerAlignment
     *            the headerAlignment to set
     */
    public void setHeaderAlignment(int headerAlignment) {
        this.headerAlignment = headerAlignment;
    }

    /**
     * @return the dataAlignment
     */
    public int getDataAlignment() {
        return dataAlignment;
    }

    /**
     * @param dataAlignment
     *            the dataAlignment to set
     */
    public void setDataAlignment(int dataAlignment) {
        this.dataAlignment = dataAlignment;
    }

    /**
     * @return the activeLinkName
     */
    public String getActiveLinkName() {
        return activeLinkName;
    }

    /**
     * @param activeLinkName
     *            the activeLinkName to set
     */
    public void setActiveLinkName(String activeLinkName) {
        this.activeLinkName = activeLinkName;
    }

    /*
     * (non-Javadoc)
     * @see com.prilevel.arsys.rest.domain.Field#toString()
     */
    @Override
    public String toString() {
        // Field's text comes first and "Column [" follows it with no separator. Values are printed
        // in a fixed order, not in declaration order: height appears between mBorder and
        // headerAlignment.
        StringBuffer string = new StringBuffer(super.toString());
        return string.append("Column [columnOrder=").append(columnOrder).append(", fieldId=").append(fieldId).
        		append(", fieldType=").append(fieldType).append(", fieldTypeIndex=").append(fieldTypeIndex).
        		append(", sortOrder=").append(sortOrder).append(", sortDirection=").append(sortDirection).
        		append(", sortGroup=").append(sortGroup).append(", enableSort=").append(enableSort).
        		append(", viewValue=").append(viewValue).append(", mScrollbars=").append(mScrollbars).
        		append(", mBorder=").append(mBorder).append(", height=").append(height).
        		append(", headerAlignment=").append(headerAlignment).append(", dataAlignment=").append(dataAlignment).
        		append(", activeLinkName=").append(activeLinkName).append("]").toString();
    }
}
