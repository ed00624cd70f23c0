/*
 * Turns an X-axis sample time in milliseconds into a localized date-and-time label through the
 * request's locale service. The double is truncated to a long first, so 1500.9 is formatted as
 * 1500.
 */
package com.prilevel.arsys.fbmidtier.render;

import com.prilevel.arsys.fbmidtier.servlet.FBRequestContext;
import com.prilevel.arsys.plugincontainer.LocaleService;

class TimeLabelGenerator
{
	private LocaleService mLocaleService;
	
	/**
	 * Constructor. 
	 */
	public TimeLabelGenerator(FBRequestContext frc)
	{
		mLocaleService = frc.getPluginContext().getLocaleService();
	}

	/**
	 * Builds a label for a specific point in time on the X-axis.
	 * 
	 * @param   time
	 *          The time of the sample.
	 * @return  The generated label.
	 */
	public String makeLabel(double time)
	{
		return mLocaleService.formatDateAndTime( new Double(time).longValue());
	}
	
}
