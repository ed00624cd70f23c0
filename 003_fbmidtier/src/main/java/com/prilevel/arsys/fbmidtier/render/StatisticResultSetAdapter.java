/*
 * Turns statistic query results into a JFreeChart keyed two-dimensional dataset, in which rows are
 * series and columns are group values, and reports the value range for the axis. The constructor
 * does all the building. It may filter, sort, normalize and trim each visible variable's entries,
 * and then collectVarData turns them into RowData rows and string columns. Columns live in colKeys
 * and colIndexes and are shared by every variable. Rows live in rowKeys and rowIndexes, and
 * mVariableMap keeps each variable's own rows, columns and enum values. When a top-N limit is set,
 * rows left out can be merged into one "other" row.
 */
package com.prilevel.arsys.fbmidtier.render;

import com.zaldetra.arsys.api.DataType;
import com.zaldetra.arsys.api.DateInfo;
import com.zaldetra.arsys.api.Field;
import com.zaldetra.arsys.api.StatisticsResultInfo;
import com.zaldetra.arsys.api.Time;
import com.zaldetra.arsys.api.Timestamp;
import com.zaldetra.arsys.api.Value;
import com.prilevel.arsys.fbmidtier.dataserver.ResultSet;
import com.prilevel.arsys.fbmidtier.dataserver.StatisticResultSet;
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;

import org.jfree.data.AbstractDataset;
import org.jfree.data.KeyedValues2DDataset;
import org.jfree.data.Range;
import org.jfree.data.RangeInfo;

