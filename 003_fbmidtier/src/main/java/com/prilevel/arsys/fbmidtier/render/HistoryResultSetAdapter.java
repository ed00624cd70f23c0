/*
 * Adapts history statistics result sets into a JFreeChart interval XY dataset whose x values are
 * sample times in milliseconds and whose y values are statistic results. The constructor does all
 * the work: it filters each variable's result set by the saved data filter and timeframe, and may
 * normalize entries to the time view. It then turns them into series, one per variable or one per
 * distinct group-by value, and tracks the overall date and value ranges. If a top-X count is set,
 * series outside the top set are dropped or merged into a single other series. After construction
 * the accessors only read: the plain ones index into the flat series list, and the name-keyed
 * overloads index into each variable's own series list.
 */
package com.prilevel.arsys.fbmidtier.render;

import com.zaldetra.arsys.api.ARServerUser;
import com.zaldetra.arsys.api.CurrencyFieldLimit;
import com.zaldetra.arsys.api.CurrencyValue;
import com.zaldetra.arsys.api.DecimalFieldLimit;
import com.zaldetra.arsys.api.Field;
import com.zaldetra.arsys.api.RealFieldLimit;
import com.zaldetra.arsys.api.StatisticsResultInfo;
import com.zaldetra.arsys.api.Timestamp;
import com.zaldetra.arsys.api.Value;
import com.prilevel.arsys.fbmidtier.dataserver.HistoryResultSet;
import com.prilevel.arsys.fbmidtier.dataserver.ResultSet;
import com.prilevel.arsys.fbmidtier.dataserver.StatisticalAnalysisHelper;
import com.prilevel.arsys.fbmidtier.servlet.FBRequestContext;
import com.prilevel.arsys.fbmidtier.servlet.FilterData;
import com.prilevel.arsys.fbmidtier.servlet.FlashboardVariable;
import com.prilevel.arsys.fbmidtier.servlet.FlashletParameters;
import com.prilevel.arsys.fbmidtier.servlet.QueryParserException;
import com.prilevel.arsys.fbmidtier.servlet.StatisticValueInfo;
import com.prilevel.arsys.fbmidtier.servlet.Timeframe;
import com.prilevel.arsys.fbmidtier.servlet.VariableParameters;
import com.prilevel.arsys.goat.GoatException;
import com.prilevel.arsys.log.Log;
import com.prilevel.arsys.plugincontainer.ARLocaleServiceEX;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.logging.Level;

import org.jfree.data.AbstractSeriesDataset;
import org.jfree.data.DomainInfo;
import org.jfree.data.IntervalXYDataset;
import org.jfree.data.Range;
import org.jfree.data.RangeInfo;

