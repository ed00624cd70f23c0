/*
 * Keeps style name/value pairs in its inherited Properties table. getAllStyleProperties returns
 * this live object itself, not a copy.
 */
package com.prilevel.arsys.visualizer.types.impl;

import com.prilevel.arsys.visualizer.types.IStyleInfo;

import java.util.Properties;

public class StyleInfoImpl extends Properties implements IStyleInfo
{
	private static final long serialVersionUID = 6495924780908059869L;

	public StyleInfoImpl()
	{
		
	}
	
	public String getStyleProperty(String name)
	{
		return this.getProperty(name);
	}

	public void setStyleProperty(String name, String value)
	{
		// Null names or values are dropped, because Properties, as a Hashtable, throws on null
		// keys or values.
		if (name == null || value == null)
		{
			return;
		}
		this.setProperty(name, value);
	}

	public Properties getAllStyleProperties()
	{
		return this;
	}
	
	public int getCount()
	{
		return this.size();
	}

	public void clean()
	{
		this.clear();
	}

}
