package com.prilevel.arsys.fbmidtier.render;

import com.zaldetra.arsys.api.StatisticsResultInfo;
import com.zaldetra.arsys.api.Timestamp;
import com.zaldetra.arsys.api.Value;
import com.prilevel.arsys.fbmidtier.dataserver.ResultSet;
import com.prilevel.arsys.fbmidtier.dataserver.SummaryResultSet;
import com.prilevel.arsys.fbmidtier.servlet.FBRequestContext;
import com.prilevel.arsys.fbmidtier.servlet.FlashboardVariable;
import com.prilevel.arsys.fbmidtier.servlet.FlashletParameters;
import com.prilevel.arsys.fbmidtier.servlet.QueryParserException;
import com.prilevel.arsys.fbmidtier.servlet.SummaryFilter;
import com.prilevel.arsys.fbmidtier.servlet.Timeframe;
import com.prilevel.arsys.goat.GoatException;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;

/**
 * This is the summary implementation of the ResultSetAdapter.
 */
public class SummaryResultSetAdapter extends HistoryResultSetAdapter {

  // The index of the start date in the statistics result info.
  private static final int START_DATE_INDEX = 0;

  // The index of the end date in the statistics result info.
  private static final int END_DATE_INDEX = 1;

  // The index of the grouped object in the statistics result info.
  private static final int GROUP_BY_VAL_INDEX = 3;

  /**
   * Constructor.
   *
   * @param params The flashlet parameters object.
   * @param results An array of the result sets to massage.
   *
   * @throws GoatException
   */
  public SummaryResultSetAdapter(FBRequestContext frc, FlashletParameters params,
      ResultSet[] results) throws GoatException {

    super(frc, params, results);
  }

  /* (non-Javadoc)
   * @see com.prilevel.arsys.fbmidtier.render.HistoryResultSetAdapter#getScheduleType(com.prilevel.arsys.fbmidtier.servlet.FlashboardVariable) */
  @Override
  protected int getScheduleType(FlashboardVariable var) {

    int schedType;

    // Without a summary schedule the variable is still charted, using a fallback schedule type and
    // logging a warning.
    if (null != var.getSummarySchedule()) {
      schedType = var.getSummarySchedule().getType();
    }
    else {

      mLog.warning("Variable " + var.getName() + " does not have a schedule. Summary is not "
          + "enabled." + "Creating graph with daily time period.");

      // Fall back to the daily time period.
      schedType = 2;
    }

    return schedType;
  }

  /**
   * Returns the error label used when there is no summary data.
   *
   * @return the error label.
   */
  @Override
  protected int getNoDataErrorLabel() {
    return 3621;
  }

  /* (non-Javadoc)
   * @see com.prilevel.arsys.fbmidtier.render.HistoryResultSetAdapter#createResultSet(com.zaldetra.arsys.api.StatisticsResultInfo[],
   * com.prilevel.arsys.fbmidtier.servlet.FlashboardVariable) */
  @Override
  protected ResultSet createResultSet(StatisticsResultInfo[] sria, FlashboardVariable var) {

    return new SummaryResultSet(sria, var);
  }

  /* (non-Javadoc)
   * @see com.prilevel.arsys.fbmidtier.render.HistoryResultSetAdapter#getSampleTime(com.zaldetra.arsys.api.Value[]) */
  @Override
  protected long getSampleTime(Value[] vals) {

    // A summary sample is placed on the chart at the end of its period.
    return getTime(vals, END_DATE_INDEX);
  }

  /**
   * Get the start date for the sample.
   *
   * @param vals The data for the sample.
   * @return
   */
  private long getStartTime(Value[] vals) {

    return getTime(vals, START_DATE_INDEX);
  }

  /**
   * Get the end date for the sample.
   *
   * @param vals The data for the sample.
   * @return
   */
  private long getEndTime(Value[] vals) {

    return getTime(vals, END_DATE_INDEX);
  }

  /**
   * Helper method to get the start and end time.
   *
   * @param vals
   * @param index
   * @return
   */
  private long getTime(Value[] vals, int index) {

    if (vals[index] != null) {
      Object obj = vals[index].getValue();
      if (obj != null) {
        // The stored timestamp is in seconds and Date takes milliseconds, so 1,000 s becomes
        // 1,000,000 ms. A missing value or entry gives Long.MIN_VALUE instead.
        return (((Timestamp) obj).getValue() * 1000l);
      }
    }

    return Long.MIN_VALUE;
  }

