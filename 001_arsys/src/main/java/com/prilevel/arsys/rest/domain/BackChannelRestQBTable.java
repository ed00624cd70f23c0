/*
 * A standalone request bean that repeats most of BackChannelGrid's parameters and adds
 * qualFieldExterns, compile, currentVui, entryIds and timestamp. It does not extend
 * BackChannelRequest or BackChannelGrid, so code written against those types cannot accept it.
 * Every method is a plain accessor over one field. @XmlRootElement lets JAXB use it as a root
 * element.
 */
package com.prilevel.arsys.rest.domain;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class BackChannelRestQBTable {
  private String tableServer;
  private String tableSchema;
  private String tableVuiName;
  private int tableFieldId;
  /**
   * startRow, numRows and timestamp are longs and, like tableFieldId and vuiId, default to 0 when
   * never set.
   */
  private long startRow;
  private long numRows;
  private long[] sortOrder;
  /**
   * The ow arrays are kept separately; no check ties the lengths of owFieldIds, owFieldValues and
   * owFieldTypes together.
   */
  private String owQual;
  private int[] owFieldIds;
  private String[] owFieldValues;
  private int[] owFieldTypes;
  private String encodedQual;
  private int vuiId;
  private String entryToLoad;
  private String searchLabel;
  private int[] searchFieldIds;
  private String[] searchFieldVals;
  private int[] mIRId;
  private int[] mCCId;
  /**
   * Stored as given; its length is not checked against searchFieldIds, owFieldIds or any other
   * array.
   */
  private boolean[] qualFieldExterns;
  /**
   * Defaults to false until setCompile is called.
   */
  private boolean compile;
  private int[] IRId;
  private int[] CCId;
  /**
   * A String, so it may be null, empty or any text; no conversion to boolean happens here.
   */
  private String isautorefreshcall;
  /**
   * A separate String from vuiId and tableVuiName; no code here keeps the three consistent.
   */
  private String currentVui;
  private String[] entryIds;
  private long timestamp;

  public String getTableServer() {
    return this.tableServer;
  }

  public void setTableServer(String tableServer) {
    this.tableServer = tableServer;
  }

  public String getTableSchema() {
    return this.tableSchema;
  }

  public void setTableSchema(String tableSchema) {
    this.tableSchema = tableSchema;
  }

  public String getTableVuiName() {
    return this.tableVuiName;
  }

  public void setTableVuiName(String tableVuiName) {
    this.tableVuiName = tableVuiName;
  }

  public int getTableFieldId() {
    return this.tableFieldId;
  }

  public void setTableFieldId(int tableFieldId) {
    this.tableFieldId = tableFieldId;
  }

  public long getStartRow() {
    return this.startRow;
  }

  public void setStartRow(long startRow) {
    this.startRow = startRow;
  }

  public long getNumRows() {
    return this.numRows;
  }

  public void setNumRows(long numRows) {
    this.numRows = numRows;
  }

  /**
   * Array fields are handed in and out by reference: the setter keeps the caller's array and the
   * getter returns that same object, so later edits on either side are shared.
   */
  public long[] getSortOrder() {
    return this.sortOrder;
  }

  public void setSortOrder(long[] sortOrder) {
    this.sortOrder = sortOrder;
  }

  public String getOwQual() {
    return this.owQual;
  }

  public void setOwQual(String owQual) {
    this.owQual = owQual;
  }

  public int[] getOwFieldIds() {
    return this.owFieldIds;
  }

  public void setOwFieldIds(int[] owFieldIds) {
    this.owFieldIds = owFieldIds;
  }

  public String[] getOwFieldValues() {
    return this.owFieldValues;
  }

  public void setOwFieldValues(String[] owFieldValues) {
    this.owFieldValues = owFieldValues;
  }

  public int[] getOwFieldTypes() {
    return this.owFieldTypes;
  }

  public void setOwFieldTypes(int[] owFieldTypes) {
    this.owFieldTypes = owFieldTypes;
  }

  public String getEncodedQual() {
    return this.encodedQual;
  }

  public void setEncodedQual(String encodedQual) {
    this.encodedQual = encodedQual;
  }

  public int getVuiId() {
    return this.vuiId;
  }

  public void setVuiId(int vuiId) {
    this.vuiId = vuiId;
  }

  public String getEntryToLoad() {
    return this.entryToLoad;
  }

  public void setEntryToLoad(String entryToLoad) {
    this.entryToLoad = entryToLoad;
  }

  public String getSearchLabel() {
    return this.searchLabel;
  }

  public void setSearchLabel(String searchLabel) {
    this.searchLabel = searchLabel;
  }

  public int[] getSearchFieldIds() {
    return this.searchFieldIds;
  }

  public void setSearchFieldIds(int[] searchFieldIds) {
    this.searchFieldIds = searchFieldIds;
  }

  public String[] getSearchFieldVals() {
    return this.searchFieldVals;
  }

  public void setSearchFieldVals(String[] searchFieldVals) {
    this.searchFieldVals = searchFieldVals;
  }

  public int[] getmIRId() {
    return this.mIRId;
  }

  public void setmIRId(int[] mIRId) {
    this.mIRId = mIRId;
  }

  public int[] getmCCId() {
    return this.mCCId;
  }

  public void setmCCId(int[] mCCId) {
    this.mCCId = mCCId;
  }

  /**
   * Uses the is prefix even though it returns a boolean array rather than a single boolean.
   */
  public boolean[] isQualFieldExterns() {
    return this.qualFieldExterns;
  }

  public void setQualFieldExterns(boolean[] qualFieldExterns) {
    this.qualFieldExterns = qualFieldExterns;
  }

  public boolean isCompile() {
    return this.compile;
  }

  public void setCompile(boolean compile) {
    this.compile = compile;
  }

  public int[] getIRId() {
    return this.IRId;
  }

  public void setIRId(int[] iRId) {
    this.IRId = iRId;
  }

  public int[] getCCId() {
    return this.CCId;
  }

  public void setCCId(int[] cCId) {
    this.CCId = cCId;
  }

  public String getIsautorefreshcall() {
    return this.isautorefreshcall;
  }

  public void setIsautorefreshcall(String isautorefreshcall) {
    this.isautorefreshcall = isautorefreshcall;
  }

  public String getCurrentVui() {
    return this.currentVui;
  }

  public void setCurrentVui(String currentVui) {
    this.currentVui = currentVui;
  }

  public String[] getEntryIds() {
    return this.entryIds;
  }

  public void setEntryIds(String[] entryIds) {
    this.entryIds = entryIds;
  }

  /**
   * Returns 0 if setTimestamp was never called; the class sets no value of its own.
   */
  public long getTimestamp() {
    return this.timestamp;
  }

  public void setTimestamp(long timestamp) {
    this.timestamp = timestamp;
  }
}
