package com.prilevel.arsys.rest.domain;

import java.util.Arrays;
import java.util.List;

/**
 * clone() is Object's field-by-field copy. The arrays and lists stay shared, so changing an
 * element through the clone also changes it in the original.
 */
public class MenuRequest implements Cloneable {
    private String rSchema;
    private String rServer;
    private String schema;
    private String server;
    private String vui;

    /**
     * The setters store the given arrays without copying them and without checking that the ids,
     * values and types have equal lengths. The same applies to the keyword and field triples.
     */
    private int[] qualFieldIds;
    private String[] qualFieldValues;
    private int[] qualFieldTypes;

    private int[] keywordIds;
    private String[] keywordVals;
    private int[] keywordTypes;

    private int[] fieldIds;
    private String[] fieldValues;
    private int[] fieldTypes;

    /**
     * Like Menu.labelfields, this is a List, so order and duplicates are kept.
     */
    private List<Integer> labelFields;
    private int valueField;
    private String qualification;

    private String filter;
    private String arautocmb;
    private String acstyle;
    private boolean isFullQuery;
    private boolean sortOnLabel;

    private List<Integer> excludefields;
    
    public String getVui() {
		return vui;
	}

	public void setVui(String vui) {
		this.vui = vui;
	}

	/**
     * @return the excludefields
     */
    public List<Integer> getExcludefields() {
        return excludefields;
    }

    /**
     * @param excludefields
     *            the excludefields to set
     */
    public void setExcludefields(List<Integer> excludefields) {
        this.excludefields = excludefields;
    }

    /**
     * @return the rSchema
     */
    public String getrSchema() {
        // The getter name getrSchema yields the property name rSchema. Menu uses a capital-R name
        // pinned by annotation instead.
        return rSchema;
    }

    /**
     * @param rSchema
     *            the rSchema to set
     */
    public void setrSchema(String rSchema) {
        this.rSchema = rSchema;
    }

    /**
     * @return the rServer
     */
    public String getrServer() {
        return rServer;
    }

    /**
     * @param rServer
     *            the rServer to set
     */
    public void setrServer(String rServer) {
        this.rServer = rServer;
    }

    /**
     * @return the schema
     */
    public String getSchema() {
        return schema;
    }

    /**
     * @param schema
     *            the schema to set
     */
    public void setSchema(String schema) {
        this.schema = schema;
    }

    /**
     * @return the server
     */
    public String getServer() {
        return server;
    }

    /**
     * @param server
     *            the server to set
     */
    public void setServer(String server) {
        this.server = server;
    }

    /**
     * @return the qualFieldIds
     */
    public int[] getQualFieldIds() {
        return qualFieldIds;
    }

    /**
     * @param qualFieldIds
     *            the qualFieldIds to set
     */
    public void setQualFieldIds(int[] qualFieldIds) {
        this.qualFieldIds = qualFieldIds;
    }

    /**
     * @return the qualFieldValues
     */
    public String[] getQualFieldValues() {
        return qualFieldValues;
    }

    /**
     * @param qualFieldValues
     *            the qualFieldValues to set
     */
    public void setQualFieldValues(String[] qualFieldValues) {
        this.qualFieldValues = qualFieldValues;
    }

    /**
     * @return the qualFieldTypes
     */
    public int[] getQualFieldTypes() {
        return qualFieldTypes;
    }

    /**
     * @param qualFieldTypes
     *            the qualFieldTypes to set
     */
    public void setQualFieldTypes(int[] qualFieldTypes) {
        this.qualFieldTypes = qualFieldTypes;
    }

    /**
     * @return the keywordIds
     */
    public int[] getKeywordIds() {
        return keywordIds;
    }

    /**
     * @param keywordIds
     *            the keywordIds to set
     */
    public void setKeywordIds(int[] keywordIds) {
        this.keywordIds = keywordIds;
    }

    /**
     * @return the keywordVals
     */
    public String[] getKeywordVals() {
        return keywordVals;
    }

    /**
     * @param keywordVals
     *            the keywordVals to set
     */
    public void setKeywordVals(String[] keywordVals) {
        this.keywordVals = keywordVals;
    }

    /**
     * @return the keywordTypes
     */
    public int[] getKeywordTypes() {
        return keywordTypes;
    }

    /**
     * @param keywordTypes
     *            the keywordTypes to set
     */
    public void setKeywordTypes(int[] keywordTypes) {
        this.keywordTypes = keywordTypes;
    }

    /**
     * @return the fieldIds
     */
    public int[] getFieldIds() {
        return fieldIds;
    }

