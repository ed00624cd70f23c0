/*
 * Binds one StatisticValueInfo to the inherited drill-down URL builder so generateURL() needs no
 * argument. It returns an empty string when no value is set, the value is zero, or it is a
 * TopGBOther entry.
 */
package com.prilevel.arsys.fbmidtier.render.extensions;

import com.prilevel.arsys.fbmidtier.servlet.StatisticValueInfo;

public class CustomValueURLGenerator extends CustomURLGenerator
{
	private StatisticValueInfo svi;
	
	/**
	 * Constructor
	 */
	public CustomValueURLGenerator( String evtDispatcher )
	{
	    super( evtDispatcher );
	}	
	
	/**
	 * Constructor
	 */
	public CustomValueURLGenerator( String evtDispatcher, StatisticValueInfo svi )
	{
	    super( evtDispatcher );
	    this.svi = svi;
	}	
    
    public void setStatisticValueInfo(StatisticValueInfo svi)
    {
        this.svi = svi;
    }
	
	/**
	 * Generates url for presentation object
	 * @return url
	 */
    public String generateURL()
    {
        return generateURL(svi);
    }
	
	
}