public class HistoryResultSetAdapter extends AbstractSeriesDataset
    implements IntervalXYDataset, DomainInfo, RangeInfo {

    /**
     * Slot 0 of an entry's group-by values holds the sample timestamp and slot 2 the primary
     * group-by value, as read by getSampleTime and getGroupByFieldValue.
     */
    private static final int SAMPLE_TIME_INDEX = 0;
    private static final int GROUP_BY_VAL_INDEX = 2;
    /**
     * MAX_DOUBLE and MIN_DOUBLE are the start objects for minValue and maxValue; the constructor
     * compares by reference to these objects to tell whether any value replaced them.
     */
    private static final Double MAX_DOUBLE = new Double(Double.MAX_VALUE);
    private static final Double MIN_DOUBLE = new Double(Double.MIN_VALUE);
    private static final Double ZERO = new Double(0.0);
    protected static final StatisticsResultInfo[] STAT_ARRAY = new StatisticsResultInfo[0];
    protected static Log mLog = Log.get(4);

    /**
     * Filled in collectVarData before top-X pruning, so the name-keyed accessors still see series
     * that were later dropped from the flat list or folded into the other series.
     */
    private Map<String, VariableSeriesInfo> mVariableMap = new HashMap<String, VariableSeriesInfo>();
    /**
     * Flat list of SeriesData in chart order; its indexes are the series indexes JFreeChart passes
     * to the accessors.
     */
    private List series = new ArrayList();
    /**
     * Both start at the opposite extreme so the first real period bound replaces each; the
     * constructor turns an untouched value into 0.
     */
    private long minDate = Long.MAX_VALUE;
    private long maxDate = Long.MIN_VALUE;
    private Range dateRange;
    /**
     * Stays null unless a positive top-X count is configured, and every top-X step checks for
     * null.
     */
    private TopXValMaintainer topX;
    private Double minValue = MAX_DOUBLE;
    private Double maxValue = MIN_DOUBLE;
    private Range valueRange;
    private ARServerUser user;
    protected FlashletParameters params;
    /**
     * One calendar in the locale service's time zone, or the default zone, reused by both
     * period-bound methods.
     */
    private Calendar calendar;
    private String timeZone;
    private ARLocaleServiceEX mLocaleService;
    private static final int SAMPLE_TIME_FIELDID = 40102;

    public HistoryResultSetAdapter(FBRequestContext frc, FlashletParameters params, ResultSet[] results) throws GoatException{
        user = frc.getUserContext();
        this.params = params;

        //check for top X
        int topx = params.getTopGBNum();
        // A count of zero or less leaves topX null, which turns off ranking and the other series.
        if (topx > 0) {
            topX = new TopXValMaintainer(topx, params.isTopGBSortAscending());
        }

        mLocaleService = (ARLocaleServiceEX)frc.getPluginContext().getLocaleService();
        // The locale service's zone decides where period boundaries fall, so hourly and daily
        // bounds follow that zone's clock.
        TimeZone tz = mLocaleService.getTimeZone();
        if (tz != null) {
             calendar = Calendar.getInstance(tz);
        } else {
            calendar = Calendar.getInstance();
        }

        if (results != null) {
            // filterResults can return the input array itself when no filtering is needed, so the
            // loop below still skips null entries and hidden variables.
            results = filterResults(frc, results);
            int numVars = results.length;
            for(int ii=0; ii<numVars; ii++){
                ResultSet srs = results[ii];
                if(srs != null && params.isVariableVisible(srs.getVariable().getName())) {

                    StatisticsResultInfo[] sriArray =
                            (StatisticsResultInfo[])srs.getEntries();

                    // Normalize the results to the selected time view
                    if (params.getXaxisDisplaysTime() && sriArray != null) {
                        // Runs only when the x axis shows time; the normalized array replaces the
                        // raw entries for this variable.
                        sriArray = StatisticalAnalysisHelper.nromalizeResultsBasedOnTimeView(sriArray,
                                srs.getVariable().getOperation(), params.getTimeView(),
                                params.getVariableDataType());
                    }

                    // Appends the variable's series to the flat list, widens the date and value
                    // ranges, and records the series under the variable name.
                    collectVarData(srs.getVariable(), sriArray);

                }
            }
        }

        // Runs after every variable has been collected, so the ranking covers the series of all
        // variables together.
        if (topX!= null) {
            OtherSeriesData other = null;
            if (params.isTopGBShowOther()) {
                // The other series gets period type 0, so its x bounds come from the minute branch
                // of the period methods.
                other = new OtherSeriesData(params.getTopGBOtherAlias(), 0);
            }
            //anything outside the topX is added to the other series and removed from main list
            List newSeries = new ArrayList();
            Iterator it = series.iterator();
            while (it.hasNext()) {
                SeriesData sd = (SeriesData) it.next();
                // Series the maintainer holds keep their order; the rest are merged into other, or
                // dropped when the other series is off.
                if (topX.contains(sd)) {
                    newSeries.add(sd);
                } else if (other != null){
                    //need to add this values to "other"
                    other.addFrom(sd);
                }
            }
            // Folds the smallest and largest single item values seen by addFrom into the overall
            // value range.
            if (other != null) {
                Double othermin = new Double(other.getMinVal());
                if (minValue.compareTo(othermin) > 0) {
                   minValue = othermin;
                }
                Double othermax =  new Double(other.getMaxVal());
                if (maxValue.compareTo(othermax) < 0) {
                   maxValue = othermax;
                }
                newSeries.add(other);
            }
            // Replacing the list changes the flat series indexes, while mVariableMap keeps every
            // series of each variable.
            series = newSeries;
        }

        // No sample time was found for any variable, so the domain collapses to 0 to 0.
        if(minDate == Long.MAX_VALUE){
            minDate = 0L;
        }
        if(maxDate == Long.MIN_VALUE){
            maxDate = 0L;
        }
        dateRange = new Range(minDate,maxDate);

        // Reference comparison: true only when calculateValueRange never replaced the start
        // object, since any replacement is a different Double instance.
        if(minValue == MAX_DOUBLE){
            minValue = ZERO;
        }
        if(maxValue == MIN_DOUBLE){
            maxValue = ZERO;
        }
        valueRange =  new Range(minValue,maxValue);
    }

    /**
     * filters the data based on the filter defined in the save search, if any
     *
     * @param results - the data to filter
     *
     * @return ResultSet[] - the data that matches the filter
     */
    protected ResultSet[] filterResults(FBRequestContext frc, ResultSet[] results)
        throws GoatException {

        //check if we even have anything to filter
        String dataFilter = params.getDataFilter();
        // Filtering runs when a non-empty data filter is set, when the timeframe is not all dates,
        // or both.
        boolean filteringReqd = dataFilter != null && dataFilter.length() > 0;
        Timeframe tf = params.getTimeframe();
        boolean checkTF = !tf.isAllDates();
        if (!filteringReqd && !checkTF) {
            //if neither is required then just return
            return results;
        }

        try {
            int numVars = results.length;
            // The returned array lines up with the input: index ii holds the filtered set for the
            // same variable, or null for a null or hidden one.
            ResultSet[] retval = new ResultSet[numVars];
            // One list is reused for every variable and cleared after each result set is built.
            List filteredResults = new ArrayList();
            for (int ii = 0; ii < numVars; ii++) {
                if (results[ii] != null) {
                    FlashboardVariable var = results[ii].getVariable();

                    if (params.isVariableVisible(var.getName())) {

                        if (filteringReqd) {
                            // FilterData walks only the entries that match the data filter; each
                            // match is then also checked against the timeframe when one is set.
                            FilterData fd = new FilterData(params, results[ii], dataFilter, frc);
                            while (fd.hasNext()) {
                                fd.next();
                                if (checkTF) {
                                    StatisticsResultInfo sri = (StatisticsResultInfo) fd.getEntry();
                                    assert(sri != null);
                                    Value[] vals =
                                        (Value[]) sri.getGroupByValues().toArray(new Value[] {});
                                    // The sample time comes from group-by slot 0 in milliseconds;
                                    // an entry without a timestamp yields Date(Long.MIN_VALUE) and
                                    // is judged by the timeframe like any other date.
                                    Date dt = new Date(getSampleTime(vals));
                                    if (tf.withinTimeframe(dt)) {
                                        filteredResults.add(sri);
                                    }
                                } else {
                                    //no need to check time frame
                                    filteredResults.add(fd.getEntry());
                                }
                            }
                        } else {
                            //we only need to deal with time window here
                            StatisticsResultInfo[] entries =
                                    (StatisticsResultInfo[])results[ii].getEntries();
                            // Without a data filter, entries are only tested against the
                            // timeframe, and null entries are skipped.
                            int numEntries = entries.length;
                            for (int jj = 0; jj < numEntries; jj++) {
                                if (entries[jj] != null) {
                                    Value[] vals = (Value[]) entries[jj].getGroupByValues().toArray(new Value[] {});
                                    Date dt = new Date(getSampleTime(vals));
                                    if (tf.withinTimeframe(dt)) {
                                        filteredResults.add(entries[jj]);
                                    }
                               }
                            }
                         }
                       // Passing the empty STAT_ARRAY lets toArray allocate a typed array of the
                       // right size.
                       StatisticsResultInfo[] sria = (StatisticsResultInfo[]) filteredResults.toArray(STAT_ARRAY);
                       // createResultSet is an overridable hook, so a subclass can wrap the kept
                       // entries in its own result set type.
                       retval[ii] = createResultSet(sria, var);
                       filteredResults.clear();
                    } else { //if the variable should be invisible
                        retval[ii] = null;
                    }
                } else {
                    retval[ii] = null;
                }
            }
            return retval;

        } catch (QueryParserException qpe) {
            // A parser error during filtering is logged and rethrown as a GoatException with a
            // fixed code.
            mLog.log(Level.SEVERE, "Error creating FilterData", qpe);
            throw new GoatException(3600);
        }
    }

    /**
     * Returns a fixed label code that subclasses can override.
     */
    protected int getNoDataErrorLabel() {
        return 3618;
    }

    protected ResultSet createResultSet(StatisticsResultInfo[] sria, FlashboardVariable var) {
        return new HistoryResultSet(sria, var);
    }

    /**
     * Get the sample time in milliseconds, or Long.MIN_VALUE if there is none.
     * @param vals - list of values
     *
     */
    protected long getSampleTime(Value[] vals) {
        // Converts the timestamp's seconds to milliseconds, so 1,200 seconds become 1,200,000.
        // Long.MIN_VALUE is the no-time marker that calculateMinAndMaxDate skips.
        if (vals[SAMPLE_TIME_INDEX] != null) {
            Object obj = vals[SAMPLE_TIME_INDEX].getValue();
            if (obj != null) {
                return (((Timestamp)obj).getValue()*1000L);
            }
        }
        return Long.MIN_VALUE;
    }

    /**
     * Get the field value of the group by field; can be null.
     * @param vals - list of values
     */
    protected Value getGroupByFieldValue(Value[] vals) {
        // Returns slot 2 as it is, so the array needs at least three slots; collectVarData maps a
        // null here, or a null inner value, to the empty key.
        return vals[GROUP_BY_VAL_INDEX];
    }

    protected int getScheduleType(FlashboardVariable var) {
        // The schedule type also serves as the period type for the period-bound methods; the
        // fallback 0 lands in their minute branch.
        if (var.getSchedule() != null) {
            return var.getSchedule().getType();
        } else {
            //no schedule, fall back to minutely periods
            mLog.fine("Variable " + var.getName() + " does not have a schedule. History is not enabled." +
                    "Creating graph with minutely time period.");
            return 0;
        }
    }

    /**
     * Only ever widens, so calls across all variables keep the overall earliest bound.
     */
    protected final void updateMinDate(long curDate) {
        if (curDate < minDate) {
            minDate = curDate;
        }
    }

    /**
     * Only ever widens, so calls across all variables keep the overall latest bound.
     */
    protected final void updateMaxDate(long curDate) {
        if (curDate > maxDate) {
            maxDate = curDate;
        }
    }

    /**
     * Takes the first entry with a sample time as the earliest and the last such entry as the
     * latest, so entries are expected in ascending time order. Both are widened to their period
     * bounds: with hourly periods, a first sample at 10:37 gives 10:00:00.000 and a last at 14:05
     * gives 14:59:59.999.
     */
    protected void calculateMinAndMaxDate(int schedulePeriod, StatisticsResultInfo[] results) {
            int numRes = results.length;
            for (int ii = 0; ii < numRes; ii++) {
                Value[] gbvals = (Value[]) results[ii].getGroupByValues().toArray(new Value[0]);
                long minVarDate = getSampleTime(gbvals);
                if (minVarDate != Long.MIN_VALUE) {
                    minVarDate = getFirstMilliInPeriod(schedulePeriod, minVarDate);
                    updateMinDate(minVarDate);
                    break; //found a real date so it is the min date
                }
            }
            for (int ii = numRes - 1; ii >= 0; ii--) {
               Value[] gbvals = (Value[]) results[ii].getGroupByValues().toArray(new Value[0]);
               long maxVarDate = getSampleTime(gbvals);

                if (maxVarDate != Long.MIN_VALUE) {
                    maxVarDate = getLastMilliInPeriod(schedulePeriod, maxVarDate );
                    updateMaxDate(maxVarDate);
                    break; //found a real date so it is the max date
                }
           }
    }

    /**
     * Uses the first configured field as the group-by field ID, or 0 when the variable has none.
     */
    protected int getGroupByFieldID(int[] gbFids) {
        if (gbFids.length  > 0) {
            return gbFids[0];
        } else {
            //should not happen but just in case
            return 0;
        }
    }

    /**
     * according to the primary grouping field set up the data
     */
    private void collectVarData(FlashboardVariable var, StatisticsResultInfo[] results){
        int [] gbfs = var.getFieldList();
        int numRes = results.length;
        int schedulePeriod = getScheduleType(var);
        calculateMinAndMaxDate(schedulePeriod, results);
        VariableSeriesInfo info = new VariableSeriesInfo(var.getName());
        //non grouped series
        if (gbfs.length == 0) {
            // Without grouping, every entry goes into one series for the variable, and each entry
            // widens the value range.
            for (int ii = 0; ii < numRes; ii++) {
                calculateValueRange(results[ii]);
            }
            NoGBSeriesData noGBData =
                new NoGBSeriesData(var, getVarLabel(var), results, schedulePeriod);
            // One shared maintainer ranks this variable's series together with the series of
            // earlier variables.
            if (topX != null) {
                topX.remove(noGBData);
                topX.add(noGBData);
            }

            series.add(noGBData);
            info.addSeries(noGBData);
        } else {
            // A TreeMap keyed by the group-by value's string form gives one series per distinct
            // value in sorted key order. For example, values High, Low, High give two series: High
            // with two items and Low with one.
            Map seriesMap = new TreeMap();
            var.getForm();
            for (int ii = 0; ii < numRes; ii++) {
                Value[] gbvals = (Value[]) results[ii].getGroupByValues().toArray(new Value[0]);
                Value groupByVal = getGroupByFieldValue(gbvals);
                String gbs;
                if (groupByVal != null && groupByVal.getValue() != null) {
                    gbs = groupByVal.toString();
                } else {
                    gbs = ""; //shouldn't happen
                }
                GBSeriesData seriesData = (GBSeriesData) seriesMap.get(gbs);
                if (seriesData == null) {
                    // The alias is formatted once, when the first entry for a key appears, using
                    // field index 0 of the variable.
                    String alias = getAliasForVal(var, 0, gbs);
                    seriesData = new GBSeriesData(var, alias, groupByVal, schedulePeriod);
                    seriesMap.put(gbs, seriesData);
                }
                // Items are appended in input order, so each group series keeps the order of the
                // entries it received.
                seriesData.addItem(results[ii]);

                calculateValueRange(results[ii]);
            }
            if (topX != null) {
                topX.removeAll(seriesMap.values());
                topX.addAll(seriesMap.values());
            }
            series.addAll(seriesMap.values());
            info.addCollection(seriesMap.values());
        }
        // A later variable with the same name replaces this map entry, while its series also stay
        // in the flat list.
        mVariableMap.put(var.getName(), info);
    }

    /**
     * A non-null result value must be a Double, since it is cast without a check; null results and
     * null values are skipped.
     */
    private void calculateValueRange(StatisticsResultInfo result) {
        if (result != null) {
            Value val = result.getResult();
            if (val != null) {
                Object valO = val.getValue();
                if (valO != null) {
                    Double dval = (Double) valO;
                    if (minValue.compareTo(dval) > 0) {
                        minValue = dval;
                    }
                    if (maxValue.compareTo(dval) < 0) {
                        maxValue = dval;
                    }
                }
            }
        }
    }

    private String getAliasForVal(FlashboardVariable var, int fieldIdx, String val){
        //do any formatting of labels
        Field field = var.getFieldObjectList()[fieldIdx];
        int fieldType = field.getDataType();
        try{
            // Switches on the field's data type code as labeled below; integers and any type not
            // listed keep the raw string.
            switch(fieldType){
                case 0: //null
                    val = "";
                    break;
                case 2: //integer
                    break;
                case 3: //real
                    Double dval = new Double(val);
                    val = mLocaleService.
                    formatDouble(dval, ((RealFieldLimit)field.getFieldLimit()).getPrecision());
                    break;
                case 6: //enumeration
                    Long longval = new Long(val);
                    val = mLocaleService.formatEnumeration(longval,
                                                var.getServer(), var.getForm(), var.getFormView(),
                                                field.getFieldID());
                    break;
                case 7: //date and time, in seconds
                    long gbLongtime = Long.parseLong(val);
                    // The value is in seconds, so 1500 becomes 1,500,000 ms before formatting.
                    val = mLocaleService.formatDateAndTime(gbLongtime * 1000L);
                    break;
                case 10: //decimal
                    BigDecimal decval = new BigDecimal(val);
                    val = mLocaleService.formatDecimal(decval,((DecimalFieldLimit) field.
                               getFieldLimit()).getPrecision());
                    break;
                case 12: //currency
                    CurrencyValue curr = new CurrencyValue(val);
                    val = mLocaleService.
                                formatCurrency(curr, (CurrencyFieldLimit) field.getFieldLimit());
                    break;
                case 13: //date
                    val = mLocaleService.formatDate(Integer.parseInt(val));
                    break;
                case 14: //time of day, in seconds
                    // The value is in seconds of the day, so 3600 becomes 3,600,000 ms before
                    // formatting.
                    val = mLocaleService.formatTime(Integer.parseInt(val) * 1000);
                    break;
            }
        } catch (NumberFormatException nfe) {
            mLog.log(Level.SEVERE, "Exception while formatting group by value " +
                    						(fieldIdx == 0 ? "primary" : "secondary") +
                    							" for variable " + var.getName(), nfe);
        }
        return val;
    }

    /**
     * Uses the configured legend when it is non-empty, and otherwise the variable name.
     */
    private String getVarLabel(FlashboardVariable var) {
        String retval;
        VariableParameters varp = params.getVariableParameters(var.getName());
        if (varp != null) {
            retval = varp.getVariableLegend();
            if(retval == null || retval.length() ==0){
                retval = var.getName();
            }

        } else {
            retval = var.getName();
        }

        return retval;
    }

    public int getSeriesCount(){
        return series.size();
    }

    /**
     * The name-keyed overloads use the variable's own series list; an unknown name gives 0 here.
     */
    public int getSeriesCount(String varName){
        VariableSeriesInfo info = mVariableMap.get(varName);
        if (info != null) {
            return info.getSeriesCount();
        }
        return 0;
    }

    public String getSeriesName(int seriesIndex){
        return ((SeriesData)series.get(seriesIndex)).getName();
    }

    /**
     * An unknown variable name falls back to the same index in the flat list.
     */
    public String getSeriesName(String varName, int seriesIndex) {
        VariableSeriesInfo info = mVariableMap.get(varName);
        if (info != null) {
            return info.getSeriesName(seriesIndex);
        }
        return getSeriesName(seriesIndex);
    }

    /**
     * Start and end x are the bounds of the item's period, so each bar spans its whole period: an
     * hourly item at 10:37 spans 10:00:00.000 to 10:59:59.999.
     */
    public Number getStartXValue(int seriesIndex, int item) {
        SeriesData sd = (SeriesData)series.get(seriesIndex);
        return new Long(sd.getFirstMilli(item));
    }

    public Number getEndXValue(int seriesIndex, int item) {
        SeriesData sd = (SeriesData)series.get(seriesIndex);
        return new Long(sd.getLastMilli(item));
    }

    /**
     * Y values have no width, so start, end and plain y are the same number.
     */
    public Number getStartYValue(int series, int item) {
        return getYValue(series, item);
    }

    public Number getEndYValue(int series, int item) {
        return getYValue(series, item);
    }

    /**
     * Both domain bounds are fixed by the constructor.
     */
    public Number getMinimumDomainValue() {
        return new Long(minDate);
    }

    public Number getMaximumDomainValue() {
        return new Long(maxDate);
    }

    public Range getDomainRange() {
        return dateRange;
    }

    public Range getValueRange() {
        return valueRange;
    }

    public Number getMinimumRangeValue() {
        return minValue;
    }

    public Number getMaximumRangeValue(){
        return maxValue;
    }

    public int getItemCount(int seriesIndex){
        return ((SeriesData)series.get(seriesIndex)).getItemCount();
    }

    public int getItemCount(String varName, int seriesIndex){
        VariableSeriesInfo info = mVariableMap.get(varName);
        if (info != null) {
            return info.getItemCount(seriesIndex);
        }
        return getItemCount(seriesIndex);
    }

    /**
     * The plain x value is the raw sample time, not a period bound.
     */
    public Number getXValue(int seriesIndex, int item){
        SeriesData sd = (SeriesData)series.get(seriesIndex);
        return new Long(sd.getTime(item));
    }

    public Number getXValue(String varName, int seriesIndex, int item){
        VariableSeriesInfo info = mVariableMap.get(varName);
        if (info != null) {
            return info.getXValue(seriesIndex, item);
        }
        return getXValue(seriesIndex, item);
    }

    public Number getYValue(int seriesIndex, int item){
        SeriesData sd = (SeriesData)series.get(seriesIndex);
        return sd.getValue(item);
    }

    public Number getYValue(String varName, int seriesIndex, int item){
        VariableSeriesInfo info = mVariableMap.get(varName);
        if (info != null) {
            return info.getYValue(seriesIndex, item);
        }
        return getYValue(seriesIndex, item);
    }

    /**
     * Each call first resets the shared calendar to the given time and then zeroes the fields
     * below the period unit, so no state from an earlier call carries over. For example, the
     * hourly case turns 10:37:12.500 into 10:00:00.000.
     */
    private long getFirstMilliInPeriod(int timePeriodType, long time) {
        switch (timePeriodType) {
            case 1: { //hourly
                calendar.setTime(new Date(time));
                calendar.set(Calendar.MINUTE, 0); //reset minutes to 0
                calendar.set(Calendar.SECOND, 0); //reset seconds to 0
                calendar.set(Calendar.MILLISECOND, 0); //reset millis to 0

                return calendar.getTime().getTime();
            }
            case 2: //daily
            // Weekly shares the daily branch, so it truncates to the start of the day and not of
            // the week.
            case 3: { //weekly
                calendar.setTime(new Date(time));
                calendar.set(Calendar.HOUR_OF_DAY, 0); //reset hour to 0
                calendar.set(Calendar.MINUTE, 0); //reset minutes to 0
                calendar.set(Calendar.SECOND, 0); //reset seconds to 0
                calendar.set(Calendar.MILLISECOND, 0); //reset millis to 0

                return calendar.getTime().getTime();
            }
            case 4: { //monthly
                calendar.setTime(new Date(time));
                calendar.set(Calendar.DATE, 1); //set the date to the first day
                calendar.set(Calendar.HOUR_OF_DAY, 0); //reset hour to 0
                calendar.set(Calendar.MINUTE, 0); //reset minutes to 0
                calendar.set(Calendar.SECOND, 0); //reset seconds to 0
                calendar.set(Calendar.MILLISECOND, 0); //reset millis to 0

                return calendar.getTime().getTime();
            }
            case 5: { //yearly
                calendar.setTime(new Date(time));
                calendar.set(Calendar.MONTH, Calendar.JANUARY); //set the month to the first month
                calendar.set(Calendar.DATE, 1); //set the date to the first day
                calendar.set(Calendar.HOUR_OF_DAY, 0); //reset hour to 0
                calendar.set(Calendar.MINUTE, 0); //reset minutes to 0
                calendar.set(Calendar.SECOND, 0); //reset seconds to 0
                calendar.set(Calendar.MILLISECOND, 0); //reset millis to 0

                return calendar.getTime().getTime();
            }
            // Schedule type 0 and any code not listed above get minute bounds.
            default: { //minutely
                calendar.setTime(new Date(time));
                calendar.set(Calendar.SECOND, 0); //reset seconds to 0
                calendar.set(Calendar.MILLISECOND, 0); //reset millis to 0

                return calendar.getTime().getTime();
            }
        }
    }
    /**
     * Mirrors getFirstMilliInPeriod: it fills the fields below the period unit with their largest
     * values, so the result is the last millisecond of the period.
     */
    private long getLastMilliInPeriod(int timePeriodType, long time) {

        switch (timePeriodType) {
            case 1: { //hourly
                calendar.setTime(new Date(time));
                calendar.set(Calendar.MINUTE, 59); //reset minutes to 59
                calendar.set(Calendar.SECOND, 59);
                calendar.set(Calendar.MILLISECOND, 999);

                return calendar.getTime().getTime();

            }

            case 2: //daily
            case 3: { //weekly
                calendar.setTime(new Date(time));
                calendar.set(Calendar.HOUR_OF_DAY, 23); //reset hour to 23
                calendar.set(Calendar.MINUTE, 59); //reset minutes to 59
                calendar.set(Calendar.SECOND, 59); //reset seconds to 59
                calendar.set(Calendar.MILLISECOND, 999); //reset millis to 999

                return calendar.getTime().getTime();
            }
            case 4: { //monthly
                calendar.setTime(new Date(time));

                // getActualMaximum reads the length of this particular month, so a 30-day month
                // ends on day 30 and a 31-day month on day 31.
                int maxDay = calendar.getActualMaximum(Calendar.DATE);
                calendar.set(Calendar.DATE, maxDay); //set the date to the last day
                calendar.set(Calendar.HOUR_OF_DAY, 23); //reset hour to 23
                calendar.set(Calendar.MINUTE, 59); //reset minutes to 59
                calendar.set(Calendar.SECOND, 59); //reset seconds to 59
                calendar.set(Calendar.MILLISECOND, 999); //reset millis to 999

                return calendar.getTime().getTime();
            }
            case 5: { //yearly
                calendar.setTime(new Date(time));

                // The month is set before the day maximum is read, so the day count belongs to the
                // last month and not to the sample's month.
                int tmp = calendar.getActualMaximum(Calendar.MONTH);
                calendar.set(Calendar.MONTH, tmp);
                tmp = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                calendar.set(Calendar.DAY_OF_MONTH, tmp); //set the date to the last day
                calendar.set(Calendar.HOUR_OF_DAY, 23); //reset hour to 23
                calendar.set(Calendar.MINUTE, 59); //reset minutes to 59
                calendar.set(Calendar.SECOND, 59); //reset seconds to 59
                calendar.set(Calendar.MILLISECOND, 999); //reset millis to 999

                return calendar.getTime().getTime();
             }
             default: { //minutely
                calendar.setTime(new Date(time));
                calendar.set(Calendar.SECOND, 59); //reset seconds to 59
                calendar.set(Calendar.MILLISECOND, 999); //reset millis to 999

                return calendar.getTime().getTime();
             }
         }
    }

    /**
     * Base of the three series kinds; it holds the name, the period type used for x bounds, and
     * the variable and group-by value stamped on every item it creates.
     */
    private abstract class SeriesData implements TopXValMaintainer.Val{
        private String name;
        private int timePeriodType;
        private FlashboardVariable var;
        private Value gbVal;

        SeriesData(FlashboardVariable var, String name, Value gbVal, int timePeriodType) {
            assert(var != null && name != null);
            this.name = name;
            this.var = var;
            this.gbVal = gbVal;
            this.timePeriodType = timePeriodType;
        }

        /**
         * Used only by the other series, which has no single variable or group-by value.
         */
        SeriesData(String name, int timePeriodType) {
            this.name = name;
            var = null;
            gbVal = null;
            this.timePeriodType = timePeriodType;
        }
        String getName() {
            return name;
        }

        /**
         * Period bounds are computed on each call from the item's sample time through the shared
         * calendar.
         */
        final long getFirstMilli(int item) {
            long time = getTime(item);
            return getFirstMilliInPeriod(timePeriodType, time);
        }

        final long getLastMilli(int item) {
            long time = getTime(item);
            return getLastMilliInPeriod(timePeriodType, time);
        }

        /**
         * Each item records the series name as its alias, along with the series' group-by value.
         */
        protected ValueInfo createVal(StatisticsResultInfo sri) {
            return new ValueInfo(var, sri, name, gbVal);
        }

        abstract long getTime(int item);
        abstract Number getValue(int item);
        abstract int getItemCount();
    }

    /**
     * Holds every entry of one ungrouped variable in input order, plus the sum of their values.
     */
    private class NoGBSeriesData extends SeriesData {
        private double mTotalVal;
        private StatisticsResultInfo[] data;
        private StatisticValueInfo[] values;

        private NoGBSeriesData(FlashboardVariable var, String name,
                                    StatisticsResultInfo[] data, int schedulePeriod) {
            super(var, name, null, schedulePeriod);
            this.data = data;
            values = new StatisticValueInfo[data.length];
            int numvals = data.length;
            mTotalVal = 0;
            if(data != null) {
            	// Values are built eagerly, so mTotalVal already includes every entry before any
            	// ranking.
            	for (int i = 0; i < numvals; i++) {
                	if (values[i] == null) {
                    	values[i] = createVal(data[i]);
                	}
                	mTotalVal += values[i].doubleValue();
            	}
            }
        }

        /**
         * An out-of-range index gives 0 here and null from getValue instead of throwing.
         */
        long getTime(int item) {
            if (item >= values.length) {
                return 0;
            }
            return ((ValueInfo)(getValue(item))).getTime();
        }

        Number getValue(int item) {
            if (item >= values.length) {
                return null;
            }
            // Lazy fallback; the constructor already fills every slot.
            if (values[item] == null) {
                //create value to keep in time sync with value
                values[item] = createVal(data[item]);
            }
            return values[item];
        }

        int getItemCount() {
            return data.length;
        }

        /**
         * Returns the total of the item values, summed as the items were created.
         */
        public double getVal() {
            return mTotalVal;
        }
    }

    /**
     * One series per distinct group-by value; its items and running total grow through addItem.
     */
    private class GBSeriesData extends SeriesData {

        private double mTotalVal ;
        private List data = new ArrayList();

        private GBSeriesData(FlashboardVariable var, String name, Value gbVal, int schedulePeriod) {
            super(var, name, gbVal, schedulePeriod);
            mTotalVal = 0;
        }

        /**
         * Each added entry is wrapped as a ValueInfo, and its value is added to the total.
         */
        void addItem(StatisticsResultInfo val) {
            ValueInfo vf = createVal(val);
            data.add(vf);
           mTotalVal += vf.doubleValue();
        }

        long getTime(int index) {
            if (index >= data.size()) {
                return 0;
            }
            return ((ValueInfo)data.get(index)).getTime();
        }

        Number getValue(int index) {
            if (index >= data.size()) {
                return null;
            }
            return (Number) data.get(index);
        }

        int getItemCount() {
            return data.size();
        }
        public double getVal() {
            return mTotalVal;
         }
    }

    /**
     * Collects the items of series outside the top X, merging items that share a sample time into
     * one item.
     */
    private class OtherSeriesData extends SeriesData {
        private double mTotalVal ;
         /**
          * Keys are the sample time as a string, so items from different series with the same time
          * share one entry.
          */
         private SortedMap mAllVals = new TreeMap();
        private List data = new ArrayList();
        /**
         * These track the smallest and largest single item values folded in, not the merged sums.
         */
        double mMin = Double.MAX_VALUE;
        double mMax = Double.MIN_VALUE;
        private StatisticValueInfo mNoVal;

        private OtherSeriesData(String name, int schedulePeriod) {
            super(name, schedulePeriod);
            mTotalVal = 0;
            mNoVal = getNoVal();
        }

        protected StatisticValueInfo getNoVal() {
            return StatisticValueInfo.NO_VALUE;
        }

		/**
		 * Example: a first series with 5 at time t stores a clone of that item; a second series
		 * with 3 at t calls addDoubleValue(3) on that clone, and mTotalVal grows by 5 and then by
		 * 3.
		 */
		void addFrom(SeriesData sd) {
            for (int i = 0; i < sd.getItemCount(); i++) {
                long time = sd.getTime(i);
                String key = "" + time;

                // The first value seen for a time is stored as a copy and later series add into
                // that copy, so the values of the series folded in stay as they are.
                Number num = (Number) mAllVals.get(key);
                double dbVal = sd.getValue(i).doubleValue();
                if (num != null) {

                    ValueInfo vf = (ValueInfo) num;
                    vf.addDoubleValue(dbVal);
                } else {

                    mAllVals.put(key, ((ValueInfo) sd.getValue(i)).clone());
                }
                mTotalVal += dbVal;

                if (dbVal < mMin) {
                    mMin = dbVal;
                }
                if (dbVal > mMax) {
                    mMax = dbVal;
                }
            }
            // data is rebuilt from the map after each call, so it holds one item per distinct
            // time, in the map's key order.
            data.clear();
            data.addAll(mAllVals.values());
        }

        long getTime(int index) {
            if (index >= data.size()) {
                return 0;
            }
            return ((ValueInfo)data.get(index)).getTime();
        }

        Number getValue(int index) {
            if (index >= data.size()) {
                return null;
            }

            return (Number) data.get(index);
        }

        int getItemCount() {
            return data.size();
        }

        public double getVal() {
           return mTotalVal;
        }

        public double getMinVal() {
            return mMin;
        }

        public double getMaxVal() {
            return mMax;
        }
    }

    /**
     * Returns the fixed sample time field ID whatever fields are passed; subclasses can override
     * it.
     */
    protected int getTimeFieldID(int[] gbFields) {
        return SAMPLE_TIME_FIELDID;
    }

    /**
     * sub class that adds sample time and group by info to statistic value
     */
    private class ValueInfo extends StatisticValueInfo implements Cloneable {

        /**
         * The sample time is read from the entry's own group-by values in the constructor, so the
         * item's x position is fixed when it is created.
         */
        private long mSampleTime;
        private Value mGBValue;

        ValueInfo(FlashboardVariable  var, StatisticsResultInfo sri,
                            String gbAlias, Value gbValue) {
            // The time field ID and group-by field ID come from the outer adapter's overridable
            // hooks.
            super(var, HistoryResultSetAdapter.this.getTimeFieldID(var.getFieldList()),
                    HistoryResultSetAdapter.this.getGroupByFieldID(var.getFieldList()), sri);

            mSampleTime = HistoryResultSetAdapter.this.getSampleTime(
                         (Value[])sri.getGroupByValues().toArray(new Value[0]));
            mGBValue = gbValue;
        }

        public long getTime() {
            return mSampleTime;
        }
         public Value getLegendValue() {
            return mGBValue;
        }

        /**
         * The checked CloneNotSupportedException is wrapped in an IllegalStateException, so
         * callers need no try block.
         */
        @Override
        protected ValueInfo clone() {
            try {
                return (ValueInfo) super.clone();
            } catch (CloneNotSupportedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Per-variable view over that variable's series, with indexes local to the variable; for
     * example, a second variable's first series is index 0 here even if it sits at index 3 in the
     * flat list.
     */
    private class VariableSeriesInfo {

        private String mName;
        private List mSeries = new ArrayList();

        public VariableSeriesInfo(String name) {
            mName = name;
        }

        public void addSeries(SeriesData series) {
            //ok to trust this is not duplicated
            mSeries.add(series);
        }
        public void addCollection(Collection c) {
            //ok to trust this is not duplicated
            mSeries.addAll(c);
        }

        public int getSeriesCount() {
            return mSeries.size();
        }

        /**
         * As with the flat accessors, x is the raw sample time and y is the item value.
         */
        public Number getXValue(int seriesIndex, int item) {
            SeriesData sd = (SeriesData) mSeries.get(seriesIndex);
            return new Long(sd.getTime(item));
        }

        public Number getYValue(int seriesIndex, int item) {
            SeriesData sd = (SeriesData) mSeries.get(seriesIndex);
            return sd.getValue(item);
        }

        public String getSeriesName(int seriesIndex) {
            return ((SeriesData) mSeries.get(seriesIndex)).getName();
        }

        public int getItemCount(int seriesIndex) {
            return ((SeriesData) mSeries.get(seriesIndex)).getItemCount();
        }
    }
}