    /**
     * @param fieldIds
     *            the fieldIds to set
     */
    public void setFieldIds(int[] fieldIds) {
        this.fieldIds = fieldIds;
    }

    /**
     * @return the fieldValues
     */
    public String[] getFieldValues() {
        return fieldValues;
    }

    /**
     * @param fieldValues
     *            the fieldValues to set
     */
    public void setFieldValues(String[] fieldValues) {
        this.fieldValues = fieldValues;
    }

    /**
     * @return the fieldTypes
     */
    public int[] getFieldTypes() {
        return fieldTypes;
    }

    /**
     * @param fieldTypes
     *            the fieldTypes to set
     */
    public void setFieldTypes(int[] fieldTypes) {
        this.fieldTypes = fieldTypes;
    }

    /**
     * @return the labelFields
     */
    public List<Integer> getLabelFields() {
        return labelFields;
    }

    /**
     * @param labelFields
     *            the labelFields to set
     */
    public void setLabelFields(List<Integer> labelFields) {
        this.labelFields = labelFields;
    }

    /**
     * @return the valueField
     */
    public int getValueField() {
        return valueField;
    }

    /**
     * @param valueField
     *            the valueField to set
     */
    public void setValueField(int valueField) {
        this.valueField = valueField;
    }

    /**
     * @return the qualification
     */
    public String getQualification() {
        return qualification;
    }

    /**
     * @param qualification
     *            the qualification to set
     */
    public void setQualification(String qualification) {
        this.qualification = qualification;
    }

    /**
     * @return the filter
     */
    public String getFilter() {
        return filter;
    }

    /**
     * @param filter
     *            the filter to set
     */
    public void setFilter(String filter) {
        this.filter = filter;
    }

    /**
     * @return the acstyle
     */
    public String getAcstyle() {
        return acstyle;
    }

    /**
     * @param acstyle
     *            the acstyle to set
     */
    public void setAcstyle(String acstyle) {
        this.acstyle = acstyle;
    }

    /**
     * @return the arautocmb
     */
    public String getArautocmb() {
        return arautocmb;
    }

    /**
     * @param arautocmb
     *            the arautocmb to set
     */
    public void setArautocmb(String arautocmb) {
        this.arautocmb = arautocmb;
    }

    /**
     * @return the isFullQuery
     */
    public boolean isFullQuery() {
        return isFullQuery;
    }

    /**
     * @param isFullQuery
     *            the isFullQuery to set
     */
    public void setFullQuery(boolean isFullQuery) {
        this.isFullQuery = isFullQuery;
    }

    /**
     * @return the sortOnLabel
     */
    public boolean isSortOnLabel() {
        return sortOnLabel;
    }

    /**
     * @param sortOnLabel
     *            the sortOnLabel to set
     */
    public void setSortOnLabel(boolean sortOnLabel) {
        this.sortOnLabel = sortOnLabel;
    }

    @Override
    public MenuRequest clone() {
        try {
            // The class implements Cloneable, so Object.clone does not throw here and the null
            // return is only reached if that interface is dropped.
            return (MenuRequest) super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

    @Override
    public String toString() {

        StringBuffer sb = new StringBuffer();

        sb.append("MenuRequest [rSchema = " + rSchema + ", ");
        sb.append("rServer = " + rServer + ", ");
        sb.append("rschema = " + schema + ", ");
        sb.append("server = " + server + ", ");
        sb.append("vui = " + vui + ", ");
        // Arrays.toString prints "null" for a null array, so unset arrays do not throw here.
        sb.append("qualFieldIds = " + Arrays.toString(qualFieldIds) + ", ");
        sb.append("qualFieldTypes = " + Arrays.toString(qualFieldTypes) + ", ");
        sb.append("keywordIds = " + Arrays.toString(keywordIds) + ", ");
        sb.append("keywordVals = " + Arrays.toString(keywordVals) + ", ");
        sb.append("keywordTypes = " + Arrays.toString(keywordTypes) + ", ");
        sb.append("fieldIds = " + Arrays.toString(fieldIds) + ", ");
        sb.append("fieldValues = " + Arrays.toString(fieldValues) + ", ");
        sb.append("fieldTypes = " + Arrays.toString(fieldTypes) + ", ");
        sb.append("labelFields = " + labelFields + ", ");
        sb.append("valueField = " + valueField + ", ");
        sb.append("qualification = " + qualification + ", ");
        sb.append("filter = " + filter + ", ");
        sb.append("acstyle = " + acstyle + ", ");
        sb.append("arautocmb = " + arautocmb + ", ");
        sb.append("sortOnLabel = " + sortOnLabel + ", ");
        sb.append("isFullQuery = " + isFullQuery + "]");
        return sb.toString();
    }
}
