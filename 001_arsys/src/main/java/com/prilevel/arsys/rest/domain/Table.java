/*
 * Holds the settings of one table field as a plain data object. The identity inherited from Field
 * is set once in the constructor, and every other property has its own getter and setter with no
 * checks, so unset values keep Java's defaults of 0, false and null. No accessor reads another
 * property, so the setters can be called in any order. toString builds on Field's own text to give
 * one line for logging.
 */
package com.prilevel.arsys.rest.domain;

import java.util.Set;

public class Table extends Field {
  private String serverName;
  private String formName;
  /**
   * Stays 0 until set. No range is enforced, so zero or negative values pass through unchanged, as
   * with every int setting in this class.
   */
  private int maxRows;
  private String qualStr;
  /**
   * The setter stores the caller's set reference as given, and the getter returns that same
   * reference, so changes made through either side show up here. Null is allowed and is what an
   * unset table holds.
   */
  private Set<Integer> qualFieldIds;
  /**
   * Same handling as qualFieldIds: the set is stored and returned by reference, and it is null
   * until set.
   */
  private Set<Integer> externalFieldIds;
  private int initialRowSelection;
  private int refreshRowSelection;
  private int fieldAccess;
  /**
   * The boolean settings start false and change only through their setters.
   */
  private boolean fixedHeaders;
  private int rowSelection;
  private boolean checkboxColumn;
  private boolean tableDrillDown;
  private int sizeOfChunk;
  private int rowHeaderColumn;
  //Labels.
  private String selectColumnLabel;
  private String numberOfEntriesReturnedLabel;
  private String refreshButtonLabel;
  private String reportButtonLabel;
  private String selectAllLabel;
  private String deselectAllLabel;
  private String preferencesLabel;
  private String tableNotLoadedLabel;

  /**
   * Identity goes through Field's setters rather than a super constructor call, so Field's
   * no-argument constructor runs first. Every table-specific setting stays at its default until
   * its setter is called.
   */
  public Table(int id, String type, String name, String label) {
    super.setId(id);
    super.setType(type);
    super.setName(name);
    super.setLabel(label);
  }

  public String getServerName() {
    return serverName;
  }

  public void setServerName(String serverName) {
    this.serverName = serverName;
  }

  public String getFormName() {
    return formName;
  }

  public void setFormName(String formName) {
    this.formName = formName;
  }

  public int getMaxRows() {
    return maxRows;
  }

  public void setMaxRows(int maxRows) {
    this.maxRows = maxRows;
  }

  public String getQualStr() {
    return qualStr;
  }

  public void setQualStr(String qualStr) {
    this.qualStr = qualStr;
  }

  public Set<Integer> getQualFieldIds() {
    return qualFieldIds;
  }

  public void setQualFieldIds(Set<Integer> qualFieldIds) {
    this.qualFieldIds = qualFieldIds;
  }

  public Set<Integer> getExternalFieldIds() {
    return externalFieldIds;
  }

  public void setExternalFieldIds(Set<Integer> externalFieldIds) {
    this.externalFieldIds = externalFieldIds;
  }

  public int getInitialRowSelection() {
    return initialRowSelection;
  }

  public void setInitialRowSelection(int initialRowSelection) {
    this.initialRowSelection = initialRowSelection;
  }

  public int getRefreshRowSelection() {
    return refreshRowSelection;
  }

  public void setRefreshRowSelection(int refreshRowSelection) {
    this.refreshRowSelection = refreshRowSelection;
  }

  public int getFieldAccess() {
    return fieldAccess;
  }

  public void setFieldAccess(int fieldAccess) {
    this.fieldAccess = fieldAccess;
  }

  public boolean isFixedHeaders() {
    return fixedHeaders;
  }

  public void setFixedHeaders(boolean fixedHeaders) {
    this.fixedHeaders = fixedHeaders;
  }

  public int getRowSelection() {
    return rowSelection;
  }

  public void setRowSelection(int rowSelection) {
    this.rowSelection = rowSelection;
  }

  public boolean isCheckboxColumn() {
    return checkboxColumn;
  }

  public void setCheckboxColumn(boolean checkboxColumn) {
    this.checkboxColumn = checkboxColumn;
  }

  public boolean isTableDrillDown() {
    return tableDrillDown;
  }

