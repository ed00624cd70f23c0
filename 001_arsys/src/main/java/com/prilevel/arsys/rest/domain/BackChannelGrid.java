/*
 * Carries table request parameters on top of BackChannelRequest: server, schema and view names, a
 * row window given by startRow and numRows, a sort order, qualification strings, and several
 * field-id and value arrays. It holds no logic, and every method is a getter or setter that stores
 * or returns the value as given. @XmlRootElement lets JAXB marshal and unmarshal it as a root
 * element.
 */
package com.prilevel.arsys.rest.domain;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class BackChannelGrid extends BackChannelRequest{

	
	private String tableServer;
	private String tableSchema;
	private String tableVuiName;
	/**
	 * Primitive ints and longs default to 0, so an unset tableFieldId, startRow, numRows or vuiId
	 * reads the same as an explicit 0.
	 */
	private int tableFieldId;
	private long startRow;
	private long numRows;
	private long[] sortOrder;
	/**
	 * owQual and the three ow arrays are stored independently; nothing here checks that
	 * owFieldIds, owFieldValues and owFieldTypes have equal lengths.
	 */
	private String owQual;
	private int[] owFieldIds;
	private String[] owFieldValues;
	private int[] owFieldTypes;
	private int[] fieldIds;
	private String encodedQual;
	private int vuiId;
	private String entryToLoad;
	private String searchLabel;
	/**
	 * searchFieldIds and searchFieldVals are likewise separate arrays, with no length check
	 * between them.
	 */
	private int[] searchFieldIds;
	private String[] searchFieldVals;
	private int[] mIRId;
	private int[] mCCId;
	private int[] IRId;
	private int[] CCId;
	/**
	 * Held as a String, not a boolean, so any true or false reading of it happens in the code that
	 * consumes it.
	 */
	private String isautorefreshcall;
	
	public String getTableServer() {
		return tableServer;
	}
	public void setTableServer(String tableServer) {
		this.tableServer = tableServer;
	}
	public String getTableSchema() {
		return tableSchema;
	}
	public void setTableSchema(String tableSchema) {
		this.tableSchema = tableSchema;
	}
	public String getTableVuiName() {
		return tableVuiName;
	}
	public void setTableVuiName(String tableVuiName) {
		this.tableVuiName = tableVuiName;
	}
	public int getTableFieldId() {
		return tableFieldId;
	}
	public void setTableFieldId(int tableFieldId) {
		this.tableFieldId = tableFieldId;
	}
	public long getStartRow() {
		return startRow;
	}
	public void setStartRow(long startRow) {
		this.startRow = startRow;
	}
	public long getNumRows() {
		return numRows;
	}
	public void setNumRows(long numRows) {
		this.numRows = numRows;
	}
	/**
	 * Array getters and setters pass the same reference through, so changing an array after
	 * setting it, or after getting it, changes what this request holds.
	 */
	public long[] getSortOrder() {
		return sortOrder;
	}
	public void setSortOrder(long[] sortOrder) {
		this.sortOrder = sortOrder;
	}
	public String getOwQual() {
		return owQual;
	}
	public void setOwQual(String owQual) {
		this.owQual = owQual;
	}
	public int[] getOwFieldIds() {
		return owFieldIds;
	}
	public void setOwFieldIds(int[] owFieldIds) {
		this.owFieldIds = owFieldIds;
	}
	public String[] getOwFieldValues() {
		return owFieldValues;
	}
	public void setOwFieldValues(String[] owFieldValues) {
		this.owFieldValues = owFieldValues;
	}
	public int[] getOwFieldTypes() {
		return owFieldTypes;
	}
	public void setOwFieldTypes(int[] owFieldTypes) {
		this.owFieldTypes = owFieldTypes;
	}
	/**
	 * Overrides the BackChannelRequest accessor, so callers holding the superclass type also read
	 * and write the fieldIds array declared in this class.
	 */
	@Override
	public int[] getFieldIds() {
		return fieldIds;
	}
	@Override
	public void setFieldIds(int[] fieldIds) {
		this.fieldIds = fieldIds;
	}
	public String getEncodedQual() {
		return encodedQual;
	}
	public void setEncodedQual(String encodedQual) {
		this.encodedQual = encodedQual;
	}
	public int getVuiId() {
		return vuiId;
	}
	public void setVuiId(int vuiId) {
		this.vuiId = vuiId;
	}
	public String getEntryToLoad() {
		return entryToLoad;
	}
	public void setEntryToLoad(String entryToLoad) {
		this.entryToLoad = entryToLoad;
	}
	public String getSearchLabel() {
		return searchLabel;
	}
	public void setSearchLabel(String searchLabel) {
		this.searchLabel = searchLabel;
	}
	public int[] getSearchFieldIds() {
		return searchFieldIds;
	}
	public void setSearchFieldIds(int[] searchFieldIds) {
		this.searchFieldIds = searchFieldIds;
	}
	public String[] getSearchFieldVals() {
		return searchFieldVals;
	}
	public void setSearchFieldVals(String[] searchFieldVals) {
		this.searchFieldVals = searchFieldVals;
	}
	public int[] getmIRId() {
		return mIRId;
	}
	public void setmIRId(int[] mIRId) {
		this.mIRId = mIRId;
	}
	public int[] getmCCId() {
		return mCCId;
	}
	public void setmCCId(int[] mCCId) {
		this.mCCId = mCCId;
	}
	public int[] getIRId() {
		return IRId;
	}
	public void setIRId(int[] iRId) {
		IRId = iRId;
	}
	public int[] getCCId() {
		return CCId;
	}
	public void setCCId(int[] cCId) {
		CCId = cCId;
	}
	public String getIsautorefreshcall() {
		return isautorefreshcall;
	}
	public void setIsautorefreshcall(String isautorefreshcall) {
		this.isautorefreshcall = isautorefreshcall;
	}
}