public class StatisticResultSetAdapter extends AbstractDataset
                                       implements KeyedValues2DDataset, RangeInfo
{
   private static Log mLog = Log.get (4);

   /**
    * Zero-length array handed to toArray so that the filtered list comes back typed as
    * StatisticsResultInfo[].
    */
   private static final StatisticsResultInfo[] STAT_ARRAY =
         new StatisticsResultInfo[0];

   /**
    * Rows in chart order. Each is a RowData, and its position here is the JFreeChart row index.
    */
   private List                  rowKeys    = new ArrayList ();
   /**
    * Maps a row key string to its position in rowKeys. Because RowData.equals and hashCode follow
    * the key string, a RowData also finds its entry. When two rows share a key, the later put
    * wins.
    */
   private Map                   rowIndexes = new HashMap ();
   /**
    * Column keys are alias strings shared by every variable, so a primary group value seen by two
    * variables lands in one column. The empty string is the column for single and zero group-by
    * variables and for null primary values.
    */
   private List                  colKeys    = new ArrayList ();
   private Map                   colIndexes = new HashMap ();
   /**
    * Holds, per variable name, the rows, column keys and enum values that variable added. A later
    * variable with the same name replaces the entry.
    */
   private Map<String, VariableInfo> mVariableMap = new HashMap ();
   private ARLocaleServiceEX     mLocaleService;
   private FlashletParameters    params;
   /**
    * Sentinels. Any row passed to calculateValueRange may replace them, and the constructor turns
    * any untouched one into 0.0.
    */
   private double                minValue = Double.MAX_VALUE;
   private double                maxValue = Double.MIN_VALUE;
   private Range                 valueRange;
   /**
    * Null unless params.getTopGBNum() is above zero. When it is set, rows are registered with it
    * as they are built, and only the rows it contains survive the constructor.
    */
   private TopXValMaintainer     topX;
   /**
    * Per thread and false by default. When true, DoubleGBRowData.getColValAt ignores the requested
    * column.
    */
   private static final ThreadLocal<Boolean> gettingLegendPaint = ThreadLocal.withInitial(() -> false);

   /**
    * Position of the group-by value that filterResults reads as the sample time.
    */
   private static final int SAMPLE_TIME_INDEX  = 0;

   /**
    * Compared with var.getSortOrder().
    */
   private static final int SORT_DESCENDING   = 1;
   private static final int SORT_ASCENDING    = 0;

   /**
    * Compared with var.getSortType(). SORT_ORDER_NONE is also the fallback written back by
    * setDynamicSortParameters.
    */
   private static final int SORT_ORDER_NONE      = 0;
   private static final int SORT_ORDER_VALUE     = 1;
   private static final int SORT_ORDER_ATTRIBUTE = 2;
   private static final int SORT_ORDER_LABEL     = 3;

   /**
    * Builds the whole dataset. A null results gives an empty dataset with range 0 to 0, and null
    * entries inside it are skipped. Each non-null entry is cast to StatisticResultSet, so any
    * other ResultSet type fails with ClassCastException. GoatException comes from filterResults.
    */
   public StatisticResultSetAdapter (FBRequestContext frc,
                                     FlashletParameters params,
                                     ResultSet [] results)
      throws GoatException
   {
    
      this.params = params;

      // A top-N limit of zero or less leaves topX null and keeps every row.
      int topx = params.getTopGBNum ();
      if ( topx > 0 )
      {
         topX = new TopXValMaintainer (topx,
                                       params.isTopGBSortAscending ());
      }      

      mLocaleService = (ARLocaleServiceEX) frc.getPluginContext()
       .getLocaleService();
       // Decided on the unfiltered results, before filterResults replaces them.
       boolean isValidTimeChart = results != null && isValidTimeBasedChart (results);
      if ( results != null )
      {        
        // Filtering runs for a time-based chart even without a data filter, because filterResults
        // is also where entries outside the timeframe are dropped.
        if ( isValidTimeChart
           || ( params.getDataFilter () != null && params.getDataFilter ().length () > 0 ))
         {
            // The returned array keeps the same length, with null in place of invisible variables.
            results = filterResults (frc, results);
         }          
          int numVars = results.length;
           boolean prefixSeriesNames = params.isPrefixseriesnames ();
           FlashboardVariable var = null;
           for (int ii = 0; ii < numVars; ii++)
           {              
              if ( results[ii] != null)
              {
               var = results[ii].getVariable();
            
              StatisticResultSet srs = ((StatisticResultSet) results[ii]);              
            
              // Variables hidden by params are left out of the dataset entirely.
              if ( srs != null && params.isVariableVisible (var.getName ()) )
              {                   
                 StatisticsResultInfo [] sriArray =
                          (StatisticsResultInfo []) srs.getEntries ();
                  // sort parameters may be overridden by the request URL
                  setDynamicSortParameters(frc,var);
                  // A sort type of 0 keeps the order the entries came in. Any type other than 1, 2
                  // or 3 also leaves it unchanged.
                  int sortType = var.getSortType();
                  if(sortType != 0 && sriArray != null) {
                        if (sortType == SORT_ORDER_VALUE) {
                            sriArray = sortEntriesByValue (sriArray, var);
                   } else if (sortType == SORT_ORDER_ATTRIBUTE) {
                              sriArray = sortEntriesByAttribute (sriArray, var);
                   } else if (sortType == SORT_ORDER_LABEL) {
                              sriArray = sortEntriesByLabel (sriArray,var);
                   }
                }
                                                      
          
                Field [] groups = var.getFieldObjectList ();
                 // A single group-by variable with forced double group-by is converted here, so
                 // that collectVarData sends it down the double group-by path.
                 if ( groups.length == 1 && params.isForceDoubleGroupBy () )
                       sriArray = StatisticalAnalysisHelper.convertToDoubleGroupBy (sriArray);
                 // Runs after sorting and conversion, on their output.
                 if (params.getXaxisDisplaysTime () && sriArray != null)
                 {
                   sriArray = StatisticalAnalysisHelper.
                                   nromalizeResultsBasedOnTimeView (sriArray,
                                                                    var.getOperation (),
                                                                    params.getTimeView (),
                                                                    params.getVariableDataType ());
                 }
            
                 String topactiveelements = null;
                 int countentries = 0;
                 // The topactiveentries URL parameter keeps only the first N primary groups of the
                 // already sorted entries. A value that is not an integer makes Integer.parseInt
                 // throw NumberFormatException.
                 topactiveelements = frc.getURLParameters().getProperty("topactiveentries");
                 if(topactiveelements != null) {
                 countentries = Integer.parseInt(topactiveelements);
                 sriArray = getTopActiveEntries(sriArray,countentries);
                 }
                 // Adds this variable's rows and columns to the shared lists and records them in
                 // mVariableMap.
                 collectVarData (var, sriArray, prefixSeriesNames, params.isForceDoubleGroupBy ());                 
              }
           }
        }
             
         // Second pass for the top-N limit. The range is recomputed from scratch, so it covers
         // only the kept rows and the other row.
         if ( topX != null )
         {
            minValue = Double.MAX_VALUE;
            maxValue = Double.MIN_VALUE;

            OtherRowData other = null;
            if ( params.isTopGBShowOther() )
            {
               // Collects the cells of every row the limit drops, under the configured alias.
               other = new OtherRowData (params.getTopGBOtherAlias());
            }

            List newRowKeys = new ArrayList ();
            Iterator it = rowKeys.iterator();
            int rowCount = 0;
            // Kept rows get new consecutive positions in their original order.
            while (it.hasNext())
            {
               RowData rd = (RowData) it.next();

               if ( topX.contains (rd) )
               {
                  calculateValueRange(rd);

                  rowIndexes.put (rd.toString (), new Integer (rowCount++));
                  newRowKeys.add(rd);
               }
               else if ( other != null )
               {
                  // addTo merges this row's cells into the other row, column by column.
                  rd.addTo (other);
               }
            }

            if ( other != null )
            {
               // OtherRowData.addColVal records min and max when it first creates a cell, before
               // the value is added to it. Copying the finished cells into a plain DoubleGBRowData
               // runs addColVal on them again. The copy's min and max, which calculateValueRange
               // reads next, then come from the merged cells.
               DoubleGBRowData correctOther =
                  new DoubleGBRowData (other.getKey ());
               other.addTo (correctOther);

               calculateValueRange (correctOther);
               newRowKeys.add (correctOther);

               // The other row always comes last.
               rowIndexes.put (correctOther.toString(), new Integer (rowCount++));
            }
            rowKeys = newRowKeys;
         }         
      }

      // No row changed the sentinels, so the range falls back to zero.
      if ( minValue == Double.MAX_VALUE )
      {
         minValue = 0.0;
      }
      if ( maxValue == Double.MIN_VALUE )
      {
         maxValue = 0.0;
      }

      // valueRange is assigned only here.
      valueRange = new Range (minValue, maxValue); 
   }
    /**
     * Builds a parallel array in which each visible, non-null variable gets a new
     * StatisticResultSet. It holds only the entries FilterData yields. When the x axis shows time
     * and the timeframe is not all dates, it holds only those whose sample time falls in the
     * timeframe. Hidden or null variables become null. A QueryParserException from FilterData is
     * logged and rethrown as a GoatException.
     */
    private ResultSet [] filterResults (FBRequestContext frc,
                                       ResultSet [] results)
   throws GoatException
   {      
      try
      {
         int numVars = results.length;
         ResultSet [] retval = new ResultSet [ numVars ];
         String dataFilter = params.getDataFilter ();
         Timeframe tf = params.getTimeframe ();
         // Short-circuits, so tf is only used when the x axis shows time, and then
         // params.getTimeframe() must not be null.
         boolean checkTF =
            params.getXaxisDisplaysTime() && !tf.isAllDates();

         // One list is reused for every variable and cleared after each one, so entries do not
         // carry over to the next variable.
         List filteredResults = new ArrayList();
        
         for (int ii = 0; ii < numVars; ii++)
         {
              if (results[ii] != null)
              {               
                  FlashboardVariable var = results[ii].getVariable();
              
                  if (params.isVariableVisible(var.getName()))
                  {
                     // The last argument is true only when double group-by is forced on a time x
                     // axis.
                     FilterData fd = new FilterData (params,
                                                     results[ii],
                                                     dataFilter,
                                                     frc,
                                                     params.isForceDoubleGroupBy() && params.getXaxisDisplaysTime ());
                     while( fd.hasNext())
                     {
                        fd.next();
                        if ( checkTF )
                        {
                           StatisticsResultInfo sri =
                              (StatisticsResultInfo) fd.getEntry();
                           assert (sri != null);
                           Value[] vals = (Value[]) sri.getGroupByValues()
                                                    .toArray( new Value[0] );
                           // An entry whose first group value has no readable time gets
                           // Long.MIN_VALUE here, and the timeframe decides whether that date is
                           // kept.
                           Date dt = new Date(getSampleTime(vals));
                           if ( tf.withinTimeframe( dt ) )
                           {
                              filteredResults.add (sri);                        
                           }
                        }
                        else
                        {                     
                           filteredResults.add (fd.getEntry());
                        }
                     }
                     StatisticsResultInfo[] sria =
                        (StatisticsResultInfo[]) filteredResults.toArray (STAT_ARRAY);
                     retval[ii] = new StatisticResultSet (sria, var);
                     filteredResults.clear ();
                  }
                  else
                  {
                     retval[ii] = null;
                  }
              }
              else
              {
                 retval[ii] = null;
              }
         }
         
         return retval;
      }
      catch (QueryParserException qpe)
      {
         mLog.log (Level.SEVERE,
                   "Error creating FilterData",
                   qpe);
         throw new GoatException (3600);
      }
    }
    /**
     * Reads vals[0] as a time. Null, or a helper result of -1, gives Long.MIN_VALUE, so -1 itself
     * is never returned. vals must have at least one element.
     */
    protected long getSampleTime (Value [] vals)
   {
      long timeInMillis = Long.MIN_VALUE;
      Object obj;
      if ( vals[SAMPLE_TIME_INDEX] != null )
      {
         obj = vals[SAMPLE_TIME_INDEX];
         if ( obj != null )
         {
            timeInMillis =
               StatisticalAnalysisHelper.getTimestampInMillis ( (Value)obj );
            if ( timeInMillis == -1L )
            {
               timeInMillis = Long.MIN_VALUE;
            }
         }
      }
      return timeInMillis;
   }
   private boolean isValidTimeBasedChart(ResultSet[] results)
   { 
      // Returns false when the x axis is not time or no variable has a group-by field. Null
      // elements of results are skipped.
      if ( params.getXaxisDisplaysTime () )
      {
      int numVars = results.length;
           for (int ii = 0; ii < numVars; ii++) {
                  if ( results[ii] == null )
                     continue;
                  FlashboardVariable var = results[ii].getVariable();
          
                  Field[] groups = var.getFieldObjectList();
                  if(groups.length >= 1) {             
                     // the first group by field of the first variable that has one decides
                     Field f = groups[0];
                     int dtype = f.getDataType(); 
                     // Only TIME, DATE and TIME_OF_DAY count. Any other type gives false without
                     // looking at later variables.
                     boolean resVal = ( dtype == DataType.TIME.toInt()
                                         || dtype == DataType.DATE.toInt()
                                         || dtype == DataType.TIME_OF_DAY.toInt() );
                     return resVal;
                  }
           }
      }
       
      return false;
    }    

    /**
     * Chooses the path by group-by count. No group field gives one row for the whole variable in
     * the "" column. One group field gives a row per entry. Two or more, or one with forced double
     * group-by, gives rows per secondary value and columns per primary value. The VariableInfo
     * filled on the way is stored under the variable name.
     */
    private void collectVarData (FlashboardVariable var,
                                StatisticsResultInfo [] vals,
                                boolean prefixSeriesNames,
                                boolean forceDoubleGroupBy)
   {      
      Field [] groups = var.getFieldObjectList ();
      
      VariableInfo info = new VariableInfo(var.getName(), getVarLabel(var));
      if ( groups.length <= 1
           &&
           (groups.length != 1 || !forceDoubleGroupBy) )
      {
         if ( groups.length == 1 )
         {
            collectSingleGBVarData (var, vals, info, prefixSeriesNames);
         }
           else
           {
              // The "" column is created once and shared by every variable that uses it.
              int colStart = colKeys.size ();
              Integer colIdx = (Integer) colIndexes.get ("");
              if ( colIdx == null )
              {
                 colIndexes.put ("", colIdx = new Integer (colStart));
                 colKeys.add ("");
              }
              info.addCol("");                        
             String rowAlias = getVarLabel (var);
             // Only the first entry feeds the row. An empty vals gives a null entry.
             StatisticValueInfo svi = new StatisticValueInfo (var, 0, 0, vals.length > 0 ? vals[0]: null, rowAlias, null, null, null);            
              RowData curData = new SingleGBRowData (rowAlias, colIdx, svi);
              if ( topX != null )
              {
                 topX.add (curData);
              }
              // The row key is the variable label, so a later row with the same label takes over
              // this index in rowIndexes.
              rowIndexes.put (curData.toString (),
                                  new Integer (rowKeys.size ()));
              rowKeys.add (curData);
              info.addRow (curData);
              calculateValueRange(curData);
           }
      }
      else
      {
         collectDoubleGBVarData (var, vals, info, prefixSeriesNames,
                                 forceDoubleGroupBy);
      }
      mVariableMap.put(var.getName(), info);
   }

    /**
     * Widens the dataset range to include this row. Example: a range of 2 to 5 and a row with min
     * 1 and max 3 give 1 to 5.
     */
    private void calculateValueRange (RowData rd)
   {
      assert (rd != null);
      double minNum = rd.getMinVal ();
      double maxNum = rd.getMaxVal ();

      if ( minValue > minNum )
      {
         minValue = minNum;
      }
      if ( maxValue < maxNum )
      {
         maxValue = maxNum;
      }
   }
    /**
     * Records a group value's string form in the variable's enum lists. TIME, DATE and TIME_OF_DAY
     * use the number their wrapper holds, any other type uses its toString, and a null Value gives
     * the marker "$NULL$". Secondary values go to a sorted map and primary ones to a list in
     * first-seen order. Both ignore duplicates.
     */
    private void addValueMap(Value val, VariableInfo info, boolean secondary) {
    String value = null;
    
    if (val != null) {
            DataType dtype = val.getDataType();
            if (DataType.TIME.equals(dtype))
            value = ""+((Timestamp)val.getValue()).getValue();
            else if (DataType.DATE.equals(dtype))
            {
                DateInfo dtInfo = (DateInfo)val.getValue();
            value = "" + dtInfo.getValue();
            }
            else if (DataType.TIME_OF_DAY.equals(dtype))
            value = "" + ((Time) val.getValue()).getValue();
            else 
            value = val.getValue().toString();
    }
    else
    { 
        value = "$NULL$";
    }
    if (value != null) {
            if ( secondary ) {
                 info.addVarSecEnumValue(value);
            }
            else {          
                 info.addVarEnumValue(value);
            }
    }
   }        
   /**
    * Walks entries whose first group value picks the column and whose second picks the row.
    * Columns are shared with other variables through colIndexes. Rows are private to this call and
    * kept in a TreeMap keyed by the raw secondary value string, so they are added in ascending
    * string order of that value, not of their alias. Rows are put into rowKeys only after the
    * loop, with the row matching the attribute sort going first.
    */
   private void collectDoubleGBVarData (FlashboardVariable var,
                                        StatisticsResultInfo [] vals, 
                                        VariableInfo info,
                                        boolean prefixSeriesNames,
                                        boolean forceDoubleGroupBy)
   {
      int valsCount = vals.length;
      Value rowDataValue = new Value(); 
      String varPrefix = null;
      int [] gbIDs = var.getFieldList ();
      assert (gbIDs.length > 1);
      
      Map rowKeyMap = new TreeMap ();
      // New columns are numbered after every column added by earlier variables.
      int colCount = colKeys.size ();
      String prevColVal = null;
      String rowAlias = "";
      String colAlias = "";
      String rowAliasNoPrefix = "";
      Integer colIndex = null;

      for ( int ii = 0; ii < valsCount; ii++ )
      {
         Value [] gbvals =
               (Value []) vals[ii].getGroupByValues ().toArray (new Value[0]);
         
         if ( gbvals[0] != null && gbvals[0].getValue () != null)
         {
            addValueMap(gbvals[0], info, false);
            String val = gbvals[0].toString();
            // prevColVal skips the lookup while consecutive entries share a primary value, so
            // info.addCol runs once per run of equal values. Example: primary values A, A, B, A
            // add columns A, B, A to the variable but only A and B to colKeys.
            if ( val.equals (prevColVal) == false )
            {
               // The alias, not the raw value, is the shared column key, so two values that format
               // alike share a column.
               colAlias = getAliasForVal (var, gbIDs[0], gbvals[0]);
               colIndex = (Integer) colIndexes.get (colAlias);
               if ( colIndex == null )
               {
                  colIndex = new Integer (colCount);
                  colIndexes.put (colAlias, colIndex);
                  colKeys.add (colAlias);
                  ++colCount;
               }
                  info.addCol(colAlias);                        
               prevColVal = val ;
               }
         }
         else
         {
            // A null primary value goes to the "" column.
            addValueMap(null, info, false);
            colAlias ="";
            if ( "".equals (prevColVal) == false )
            {
               colIndex = (Integer) colIndexes.get (colAlias);
               if ( colIndex == null )
               {
                  colIndex = new Integer (colCount);
                  colIndexes.put (colAlias, colIndex);
                  colKeys.add (colAlias);
                  ++colCount;
               }
             info.addCol(colAlias);            
               prevColVal =  "";
            }            
         }        
         DoubleGBRowData curData;
         
         if ( gbvals[1] != null && gbvals[1].getValue () != null)
         {
            String val = gbvals[1].toString();          
            addValueMap(gbvals[1], info, true);            
            // Rows are found by raw value string. The alias is worked out only when the row is
            // new.
            if ( (curData =(DoubleGBRowData) rowKeyMap.get (val) ) == null )
            {
               if (forceDoubleGroupBy && (var.getFieldObjectList().length ==1))
              {
                  rowAlias = " _Dummy_ ";
              }
              else
              {
                  rowAlias = getAliasForVal(var, gbIDs[1], gbvals[1]);
                  
              }
              // Remembers the value of the row whose alias, taken before any prefix, equals the
              // sort attribute. If several match, the last one wins.
              if((var.getSortAttribute() !=null) && 
                      (var.getSortType() == SORT_ORDER_ATTRIBUTE) &&
                       var.getSortAttribute().equals(rowAlias))
              {
                 rowDataValue =new Value(gbvals[1].toString());                 
              }
              
               // Alias before any prefix, later passed to StatisticValueInfo.
               rowAliasNoPrefix = rowAlias;
               if ( varPrefix == null )
               {                
                  varPrefix = getVarLabel (var);
               }
               // rowIndexes holds only rows from earlier variables at this point, since this
               // variable's rows are added after the loop. Example: with label Open and alias
               // High, prefixing gives Open:High. A clash with an earlier row adds the label once
               // more, giving Open:High without prefixing or Open:Open:High with it.
               if ( prefixSeriesNames )
               {
                  rowAlias = varPrefix + ':' + rowAlias;
               }
               if ( rowIndexes.containsKey (rowAlias) )
               {
                  rowAlias = varPrefix + ':' + rowAlias;
               }
              
              // Forced double group-by overrides any prefix, so every row of such a variable has
              // the key " _Dummy_ ".
              if (forceDoubleGroupBy && (var.getFieldObjectList().length ==1))
              {
                  rowAlias = " _Dummy_ ";
              }
              
              curData = new DoubleGBRowData (rowAlias);
               rowKeyMap.put (val, curData);
            }
            else
            {
               // An existing row reports its own key, so the cell built below carries it.
               rowAlias = curData.toString();
            }
         }
         else
         {
          // A null secondary value puts the entry on a row keyed by the variable label, both in
          // the TreeMap and in the dataset.
          addValueMap(null, info, true);            
            if ( varPrefix == null )
            {
               varPrefix = getVarLabel (var);
            }
            curData =
               (DoubleGBRowData) rowKeyMap.get ( varPrefix );
            if ( curData == null )
            {
               rowAliasNoPrefix = null;
               rowAlias = varPrefix;
               curData = new DoubleGBRowData (rowAlias); 
               rowKeyMap.put (rowAlias, curData);
            }
            else
            {
               rowAlias = curData.toString();
            }
         }
         
         /* this condition will be true only if
          * forced double groupby is true and
          * if only one group by is available
          */
         StatisticValueInfo svi;
         if (forceDoubleGroupBy && (var.getFieldObjectList().length ==1))
         {
            svi = new StatisticValueInfo (var, gbIDs[0],0, vals[ii],
                                          colAlias, colAlias,
                                          rowAlias, rowAliasNoPrefix);
         }
         else {            
             svi = new StatisticValueInfo (var, gbIDs[0], gbIDs[1], vals[ii],
                                          colAlias, colAlias,
                                          rowAlias, rowAliasNoPrefix);
         } 

         // The row is taken out of topX before its cell changes and added back afterwards, so topX
         // is handed the row with the new cell.
         if( topX != null ) {
            // topX is null when the results are not limited
            topX.remove( curData );
                        if ( colIndex != null )
                        {
               curData.addColVal( colIndex, svi );               
            }               
            topX.add( curData );
         }
         else if ( colIndex != null )
         {
            curData.addColVal( colIndex, svi );
         }
      }  
          
      Iterator it = rowKeyMap.values().iterator();
     
        // The row recorded for the attribute sort is added first, which gives it the lowest index
        // among this variable's rows. The loop below then skips it.
        if(((var.getSortAttribute() != null) && (var.getSortType() == SORT_ORDER_ATTRIBUTE) && (rowDataValue != null) 
                && (rowDataValue.getValue() != null))){
             RowData curdata = (RowData)rowKeyMap.get(rowDataValue.getValue().toString());
             if(curdata != null){
                 assignRowData(curdata, info);
             }
        } 
     while( it.hasNext() ) {
            RowData rd = (RowData) it.next ();
            
            // A row is skipped only when a row with the same key is already in rowKeys and in this
            // variable's own rows. A key that only another variable used is added again, and
            // rowIndexes then points at the new row.
            if( rowIndexes.containsKey (rd.toString ()) 
                    && rowKeys.contains( rd ))                                
            {
                if(info.getRowKeys().contains(rd))
                {
                     // the row label is present. so ignore
                  
                }
                else
                    { 
                        assignRowData(rd, info);
                    }                
                
            }
            else {
                assignRowData(rd, info);
            }
        }
   }
    /**
     * Makes one SingleGBRowData per entry, all in the "" column and in entry order, so the earlier
     * sort decides row order. The row key is the formatted group value, or the variable label for
     * a null value. Each row is registered with topX, indexed, added to the variable's rows and
     * folded into the range.
     */
    private void collectSingleGBVarData
      (FlashboardVariable var, StatisticsResultInfo [] vals, VariableInfo info, 
       boolean prefixSeriesNames)
   {
      assert (var != null && vals != null);

      int valsCount = vals.length;

      int [] gbFIDs = var.getFieldList ();
      assert (gbFIDs.length > 0);
      
      // Positions continue from the rows added by earlier variables.
      int rowCount = rowKeys.size ();
      String varPrefix = null;
      Integer colIndex = (Integer) colIndexes.get ("");
      if ( colIndex == null )
      {
         colIndex = new Integer (colKeys.size ());
         colIndexes.put ("", colIndex);
         colKeys.add ("");
      }
       info.addCol("");        
      // Loop thru the values for the var and collect row data
      for ( int ii = 0; ii < valsCount; ii++ )
      {
         Value [] gbvals =
            (Value []) vals[ii].getGroupByValues ().toArray (new Value[0]);
         
         String rowAlias;
         String rowAliasNoPrefix;         
         if ( gbvals[0] != null && gbvals[0].getValue () != null)         
         {          
            rowAlias = getAliasForVal (var, gbFIDs[0], gbvals[0]);
            addValueMap(gbvals[0], info, false);
            rowAliasNoPrefix = rowAlias;
            if ( varPrefix == null )
            {
               varPrefix = getVarLabel (var);
            }
            if ( prefixSeriesNames )
            {
               rowAlias = varPrefix + ':' + rowAlias;
            }
            // A key already used gets the label put in front once more. Example: with label Open,
            // alias High becomes Open:High, or Open:Open:High when prefixing has already made it
            // Open:High.
            if ( rowIndexes.containsKey (rowAlias) )
            {
               rowAlias = varPrefix + ":" + rowAlias;
            }
         }
         else
         {
            addValueMap(null, info, false);            
            rowAliasNoPrefix = null;
            if ( varPrefix == null )
            {
               varPrefix = getVarLabel (var);
            }
            // Every null value of this variable shares this key, so rowIndexes keeps only the last
            // such row's index.
            rowAlias = varPrefix; 
         }
         
         StatisticValueInfo svi = new StatisticValueInfo
            (var, gbFIDs[0], 0, vals[ii], rowAlias, rowAliasNoPrefix, null, null);
         
         RowData rowData = new SingleGBRowData (rowAlias, colIndex, svi);
         if ( topX != null )
         {
            topX.add (rowData);
         }

         rowIndexes.put (rowAlias, new Integer (rowCount));
         rowKeys.add (rowData);
         info.addRow(rowData);

         calculateValueRange(rowData); 

         rowCount++;
      }
   }

      /**
       * On a time x axis, a value with a timestamp is keyed by its epoch milliseconds as a decimal
       * string, so 90000 gives "90000". A helper result of -1 falls through. Otherwise the locale
       * service formats the value for the variable's server, form, view and field id.
       */
      private String getAliasForVal (FlashboardVariable var, int gbFieldID, Value val)
   {
      assert (var != null && val != null);
        
      
      if ( params.getXaxisDisplaysTime() )
      {
         long timeMillis =
            StatisticalAnalysisHelper.getTimestampInMillis (val);
         if ( timeMillis != -1L )
         {
            return "" + timeMillis;
         } 
      }
      return mLocaleService.formatValue 
                      (val,
             var.getServer (),
             var.getForm (),
             var.getFormView (),
             gbFieldID);
   }
   /**
    * Uses the variable's legend when it is non-empty, else the variable name. This label is the
    * prefix for row keys and the key for rows of null group values.
    */
   private String getVarLabel (FlashboardVariable var)
   {
      VariableParameters varp =
         params.getVariableParameters (var.getName());
      
      String retval;
      if ( varp != null ) {
         retval = varp.getVariableLegend ();
         if ( retval == null || retval.length () == 0 ) {
            retval = var.getName ();
         }
      }
      else {
         retval = var.getName ();
      }
      
      return retval;
   }

   /**
    * Row keys are RowData objects, which are Comparable through their key string.
    */
   public Comparable getRowKey (int row) {
      return (Comparable) rowKeys.get (row);
   }

   /**
    * Works with a String or a RowData key, since RowData hashes and compares like its key string.
    * Returns -1 when the key is unknown.
    */
   public int getRowIndex (Comparable key) {
      Integer idx = (Integer) rowIndexes.get (key);
      if ( idx != null ) return idx.intValue ();
      return -1;
   }

   public List getRowKeys () {
      return rowKeys;
   }

   public Comparable getColumnKey (int column) {
      return (Comparable) colKeys.get (column);
   }

   public int getColumnIndex (Comparable key) {
    // a single space key stands for the empty column key
    Integer colIdx = null;
    // A null key throws NullPointerException here.
    if ( key.equals(" ")) {
        colIdx = (Integer) colIndexes.get ("");
     }
     else {
      colIdx = (Integer) colIndexes.get (key);
    }
      if ( colIdx != null ) {
       return colIdx.intValue ();
      }   
      return -1;
   }

   public List getColumnKeys () {
      return colKeys;
   }

   /**
    * Returns null when either key is unknown; otherwise it gives the same result as the index
    * form.
    */
   public Number getValue (Comparable rowKey, Comparable columnKey) {
      Integer tmp = (Integer) rowIndexes.get (rowKey);
      if ( tmp != null ) {
         int rowIndex = tmp.intValue ();
         tmp = (Integer) colIndexes.get (columnKey);
         if ( tmp != null ) {
            int colIndex = tmp.intValue ();
            return getValue (rowIndex, colIndex);
         }
         return null;
      }
      return null;
   }

   public int getRowCount () {
      return rowKeys.size ();
   }

   public int getColumnCount () {
      return colKeys.size ();
   }

   /**
    * The cell is the StatisticValueInfo itself, which is a Number. The empty marker is turned into
    * null so JFreeChart treats the cell as missing. row must be in range, or List.get throws.
    */
   public Number getValue (int row, int column) {
      RowData data = (RowData) rowKeys.get (row);      
      StatisticValueInfo svl = (StatisticValueInfo) data.getColValAt (column);

      return svl == StatisticValueInfo.NO_VALUE ? null : svl;
   }
   
   /**
    * Counts every addCol call for that variable, repeats included. An unknown name gives 0.
    */
   public int getColumnCount (String varName)
   {
      VariableInfo info = mVariableMap.get (varName);
      if ( info != null )
      {
         return info.getColumnCount ();
      }
      return 0;
   }

   public int getRowCount (String varName)
   {
      VariableInfo info = mVariableMap.get(varName);
      if ( info != null )
      {
         return info.getRowCount ();
      }
      return 0;      
   }

   /**
    * An unknown name gives a new empty list. A known one gives the variable's own list object.
    */
   public List getColumnKeys (String varName)
   {
      VariableInfo info = mVariableMap.get (varName);
      if ( info != null )
      {
         return info.getColumnKeys ();
      }
      return new ArrayList();
   }

   public List getRowKeys (String varName)
   {
      VariableInfo info = mVariableMap.get(varName);
      if ( info != null )
      {
         return info.getRowKeys();
      }
      return new ArrayList();      
   }

   /**
    * Row and column are positions within that variable's own rows, not the dataset's. Unknown
    * names and empty cells give null.
    */
   public Number getValue (String varName, int row, int column)
   {
      StatisticValueInfo svl = StatisticValueInfo.NO_VALUE;
      VariableInfo info = mVariableMap.get (varName);
      if ( info == null )
      {
         return null;
      }
      RowData data = (RowData)info.getRowKeys ().get(row);
      if ( data != null )
      {
         svl = (StatisticValueInfo) data.getColValAt (column);
      }
      return (svl == StatisticValueInfo.NO_VALUE ? null : svl);
   }
   
   /**
    * Null both for an unknown name and for a variable with no primary values.
    */
   public List getEnumKeys(String varName)
   {
       VariableInfo info = mVariableMap.get(varName);
       if(info != null)
       return info.getEnumKeys();
       
       return null;
   }
   
   /**
    * Null for an unknown name or no secondary values. See getSecondaryEnumKeys for where "$NULL$"
    * is placed.
    */
   public List getSecEnumKeys(String varName)
   {
       VariableInfo info = mVariableMap.get(varName);
       if(info != null)
       return info.getSecondaryEnumKeys();
       
       return null;
   }

   /**
    * A series row keyed by a string. Ordering, equality and hash all follow that key, so rows from
    * different variables with the same key count as equal. Subclasses hold the cells and their min
    * and max.
    */
   private abstract class RowData
      implements Comparable, TopXValMaintainer.Val
   {
      private final String rowKey;

      private RowData (String key)
      {
         rowKey = key;
      }

      abstract Number getColValAt (int column);

      String getKey ()
      {
         return rowKey;
      }

      abstract double getMinVal ();

      abstract double getMaxVal ();

      /* (non-Javadoc)
       * @see java.lang.Comparable#compareTo(java.lang.Object)
       */
      public int compareTo (Object o) {
         // Compares against o.toString(), so either a String or a RowData can be passed.
         return rowKey.compareTo (o.toString());
      }

      /* (non-Javadoc)
      * @see java.lang.Object#toString()
      */
      public String toString()
      {
         return rowKey;
      }

      /* (non-Javadoc)
       * @see java.lang.Object#hashCode()
       */
      public int hashCode () {
         return rowKey.hashCode ();
      }

      /* (non-Javadoc)
       * @see java.lang.Object#equals(java.lang.Object)
       */
      public boolean equals (Object o) {
         // Any object whose toString equals the key counts as equal. This lets List.contains and
         // HashMap lookups match a RowData against String keys.
         if ( o != null ) return o.toString ().equals (rowKey);
         return false;
      }
            
      // adds this row's column values to the given row
      abstract void addTo (DoubleGBRowData visitor);
   }

   /**
    * A row with a cell per shared column index, with gaps filled by mNoVal. It tracks the total,
    * minimum and maximum of every value passed to addColVal, including values later overwritten.
    */
   private class DoubleGBRowData extends RowData
   {
      protected List mColData; // list of all the columns data
      private double mTotalVal = 0.0;
      private double mMax = Double.MIN_VALUE;
      private double mMin = Double.MAX_VALUE;      
        
      private final StatisticValueInfo mNoVal;

      private DoubleGBRowData (String key)
      {
         super (key);
         mColData = new ArrayList();
         // getNoVal is called from the constructor, so OtherRowData's override sets a different
         // empty marker.
         mNoVal = getNoVal();
      }

      public double getVal ()
      {
         return mTotalVal;
      }
      
      double getMaxVal ()
      {
         return mMax;
      }

      double getMinVal ()
      {
         return mMin;
      }

      Number getColValAt ( int index )
      {
         try
         {
            // An index past the last stored cell gives mNoVal, in legend mode too.
            if(index<mColData.size())
            {
               // While legend paint is being looked up, the requested column is ignored. The last
               // column whose cell has a secondary group value is returned instead. The flag is
               // kept per thread, so it applies to every adapter of the request drawing the legend.
               if (StatisticResultSetAdapter.isGettingLegendPaint())
               {
                  // Example: for cells a, b, c where only a and b have a secondary group value,
                  // any index below 3 returns b. If none has one, the requested index is used.
                  for ( int i = 0; i <= mColData.size() - 1; i++ )
                  {
                     StatisticValueInfo tmp = (StatisticValueInfo)mColData.get(i);
                     Value val =tmp.getSecondaryGroupValue();                           
                      if ( val != null)
                      {
                         index = i;                                     
                      }
                  }
               }
               return (Number) mColData.get (index);
            }
            return mNoVal;
         }
         catch (IndexOutOfBoundsException ioobe)
         {
            return mNoVal;
         }
      }

      /**
       * Example: with two cells stored, index 4 pads positions 2 and 3 with mNoVal and then adds
       * the value at 4. A stored index is overwritten, but the total, min and max keep the old
       * value's share as well.
       */
      void addColVal (int index, StatisticValueInfo val)
      {
         int size = mColData.size ();
         if ( size > index )
         {
            mColData.set( index, val );
         }
         else
         {
            while ( mColData.size () < index )
            {
               mColData.add (mNoVal);
            }
            mColData.add (index, val);
         }

         double vd = val.doubleValue ();
         mTotalVal += vd;
         if ( vd < mMin )
         {
            mMin = vd;
         }
         if ( vd >  mMax )
         {
            mMax = vd;
         }
      }

         protected StatisticValueInfo getNoVal ()
      {
         return StatisticValueInfo.NO_VALUE;
      }

     /**
      * Copies each stored cell into the same column of visitor, skipping cells that are
      * StatisticValueInfo.NO_VALUE. How they combine depends on visitor.addColVal.
      */
     void addTo (DoubleGBRowData visitor)
      {
         Iterator it = mColData.iterator();
         StatisticValueInfo svi;
         int idx = 0;

         while ( it.hasNext() )
         {
            svi = (StatisticValueInfo) it.next();
            if ( svi != StatisticValueInfo.NO_VALUE )
            {
               visitor.addColVal(idx, svi );
            }
            idx++;
         }
      }
   }

   /**
    * A row holding one cell at a fixed column. Its min and max are both that cell's value.
    */
   private class SingleGBRowData extends RowData
   {
      private final StatisticValueInfo colData;
      private int colIndex;

      private SingleGBRowData (String key, int colIndex, StatisticValueInfo colVal)
      {
         super(key);
         this.colIndex = colIndex;
         colData = colVal;
      }

      final double getMinVal ()
      {
         return getVal();
      }

      final double getMaxVal ()
      {
         return getVal ();
      }

      public double getVal ()
      {
         return colData.doubleValue();
      }

      /**
       * Every other column reads as StatisticValueInfo.NO_VALUE.
       */
      Number getColValAt (int column)
      {
         return column == colIndex ?
            colData : StatisticValueInfo.NO_VALUE;
      }

      /**
       * Puts the single cell at its own column in visitor.
       */
      void addTo (DoubleGBRowData visitor)
      {
         visitor.addColVal (colIndex, colData);
      }
   }

   /**
    * A row that gathers the cells of rows dropped by the top-N limit, with one
    * TopGBOtherStatisticValueInfo per column.
    */
   private class OtherRowData extends DoubleGBRowData
   {
      private OtherRowData(String alias) {
         super(alias);
      }

      @Override
      protected StatisticValueInfo getNoVal ()
      {
         return TopGBOtherStatisticValueInfo.NO_VALUE;
      }
      
      @Override
      void addColVal(int index, StatisticValueInfo val)
      {
         // Reads the existing cell. Empty and missing cells come back as this class's own marker,
         // because mNoVal was set through getNoVal.
         TopGBOtherStatisticValueInfo iVal =
            (TopGBOtherStatisticValueInfo) getColValAt (index);

         if ( iVal == TopGBOtherStatisticValueInfo.NO_VALUE )
         {
            // A value with a non-zero secondary group id, as collectDoubleGBVarData builds for two
            // group fields, gives a new cell built from its primary aliases and this row's key.
            // Otherwise this row's key is passed as both aliases.
            if ( val.getSecondaryGroupId() != 0 )
            {
               iVal = 
                  new TopGBOtherStatisticValueInfo
                     (val.getPrimaryGroupAlias(),
                      val.getPrimaryGroupAliasNoPrefix(),
                      toString());
            }
            else
            {
               iVal = 
                  new TopGBOtherStatisticValueInfo
                    (toString(), toString(), null);
            }
            // The new cell is stored through the plain addColVal, which records min and max from
            // the cell before the value below is added.
            super.addColVal(index, iVal);
         }

         // Every incoming value, whether its cell is new or existing, is passed to that cell's
         // addVal.
         iVal.addVal( val.doubleValue() );
      }
   }

   /**
    * Bookkeeping for one variable. It holds the rows it added, a column key per addCol call,
    * primary enum values in first-seen order and secondary enum values kept sorted in a TreeMap.
    * mAlias is the variable label, used to place the "$NULL$" secondary key.
    */
   private static class VariableInfo
   {
      private String        mName = null;
      private String        mAlias = null;
      private final List<RowData> varrowKeys = new ArrayList();
      private final List<String>  varcolKeys = new ArrayList ();
      private final List<String> varEnumList = new ArrayList();
      private final List<String> varSecEnumList = new ArrayList();
      private final Map varSecMap = new TreeMap();
    
      public VariableInfo(String name, String alias)
      {
         mName = name;
         mAlias = alias;
      }
    
      public void addVarEnumValue(String val) {
      // Linear search keeps first-seen order without duplicates.
      if ( !varEnumList.contains (val) ) {
         varEnumList.add ( val );
      }
    }
      public void addVarSecEnumValue(String val)
      {
      if (!varSecMap.containsKey(val))
          {
          varSecMap.put(val,val);
        }
      }
      
      public List getEnumKeys()
      {
         if(varEnumList.size() > 0)
          return varEnumList;
          
          return null;
      }
      /**
       * Rebuilds varSecEnumList on each call from the sorted map. "$NULL$" is taken out and put
       * back at the position of the row keyed by the variable alias, or at 0 when there is no such
       * row, then returned to the map for the next call. Example: values b, a and $NULL$ with rows
       * x, alias, y give a, $NULL$, b. Returns null when the map is empty.
       */
      public List getSecondaryEnumKeys()
      {  
        
        // The same list object is cleared and returned each time, so a list from an earlier call
        // changes too.
        varSecEnumList.clear();
        boolean isNull = false;
        if (varSecMap.size() > 0) {
            // the null key is placed at the index of the row labelled with the variable alias
            if (varSecMap.containsKey("$NULL$")) {
                varSecMap.remove("$NULL$");
                isNull = true;
            }
            
            Iterator it = varSecMap.values().iterator();
            while (it.hasNext()) {
                varSecEnumList.add((String) it.next());
            }
            if (isNull) {
         int idx = getNullKeyIndex();
         if(idx == -1)
         varSecEnumList.add(0,"$NULL$");
         else
          varSecEnumList.add(idx,"$NULL$");
                    varSecMap.put("$NULL$", "$NULL$");
            }
          return varSecEnumList;
        }
         
          return null;
      }
      
      /**
       * Returns the position of the first row whose key equals the variable alias, or -1.
       */
      private int getNullKeyIndex()
      {
        for(RowData r : varrowKeys)
        {
          if(r.toString().equals(mAlias))
          return varrowKeys.indexOf(r);
        } 
        return -1;
      }
      

      /**
       * No deduplication, so a variable's column count can include repeats.
       */
      public void addCol(String colKey) {        
      varcolKeys.add (colKey);
    }

      public void addRow(RowData row) {
         varrowKeys.add (row);
    }

      public int getColumnCount() {
         return varcolKeys.size ();
    }

      public int getRowCount() {
         return varrowKeys.size ();
    }

      public List getRowKeys()
      {
         return varrowKeys;
      }
      public List getColumnKeys()
      {
         return varcolKeys;
      }
   }

   /**
    * Read directly from maxValue and minValue, which the constructor sets to 0.0 if no row was
    * seen.
    */
   public Number getMaximumRangeValue ()
   {
      return new Double (maxValue);
   }

   public Number getMinimumRangeValue ()
   {
      return new Double (minValue);
   }

   public Range getValueRange ()
   {
      return valueRange;
   }
   
   public static boolean isGettingLegendPaint()
   {
      return gettingLegendPaint.get();
   }

   /**
    * The flag stays set for the calling thread until it is set back to false. Until then, every
    * DoubleGBRowData.getColValAt on that thread takes the legend path.
    */
   public static void setGettingLegendPaint(boolean gettingLegendPaint)
   {
      StatisticResultSetAdapter.gettingLegendPaint.set(gettingLegendPaint);
   }
   
    /**
     * Appends a row at the end of rowKeys, indexes it by its key, adds it to the variable's rows
     * and widens the range.
     */
    public void assignRowData(RowData rd, VariableInfo info) {
        int rowCount = rowKeys.size ();         
            calculateValueRange(rd);
             rowIndexes.put (rd.toString (), new Integer (rowCount++));
             rowKeys.add (rd);
             info.addRow (rd);   
    }
    
    
    
/**
 * Copies the sorttype, sortorder, sortattribute and sortisattributeenum URL parameters onto the
 * variable, leaving alone any setting whose parameter is absent. The variable object itself is
 * changed, so the values stay on it after this adapter is built. An attribute sort without an
 * attribute falls back to no sort.
 */
public void setDynamicSortParameters(FBRequestContext frc,FlashboardVariable var) {
        String sortType = null;
        String sortOrder = null;
        String sortAttribute = null;
        String sortIsAttributeEnum = null;
    sortType = frc.getURLParameters().getProperty("sorttype");
    sortOrder = frc.getURLParameters().getProperty("sortorder");
    sortAttribute = frc.getURLParameters().getProperty("sortattribute");
    sortIsAttributeEnum = frc.getURLParameters().getProperty("sortisattributeenum");
        if(sortType != null)
          var.setSortType(sortType);
        if(sortOrder != null)
          var.setSortOrder(sortOrder);
        if(sortAttribute != null)
          var.setSortAttribute(sortAttribute);
        if(sortIsAttributeEnum != null)
          var.setIsAttribEnum(sortIsAttributeEnum);
        if((var.getSortType() == SORT_ORDER_ATTRIBUTE) && (var.getSortAttribute() == null)) {
          var.setSortType(Integer.toString(SORT_ORDER_NONE));
        }
    }
    public StatisticsResultInfo[] getTopActiveEntries(StatisticsResultInfo[] allEntriesValue, int topactiveentries) {
        // keeps the entries of the first topactiveentries primary groups
        if (allEntriesValue != null) {
            ArrayList<StatisticsResultInfo> topEntriesValue = new ArrayList<StatisticsResultInfo>();
            String oldPrimaryGrp = null;
            String tempPrimaryGrp = null;
            int tempcount = 0;
            // Counts changes of primary value, so a group that shows up again later counts again.
            // Example: A, A, B, C with a limit of 2 keep A, A, B. A limit of 0 keeps nothing.
            for (StatisticsResultInfo sri : allEntriesValue) {
                tempPrimaryGrp =
                        ((Value)sri.getGroupByValues().get(0)).toString();
                if (oldPrimaryGrp != null &&
                    !oldPrimaryGrp.equals(tempPrimaryGrp)) {
                    tempcount++;
                }
                if (tempcount == topactiveentries) {
                    break;
                }
                topEntriesValue.add(sri);
                oldPrimaryGrp = tempPrimaryGrp;
            }
            return topEntriesValue.toArray(new StatisticsResultInfo[0]);
        } else
            return allEntriesValue;
    }

    /**
     * Groups entries by the string form of their first group value, orders the groups with
     * String.compareTo and keeps each group's entries in their original order. Example: groups b,
     * a, c come out a, b, c. Sort order 1, the number of SORT_ORDER_VALUE, reverses this. Sort
     * order 0 returns the input untouched.
     */
    public StatisticsResultInfo[] sortEntriesByLabel(StatisticsResultInfo[] unSortedEntriesValue,
                                                     FlashboardVariable var){
    if (unSortedEntriesValue!=null){
      int sortOrder = var.getSortOrder();
      //nothing to do if sortorder none
      if (sortOrder == SORT_ORDER_NONE)
        return unSortedEntriesValue;
      String pkey=null;   
      HashMap<String,ArrayList<StatisticsResultInfo>> ohmGroup=new HashMap<String,ArrayList<StatisticsResultInfo>>();
      ArrayList<StatisticsResultInfo> lstSri=null;        
            
      for(StatisticsResultInfo sri : unSortedEntriesValue){
        pkey=((Value)sri.getGroupByValues().get(0)).toString();    
        lstSri=ohmGroup.get(pkey);
        if(lstSri==null){
          lstSri=new ArrayList<StatisticsResultInfo>();
          ohmGroup.put(pkey, lstSri);
        }
        lstSri.add(sri);
      }
      // Plain string order, so "10" sorts before "9".
      List<String> sortKeys = new ArrayList<String>( ohmGroup.keySet() );
      Collections.sort(sortKeys, new Comparator(){
        public int compare(Object left, Object right) {
          String leftKey = (String)left;
          String rightKey = (String)right;          
          return leftKey.compareTo(rightKey);
        }
      });        
      if (sortOrder==SORT_ORDER_VALUE)
        Collections.reverse(sortKeys);
      ArrayList<StatisticsResultInfo> sortedResults = new ArrayList<StatisticsResultInfo>();
      Iterator<String> itr = sortKeys.iterator();
      while (itr.hasNext()){
        pkey = itr.next();
        sortedResults.addAll(ohmGroup.get(pkey));
      }
      return sortedResults.toArray( new StatisticsResultInfo[0] );
    }
    return unSortedEntriesValue;
  }
    /**
     * Sums the numeric results of each primary group and orders whole groups by that sum,
     * ascending unless the sort order is SORT_DESCENDING. Example: A with 2 and 3 sums to 5 and B
     * with 4 sums to 4, so ascending gives B's entries, then A's. Entries inside a group keep
     * their order.
     */
    public StatisticsResultInfo[] sortEntriesByValue(StatisticsResultInfo[] unSortedEntriesValue,
                                                     FlashboardVariable var){
    if (unSortedEntriesValue!=null){
      Double sum=null;
      String pkey=null;
      ArrayList<StatisticsResultInfo> lstSri=null;
      HashMap<String,ArrayList<StatisticsResultInfo>> ohmGroup=new HashMap<String,ArrayList<StatisticsResultInfo>>();
      HashMap<String,Double> ohmSum=new HashMap<String,Double>();
      for(StatisticsResultInfo sri : unSortedEntriesValue){
        pkey=((Value)sri.getGroupByValues().get(0)).toString();                
        lstSri=ohmGroup.get(pkey);
        if(lstSri==null){
          lstSri=new ArrayList<StatisticsResultInfo>();
          ohmGroup.put(pkey, lstSri);
        }                
        lstSri.add(sri);
        sum=ohmSum.get(pkey);
        if(sum==null)
          sum=new Double(0.0);
        sum+=sri.getResult().getDoubleValue();
        ohmSum.put(pkey,sum);
      }
      List<String> sortKeys = new ArrayList<String>( ohmSum.keySet() );
      final Map<String,Double> valuesToCompare = ohmSum;
      // Equal sums keep the order of the HashMap key set, which is unspecified.
      Collections.sort(sortKeys, new Comparator(){
        public int compare(Object left, Object right) {
          String leftKey = (String)left;
          String rightKey = (String)right;
          Double leftValue = valuesToCompare.get(leftKey);
          Double rightValue = valuesToCompare.get(rightKey);            
          return leftValue.compareTo(rightValue);
        }
      });        
      int sortOrder = var.getSortOrder();
      if (sortOrder == SORT_DESCENDING)
        Collections.reverse(sortKeys);
      ArrayList<StatisticsResultInfo> sortedResults = new ArrayList<StatisticsResultInfo>();
      Iterator<String> itr = sortKeys.iterator();
      while (itr.hasNext()){
        pkey = itr.next();
        sortedResults.addAll(ohmGroup.get(pkey));
      }
      return sortedResults.toArray( new StatisticsResultInfo[0] );
    }
    return unSortedEntriesValue;
  }
    /**
     * Works only for variables with two or more group fields; otherwise the input comes back
     * unchanged. An entry whose secondary value equals the sort attribute becomes its group's key
     * entry. For an enum attribute, that value is first formatted through getAliasForVal. Groups
     * are ordered by the integer result of their key entry. Groups without a key entry go before
     * the sorted ones for ascending order and after them for descending, in first-seen order. For
     * any other sort order they are left out.
     */
    public StatisticsResultInfo[] sortEntriesByAttribute(StatisticsResultInfo[] unSortedEntriesValue,
                                                         FlashboardVariable var){
    if (unSortedEntriesValue!=null){
      Field [] groupslist = var.getFieldObjectList ();
      if(groupslist.length > 1) {
        String pkey=null;            
        ArrayList<StatisticsResultInfo> lstSri=null;
        ArrayList<String> distinctPrimaryGrp=new ArrayList<String>();
        HashMap<String,ArrayList<StatisticsResultInfo>> ohmGroupList=new HashMap<String,ArrayList<StatisticsResultInfo>>();
        HashMap<String,StatisticsResultInfo> ohmSameAttributeList=new HashMap<String,StatisticsResultInfo>();            
        String sortAttribute = var.getSortAttribute();
        String getEnumValue = null;               

        for(StatisticsResultInfo sri : unSortedEntriesValue) {
          pkey=((Value)sri.getGroupByValues().get(0)).toString();
          if(distinctPrimaryGrp != null
             && !distinctPrimaryGrp.contains(pkey))
            distinctPrimaryGrp.add(pkey);
          lstSri=ohmGroupList.get(pkey);
          if(var.getIsAttribEnum()) {                  
            getEnumValue = getAliasForVal(var, groupslist[1].getFieldID (),(Value) sri.getGroupByValues().get(1));
          }
          else
            getEnumValue = ((Value) sri.getGroupByValues().get(1)).toString();

          // If a group has several matching entries, only the last one is kept.
          if(getEnumValue != null && getEnumValue.equals(sortAttribute)) {
            ohmSameAttributeList.put(pkey, sri);
          }
          else {                    
            if(lstSri == null) {
              lstSri = new ArrayList<StatisticsResultInfo>();
              ohmGroupList.put(pkey, lstSri);
            }
            lstSri.add(sri);
          }
        }
        // No group has the attribute, so nothing is reordered.
        if(ohmSameAttributeList.isEmpty())
          return unSortedEntriesValue;
                
        List<String> sortKeys = new ArrayList( ohmSameAttributeList.keySet() );
                
        final Map<String,StatisticsResultInfo> valuesToCompare = ohmSameAttributeList;
        Collections.sort(sortKeys, new Comparator(){
          public int compare(Object left, Object right) {
            String leftKey = (String)left;
            String rightKey = (String)right;
            Integer leftValue = (Integer)valuesToCompare.get(leftKey).getResult().getIntValue();
            Integer rightValue = (Integer)valuesToCompare.get(rightKey).getResult().getIntValue();            
            return leftValue.compareTo(rightValue);
          }
        });

        int sortOrder = var.getSortOrder();
        if (sortOrder == SORT_DESCENDING)
          Collections.reverse(sortKeys);

        // Leaves in distinctPrimaryGrp only the groups without a key entry. When every group has
        // one, the list is emptied.
        if(distinctPrimaryGrp != null
           && ( distinctPrimaryGrp.size() != ohmSameAttributeList.size() )) {
          Iterator<String> primaryGrpItr = ohmSameAttributeList.keySet().iterator();
          while(primaryGrpItr.hasNext()) {
            pkey = primaryGrpItr.next();
            if(distinctPrimaryGrp.contains(pkey))
              distinctPrimaryGrp.remove(pkey);
          }
        }
        else
          distinctPrimaryGrp.removeAll(distinctPrimaryGrp);
        ArrayList<StatisticsResultInfo> sortedResults = new ArrayList<StatisticsResultInfo>();
        Iterator<String> itr = null;
        if(!distinctPrimaryGrp.isEmpty()
           && ( var.getSortOrder() == SORT_ASCENDING ) ) {
          itr = distinctPrimaryGrp.iterator();
          while (itr.hasNext()) {
            pkey = itr.next();
            sortedResults.addAll(ohmGroupList.get(pkey));
          }
        }

        // Second part is to add the attributes which matches the enum value with all the relevant groups
        Iterator<String> keyItr = sortKeys.iterator();
        while (keyItr.hasNext()) {
          pkey = keyItr.next();
          // Example: A has x=5 and y=1, B has x=2, and C has y=7. Sorting on x ascending gives C's
          // y, then B's x, then A's x and A's y.
          sortedResults.add(ohmSameAttributeList.get(pkey));
          if(ohmGroupList.containsKey(pkey))
            sortedResults.addAll(ohmGroupList.get(pkey));
        }

        if(!distinctPrimaryGrp.isEmpty()
           && ( var.getSortOrder() == SORT_DESCENDING ) ) {
          itr = distinctPrimaryGrp.iterator();
          while (itr.hasNext()) {
            pkey = itr.next();
            sortedResults.addAll(ohmGroupList.get(pkey));
          }                    
        }
        return sortedResults.toArray( new StatisticsResultInfo[0] );
      }
    }
    return unSortedEntriesValue;            
  }
}
