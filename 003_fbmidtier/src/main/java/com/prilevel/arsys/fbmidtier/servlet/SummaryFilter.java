/*
 * Applies a filter to summary data.
 */
package com.prilevel.arsys.fbmidtier.servlet;

import com.prilevel.arsys.fbmidtier.dataserver.SummaryResultSet;

public class SummaryFilter extends FilterData {

  private SummaryResultSet resultSet;

  public SummaryFilter(FlashletParameters params, SummaryResultSet resultSet, String filter,
      FBRequestContext frc) throws QueryParserException {
    super(params, resultSet, filter, frc);
    this.resultSet = resultSet;
  }

  /**
   * Answers from the stored summary result set whether it groups by a field.
   */
  protected boolean hasGroupField() {
    return resultSet.hasGroupByField();
  }
}