  /* (non-Javadoc)
   * @see com.prilevel.arsys.fbmidtier.render.HistoryResultSetAdapter#getGroupByFieldValue(com.zaldetra.arsys.api.Value[]) */
  @Override
  protected Value getGroupByFieldValue(Value[] vals) {

    return vals[GROUP_BY_VAL_INDEX];
  }

  /**
   * This filters the statistics result by its associated dates and data filter.
   *
   * @param results The result sets to filter.
   * @return A array of the filtered result sets.
   *
   * @throws GoatException
   */
  @Override
  protected ResultSet[] filterResults(FBRequestContext frc, ResultSet[] results)
      throws GoatException {

    String dataFilter = params.getDataFilter();
    boolean filteringReqd = (dataFilter != null) && (dataFilter.length() > 0);
    Timeframe tf = params.getTimeframe();
    boolean checkTF = !tf.isAllDates();

    // When there is neither a data filter nor a bounded timeframe, the input array comes back as
    // is, hidden variables included.
    if (!filteringReqd && !checkTF) {
      return results;
    }
    else {

      try {

        int numVars = results.length;
        // The result array keeps the input's length and order. Slots for null or hidden variables
        // stay null.
        ResultSet[] retval = new ResultSet[numVars];
        // Reused for each variable and cleared after that variable's result set is built.
        List filteredResults = new ArrayList();

        for (int ii = 0; ii < numVars; ii++) {

          if (results[ii] != null) {
            FlashboardVariable var = results[ii].getVariable();

            if (params.isVariableVisible(var.getName())) {

              // Filter results as needed.
              if (filteringReqd) {
                // When a data filter is set, every visible entry of results must be a
                // SummaryResultSet for this cast.
                SummaryFilter fd = new SummaryFilter(params, (SummaryResultSet) results[ii],
                    dataFilter, frc);

                while (fd.hasNext()) {

                  fd.next();

                  if (checkTF) {
                    StatisticsResultInfo sri = (StatisticsResultInfo) fd.getEntry();

                    if (sri != null) {
                      Value[] vals = (Value[]) sri.getGroupByValues().toArray(new Value[0]);

                      // A summary period is kept when either its start or its end falls inside the
                      // timeframe, or when it spans the whole timeframe, so a period that only
                      // partly overlaps is still kept.
                      Date dts = new Date(getStartTime(vals));

                      if (tf.withinTimeframe(dts)) {
                        filteredResults.add(sri);
                      }

                      else {

                        Date dte = new Date(getEndTime(vals));

                        if (tf.withinTimeframe(dte)
                            || (dts.before(tf.getStartDate()) && dte.after(tf.getEndDate()))) {
                          filteredResults.add(sri);
                        }
                      }
                    }
                  }
                  else {
                    filteredResults.add(fd.getEntry());
                  }
                }
              }
              else {
                // Without a data filter, the entries must be a StatisticsResultInfo array for this
                // cast.
                StatisticsResultInfo[] entries =
                    (StatisticsResultInfo[]) results[ii].getEntries();
                int numEntries = entries.length;

                for (int jj = 0; jj < numEntries; jj++) {

                  if (entries[jj] != null) {
                    Value[] vals =
                        (Value[]) entries[jj].getGroupByValues().toArray(new Value[0]);
                    Date dt = new Date(getStartTime(vals));

                    if (tf.withinTimeframe(dt)) {
                      filteredResults.add(entries[jj]);
                    }
                    else {
                      Date dte = new Date(getEndTime(vals));

                      if (tf.withinTimeframe(dte)
                          || (dt.before(tf.getStartDate()) && dte.after(tf.getEndDate()))) {
                        filteredResults.add(entries[jj]);
                      }
                    }
                  }
                }
              }

              // Recreate the result set object from the filtered set.
              StatisticsResultInfo[] sria =
                  (StatisticsResultInfo[]) filteredResults.toArray(STAT_ARRAY);
              retval[ii] = createResultSet(sria, var);
              retval[ii].setVariable(var);

              filteredResults.clear();
            }
            else {
              retval[ii] = null;
            }
          }
          else {
            retval[ii] = null;
          }
        }

        return retval;
      }
      catch (QueryParserException qpe) {

        mLog.log(Level.SEVERE, "Error creating FilterData", qpe);
        // Parser errors in the data filter are logged with their cause and reported as a
        // GoatException.
        throw new GoatException(3600);
      }
    }
  }
}
