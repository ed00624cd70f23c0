/*
 * Adapts statistic results grouped by time into the history-series model. The first group-by value
 * is the sample time and the second, if present, is the series field. It overrides hooks of
 * HistoryResultSetAdapter: the schedule type comes from the flashlet's time period, min and max
 * dates come from scanning the results, and field IDs are read by position in the group-by list.
 */
package com.prilevel.arsys.fbmidtier.render;

import com.zaldetra.arsys.api.DataType;
import com.zaldetra.arsys.api.DateInfo;
import com.zaldetra.arsys.api.StatisticsResultInfo;
import com.zaldetra.arsys.api.Timestamp;
import com.zaldetra.arsys.api.Value;
import com.prilevel.arsys.fbmidtier.dataserver.ResultSet;
import com.prilevel.arsys.fbmidtier.servlet.FBRequestContext;
import com.prilevel.arsys.fbmidtier.servlet.FlashboardVariable;
import com.prilevel.arsys.fbmidtier.servlet.FlashletParameters;
import com.prilevel.arsys.goat.GoatException;

/**
 * Handles statistic result sets from "time" group bys. The first group by
 * value is the sample date or time; the second group by value, if present,
 * is the group by field value.
 */
public class TimeGBStatisticResultSetAdapter extends HistoryResultSetAdapter
{
	/**
	 * Fixed from the parameters at construction, so getScheduleType returns the same type for
	 * every variable.
	 */
	private int mSchedulePeriod;
	
	public TimeGBStatisticResultSetAdapter(
			FBRequestContext frc, 
			FlashletParameters fp, 
			ResultSet[] trs)
		throws GoatException
	{
		super(frc, fp, trs);
		mSchedulePeriod = fp.getTimePeriodType();
	}
	
	protected int getScheduleType(FlashboardVariable var)
	{
		return mSchedulePeriod;
	}
	
	/**
	 * Scans every result's sample time for the smallest and largest values. For example, times
	 * 100, 300 and 200 give a minimum of 100 and a maximum of 300. With no results, the minimum
	 * stays Long.MAX_VALUE and the maximum stays 0. A result whose time is unreadable returns
	 * Long.MIN_VALUE and so becomes the minimum.
	 */
	protected void calculateMinAndMaxDate(
			int scheduleType,
			StatisticsResultInfo[] results)
	{
		int numRes = results.length;
		long minTime = Long.MAX_VALUE;
		long maxTime = 0;
	
		for (int ii = 0; ii < numRes; ii++)
		{
			long curTime = getSampleTime((Value[]) results[ii]
				.getGroupByValues().toArray(new Value[0]));
								
			if (curTime < minTime)
			{
				minTime = curTime;
			}
			
			if (curTime > maxTime)
			{
				maxTime = curTime;
			}
		}
		
		updateMinDate(minTime);
		updateMaxDate(maxTime);
	}
	
	protected Value getGroupByFieldValue(Value[] vals)
	{
		// Returns null when results are grouped by time only.
		if (vals != null && vals.length > 1)
		{
			return vals[1];
		}
		
		return null;
	}
	
	protected long getSampleTime(Value[] vals)
	{
		if (vals != null && vals.length > 0)
		{
			Value tVal = vals[0];
			DataType dt = tVal.getDataType();
			
			// A TIME value holds seconds, so it is multiplied by 1000; for example, 60 becomes
			// 60000.
			if (DataType.TIME.equals(dt))
			{
				// seconds to milliseconds
				return ((Timestamp)tVal.getValue()).getValue() * 1000l;
			}
			else if (DataType.DATE.equals(dt))
			{
				// A DATE value holds a day count, and each day is 86,400,000 ms, so day 2 becomes
				// 172,800,000.
				return ((DateInfo)tVal.getValue()).getValue() * 
					24 *	// hrs / day
					60 *	// min / hr
					60 *	// sec / min
					1000;	// ms / sec
			}
		}
		
		// Long.MIN_VALUE marks a missing value or a data type other than TIME or DATE.
		return Long.MIN_VALUE;
	}
	
	protected int getGroupByFieldID(int[] gbFids)
	{
		assert(gbFids != null);
		// A second group-by field ID is the series field; 0 means there is none.
		if (gbFids.length > 1)
		{
			return gbFids[1];
		}

		return 0;
	}
	
	protected int getTimeFieldID(int[] gbFids)
	{
		if (gbFids != null && gbFids.length > 0)
		{
			// The first group-by field ID is always the time field, and 0 is returned when there
			// are no IDs.
			return gbFids[0];
		}
		
		return 0;
	}
}
