/*
 * Renders a single value as text: an optional label followed by the value from a ValueDataSource.
 * Each getComponent call also rebuilds the tooltip and URL generators from that call's
 * StatisticValueInfo, or clears them. getURLGenerator and getToolTipGenerator therefore reflect
 * only the most recent render and are meaningful only after getComponent has run.
 */
package com.prilevel.arsys.fbmidtier.render;

import com.prilevel.arsys.fbmidtier.render.extensions.CustomValueToolTipGenerator;
import com.prilevel.arsys.fbmidtier.render.extensions.CustomValueURLGenerator;
import com.prilevel.arsys.fbmidtier.servlet.FBRequestContext;
import com.prilevel.arsys.fbmidtier.servlet.FlashboardDataSource;
import com.prilevel.arsys.fbmidtier.servlet.FlashletParameters;
import com.prilevel.arsys.fbmidtier.servlet.StatisticValueInfo;
import com.prilevel.arsys.fbmidtier.servlet.ValueDataSource;
import com.prilevel.arsys.goat.GoatException;

public class TextBoxFlashlet extends Flashlet
{
	private CustomValueURLGenerator urlGenerator = null;
	private CustomValueToolTipGenerator toolTipGenerator = null;

	public TextBoxFlashlet(FlashletParameters fp)
	{
		super(fp);
	}

	/**
	 * Returns the HTML component that displays the text box data.
	 * 
	 * @param   frc
	 *          The request context.
	 * @return  The Flashlet component.
	 */
	protected Component getComponent(FBRequestContext frc) throws GoatException
	{
		ValueDataSource vds = new ValueDataSource(fp);
		vds.getData(frc);
		String text = fp.getMeterAndTextLabel();
		// A space is added only after a non-empty label. For example, "Open" with 12 gives "Open
		// 12", no label gives "12", and a null value leaves "Open ".
		if (text.length() > 0)
		{
			text += " ";
		}
		Number value = vds.getValue();
		if (value != null)
		{
			text += value;
		}	
		StatisticValueInfo svi = vds.getStatisticValueInfo();
		// Both generators are cleared when there is no statistic info, so ones built by an earlier
		// render are not returned.
		if (svi != null)
		{
			toolTipGenerator = new CustomValueToolTipGenerator(fp.getLocale(), svi);
			urlGenerator = new CustomValueURLGenerator(frc.getPluginContext()
					.getPageService().getEventDispatcherName(), svi);
		}
		else
		{
			toolTipGenerator = null;
			urlGenerator = null;
		}
		return new Component(text);
	}

	/**
	 * Returns true if the Flashlet's data has changed on the server.
	 * 
	 * @return  true if data has changed.
	 */
	protected boolean hasDataChanged(FBRequestContext frc) throws GoatException
	{
		FlashboardDataSource fds = getDataSource(frc);
		// Only statistics expiry is checked, whatever the flashlet's data type.
		return fds.hasStatisticsDataExpired();
	}
	
	public CustomValueURLGenerator getURLGenerator()
	{
		return urlGenerator;
	}
	
	public CustomValueToolTipGenerator getToolTipGenerator()
	{
		return toolTipGenerator;
	}
}