  public void setTableDrillDown(boolean tableDrillDown) {
    this.tableDrillDown = tableDrillDown;
  }

  public int getSizeOfChunk() {
    return sizeOfChunk;
  }

  public void setSizeOfChunk(int sizeOfChunk) {
    this.sizeOfChunk = sizeOfChunk;
  }

  public int getRowHeaderColumn() {
    return rowHeaderColumn;
  }

  public void setRowHeaderColumn(int rowHeaderColumn) {
    this.rowHeaderColumn = rowHeaderColumn;
  }
  public String getSelectColumnLabel() {
    return selectColumnLabel;
  }

  public void setSelectColumnLabel(String selectColumnLabel) {
    this.selectColumnLabel = selectColumnLabel;
  }

  public String getNumberOfEntriesReturnedLabel() {
    return numberOfEntriesReturnedLabel;
  }

  public void setNumberOfEntriesReturnedLabel(String numberOfEntriesReturnedLabel) {
    this.numberOfEntriesReturnedLabel = numberOfEntriesReturnedLabel;
  }

  public String getRefreshButtonLabel() {
    return refreshButtonLabel;
  }

  public void setRefreshButtonLabel(String refreshButtonLabel) {
    this.refreshButtonLabel = refreshButtonLabel;
  }

  public String getReportButtonLabel() {
    return reportButtonLabel;
  }

  public void setReportButtonLabel(String reportButtonLabel) {
    this.reportButtonLabel = reportButtonLabel;
  }

  public String getSelectAllLabel() {
    return selectAllLabel;
  }

  public void setSelectAllLabel(String selectAllLabel) {
    this.selectAllLabel = selectAllLabel;
  }

  public String getDeselectAllLabel() {
    return deselectAllLabel;
  }

  public void setDeselectAllLabel(String deselectAllLabel) {
    this.deselectAllLabel = deselectAllLabel;
  }

  public String getPreferencesLabel() {
    return preferencesLabel;
  }

  public void setPreferencesLabel(String preferencesLabel) {
    this.preferencesLabel = preferencesLabel;
  }

  public String getTableNotLoadedLabel() {
    return tableNotLoadedLabel;
  }

  public void setTableNotLoadedLabel(String tableNotLoadedLabel) {
    this.tableNotLoadedLabel = tableNotLoadedLabel;
  }

  @Override
  public String toString() {
    // Starts from Field's text and appends this class's part straight after it with no separator,
    // so the result reads as the field text followed by Table [serverName=..., and so on.
    StringBuffer string = new StringBuffer(super.toString());
    string.append("Table [serverName=").append(serverName);
    string.append(", formName=").append(formName);
    string.append(", maxRows=").append(maxRows);
    string.append(", qualStr=").append(qualStr);
    // A set prints through its own toString, for example [3, 7]; a null set prints as null.
    string.append(", qualFieldIds=").append(qualFieldIds);
    string.append(", externalFieldIds=").append(externalFieldIds);
    string.append(", initialRowSelection=").append(initialRowSelection);
    string.append(", refreshRowSelection=").append(refreshRowSelection);
    string.append(", fixedHeaders=").append(fixedHeaders);
    string.append(", rowSelection=").append(rowSelection);
    string.append(", checkboxColumn=").append(checkboxColumn);
    string.append(", tableDrillDown=").append(tableDrillDown);
    string.append(", sizeOfChunk=").append(sizeOfChunk);
    string.append(", rowHeaderColumn=").append(rowHeaderColumn);
    string.append(", selectColumnLabel=").append(selectColumnLabel);
    string.append(", numberOfEntriesReturnedLabel=").append(numberOfEntriesReturnedLabel);
    string.append(", refreshButtonLabel=").append(refreshButtonLabel);
    string.append(", reportButtonLabel=").append(reportButtonLabel);
    string.append(", selectAllLabel=").append(selectAllLabel);
    string.append(", deselectAllLabel=").append(deselectAllLabel);
    string.append(", preferencesLabel=").append(preferencesLabel);
    // The closing bracket ends the table part. For example, with only maxRows set to 50, the text
    // contains maxRows=50, every unset String or Set shows null, and every unset int shows 0.
    string.append(", tableNotLoadedLabel=").append(tableNotLoadedLabel).append("]");
    return string.toString();
  }
}
