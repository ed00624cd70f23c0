/*
 * Builds tool-tip text for one XY chart point in the form "time, series = value". The X value is
 * read as milliseconds since the epoch and formatted with a caller-given date pattern, or by the
 * locale service when no pattern was given. The Y value uses the locale's number format. Both
 * formatters are fixed in the constructor, so each instance is tied to one locale.
 */
package com.prilevel.arsys.fbmidtier.render.extensions;

import com.prilevel.arsys.plugincontainer.LocaleService;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.jfree.chart.tooltips.XYToolTipGenerator;
import org.jfree.data.XYDataset;

public class CustomXYToolTipGenerator
		implements XYToolTipGenerator
{
	/////////////////////////////////////////
	///////////// PROPERTIES ////////////////
	/////////////////////////////////////////

	private LocaleService mLs;
	private DateFormat mTimeFormatter;	
	private NumberFormat mNumberFormatter;
	
	
	/////////////////////////////////////////
	////////////// CONSTRUCTORS /////////////
	/////////////////////////////////////////

	public CustomXYToolTipGenerator(LocaleService ls, String timeFormat)
	{
	    mLs = ls;
	    mNumberFormatter = NumberFormat.getInstance(ls.getLocale());
	    if(timeFormat != null)
	    {
    		// Only built when a pattern is given; leaving it null routes generateToolTip to the
    		// locale service's date-and-time format.
    		mTimeFormatter = new SimpleDateFormat(timeFormat, ls.getLocale());
    	}
	}

	/////////////////////////////////////////
	////////////// BEHAVIORS ////////////////
	/////////////////////////////////////////

	/**
   	 * Generates tool tip
   	 */
	@Override
	public String generateToolTip(XYDataset data, int series, int item)
	{
		StringBuilder sb = new StringBuilder();
		
		long x = data.getXValue(series, item).longValue();
		
		if(mTimeFormatter == null)
		{
		    sb.append(mLs.formatDateAndTime(x));
	    }
		else
		{
    		sb.append(mTimeFormatter.format(new Date(x)));
		}

		// The series name is optional; without one the text goes straight from the time to " = ".
		String seriesName = data.getSeriesName(series);
		if(seriesName != null)
		{
		    sb.append(", ").append(seriesName);
		}
		
		Number y = data.getYValue(series, item);
		sb.append(" = ");
		// A null Y value still leaves the " = " suffix, so the text ends in "= ".
		if(y != null)
		{
		    sb.append(mNumberFormatter.format(y));
		}
		
		return sb.toString();
	}
}
