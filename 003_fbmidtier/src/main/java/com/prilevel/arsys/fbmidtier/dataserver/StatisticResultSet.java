/*
 * Exposes an array of statistics results as a row-based result set whose columns are a sample
 * time, the row's aggregated result and then its group-by values. Every accessor reads the entry
 * at the current row from getRow(), and all rows share one sample time fixed at construction.
 */
package com.prilevel.arsys.fbmidtier.dataserver;

import com.zaldetra.arsys.api.StatisticsResultInfo;
import com.zaldetra.arsys.api.Timestamp;
import com.zaldetra.arsys.api.Value;
import com.prilevel.arsys.fbmidtier.servlet.FlashboardVariable;

import java.util.Date;

public class StatisticResultSet extends ResultSet {

   
    private Value timestamp;

  
    public StatisticResultSet(StatisticsResultInfo[] entries, FlashboardVariable var) {
        super(entries, var);
        this.entries = entries;
        
        // one shot result set, so the sample time is taken once and cached

        timestamp = new Value(new Timestamp(new Date()));
    }

 
    /**
     * Column 0 is the shared sample time, column 1 the row's result, and column i from 2 up is
     * group-by value i-2, so column 3 reads the second group-by value.
     */
    public synchronized Object getObject(int i) {
        if( i == 0 ) {
            return timestamp;
        } else if( i == 1 ) {
            return ((StatisticsResultInfo[])entries)[getRow()].getResult();
        } else {
            return ((StatisticsResultInfo[])entries)[getRow()].getGroupByValues().get( i-2 );
        }
    }

    
    public Object getValue() {
        return ((StatisticsResultInfo)entries[getRow()]).getResult();
    }

  
    public Timestamp getSampleTime() {
        return (Timestamp) timestamp.getValue();
    }

  
    public Value getPrimaryGroupByValue() {
        return ((Value) ((StatisticsResultInfo)entries[getRow()]).getGroupByValues().get(0));
    }

    public Value getSecondaryGroupByValue() {
        return ((Value) ((StatisticsResultInfo)entries[getRow()]).getGroupByValues().get(1));
    }

}
