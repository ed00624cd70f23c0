/*
 * Supplies per-item drawing for XY charts by reading each point's y value from an XYDataset as a
 * StatisticValueInfo.
 */
package com.prilevel.arsys.fbmidtier.render;

import com.prilevel.arsys.fbmidtier.servlet.FlashletParameters;
import com.prilevel.arsys.fbmidtier.servlet.StatisticValueInfo;

import org.jfree.data.Dataset;
import org.jfree.data.XYDataset;

public class XYItemDrawingSupplier extends AbstractItemDrawingSupplier
{
	public XYItemDrawingSupplier(FlashletParameters fp)
	{
		super(fp);
	}
	
	protected StatisticValueInfo getValueInfo(Dataset dataset, int series, int item)
	{
		assert dataset instanceof XYDataset;
	
		XYDataset xyd = (XYDataset)dataset;
		// Requires y values to be StatisticValueInfo; any other Number makes this cast throw
		// ClassCastException.
		return (StatisticValueInfo)xyd.getYValue(series, item);
	}
}
