package com.prilevel.arsys.fbmidtier.servlet;

import com.zaldetra.arsys.api.StatisticsResultInfo;
import com.zaldetra.arsys.api.Value;
import com.prilevel.arsys.fbmidtier.dataserver.ResultSet;
import com.prilevel.arsys.goat.GoatException;
import com.prilevel.arsys.log.Log;

import java.util.logging.Level;

public class ValueDataSource
{
  private static final Log mLog   = Log.get(4);
  private              FlashletParameters mFp;
  
  /**
   * The Number value of the statistic returned for this value datasource,
   *   i.e. the last data point of the first visible result set with data.
   */
  private Number         value               = null;
    
  /**
   * The StatisticValueInfo object of the statistic laid out above,
   *   i.e. the last data point of the first visible result set with data.
   */
  private StatisticValueInfo statisticValueInfo = null;
  
  public ValueDataSource( FlashletParameters fp )
  {
    mFp = fp;
  }
  /**
   * The <strong>value</strong> returned from the datasource.
   * @return a Number object that has the <strong>value</strong> from the
   *    calculation of the datasource, or <strong>null</strong>
   */
  public Number getValue()
  {
    return value;
  }
  
  /**
   * The <strong>StatisticsValueInfo</strong> object which contains the
   *   calculated statistic that went through the FlashboadDataSource lookup.
   * @return a StatisticValueInfo object, or null if there is no data.
   */
  public StatisticValueInfo getStatisticValueInfo()
  {
    return statisticValueInfo;
  }
  
  /**
   * Pull the data from the datasource, and save it into this object.
   * @throws GoatException specific to this class.
   */
  public synchronized void getData (FBRequestContext frc) throws GoatException 
  {
    FlashboardDataSource flashboardDataSource = frc.getDataSource();
    boolean foundData = false;
    
    //get the result set array.
    ResultSet[] rs = getResultSets(flashboardDataSource, frc);
    
    // With no result sets, the value and statistic info keep whatever an earlier call stored.
    if (rs == null)
      return;
    
    //Iterate through the ResultSet entries until one with data is found
    int set = 0;
    // Only the first qualifying set is used. Once one is found, the later sets are never read.
    while ((set < rs.length) && !foundData)
    {
      ResultSet currentSet = rs[set];
      // Null sets, empty sets and sets whose variable is hidden are skipped.
      if (currentSet != null
       && currentSet.getRowCount() > 0
       && mFp.isVariableVisible(currentSet.getVariable().getName()))
      {
        FilterData fd = null;
        try
        {
          fd = new FilterData(mFp, currentSet, mFp.getDataFilter(), frc);
        }
        catch (QueryParserException qpe)
        {
          mLog.log(Level.SEVERE, "Error creating FilterData", qpe);
          throw new GoatException(3600);
        }
        
        Value pointValue = null;
        
        //move to the last data point
        fd.last();
        pointValue = (Value)fd.next();

        // A null last point ends the whole lookup, and the next set is not tried. Earlier results
        // are left as they were.
        if (pointValue == null) 
          return;
        
        Object tmp = pointValue.getValue();
        if (tmp == null) return;
        // The point is parsed through its string form, so a non-numeric value throws
        // NumberFormatException. The value is stored before the statistic info, so a later failure
        // leaves the two out of step.
        value = new Double (Double.parseDouble(tmp.toString()));
        
        StatisticsResultInfo sri = (StatisticsResultInfo) fd.getEntry();
        
        int[] groupIDs = currentSet.getVariable().getFieldList();

        int primaryGroupID = 0;
        int secondaryGroupID = 0;

        // An empty or null field list gives group IDs of 0. The first ID is primary, the second
        // secondary, and any further IDs are ignored.
        if (groupIDs != null && groupIDs.length > 0)
        {
          primaryGroupID = groupIDs[0];
          if(groupIDs.length > 1)
            secondaryGroupID = groupIDs[1];
        }

        StatisticValueInfo svi = 
           new StatisticValueInfo(currentSet.getVariable(), 
                                  primaryGroupID, 
                                  secondaryGroupID,
                                  sri);
        
        statisticValueInfo = svi;
        foundData = true;
      }
      set++;
    }
  }
  
  /**
   * Fetch the result sets matching the variable data type: statistic
   * or summary result sets, otherwise history result sets.
   * 
   * @return the list of ResultSets found for this flashboard.
   * @throws GoatException
   */
  private ResultSet[] getResultSets (FlashboardDataSource flashboardDataSource, 
                                     FBRequestContext frc) 
                                     throws GoatException
  {
    ResultSet[] rs;

    switch(mFp.getVariableDataType())
    {
      case 0 :
      {
        rs = flashboardDataSource.getStatisticResultSets(frc);
        break;
      }
      case 2 :
      {
        rs = flashboardDataSource.getSummaryResultSets(frc);
        break;
      }
      default :
      {
        //any other type is treated as history
        rs = flashboardDataSource.getHistoryResultSets(frc);
      }
    }
    return rs;
  }
}
