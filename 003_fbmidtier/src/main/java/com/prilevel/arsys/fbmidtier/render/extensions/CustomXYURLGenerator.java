/*
 * Produces link URLs for XY chart points whose Y value is a StatisticValueInfo and returns null
 * for all other points. The XYZ entry point forwards to the XY one, and the inherited
 * generateURL(StatisticValueInfo) builds the URL itself.
 */
package com.prilevel.arsys.fbmidtier.render.extensions;

import com.prilevel.arsys.fbmidtier.servlet.StatisticValueInfo;

import org.jfree.chart.urls.XYZURLGenerator;
import org.jfree.data.XYDataset;
import org.jfree.data.XYZDataset;

public class CustomXYURLGenerator
		extends CustomURLGenerator
		implements XYZURLGenerator
{
	// ////////////////////////////////////////
	// ///////////// BEHAVIORS ////////////////
	// ////////////////////////////////////////

	public CustomXYURLGenerator(String eventDispatcher)
	{
	    super(eventDispatcher);
	}
	
	/**
	 * Generates URL for StatisticValueInfo's value in dataset
	 */	
	public String generateURL(XYZDataset data, int series, int item)
	{
	    // The cast picks the XY overload; without it the call would resolve back to this method
	    // and recurse.
	    return generateURL((XYDataset)data, series, item);
	}
	
	/**
	 * Generates URL for StatisticValueInfo's value in dataset
	 */	
	@Override
	public String generateURL(XYDataset data, int series, int item)
	{
		Number val = data.getYValue(series, item);
		if(val instanceof StatisticValueInfo)
		{
		    return generateURL((StatisticValueInfo)val);
	    }
		
		return null;
	}
}
