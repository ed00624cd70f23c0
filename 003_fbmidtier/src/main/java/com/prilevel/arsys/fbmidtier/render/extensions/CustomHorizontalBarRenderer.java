/*
 * Draws each category value as a horizontal bar. initialise lets the superclass size the bars,
 * then lowers the width to mMaxBarWidth. drawItem places the bar with
 * CategoryBarSupport.getBarStart, which reads that width, and runs it from the clipped zero to the
 * clipped value. The outline, value label and entity go through the same helpers.
 */
package com.prilevel.arsys.fbmidtier.render.extensions;

import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;

import org.jfree.chart.ChartRenderingInfo;
import org.jfree.chart.LegendItem;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.renderer.HorizontalBarRenderer;
import org.jfree.data.CategoryDataset;
import org.jfree.data.Dataset;

/**
 * Horizontal bar renderer with a cap on the bar height. Capped bars stay centred on their category.
 * The paint comes from the ItemDrawingSupplier when one is set, otherwise from the series settings.
 */
public class CustomHorizontalBarRenderer
		extends HorizontalBarRenderer
		implements UsesItemDrawingSupplier, SupportsItemPaintForShape
{
	/** The thickest bar in pixels; Integer.MAX_VALUE means no cap. */
	private int mMaxBarWidth = Integer.MAX_VALUE;
	/**
	 * Optional paint source. When null, or when it returns null, the series paint is used.
	 */
	private ItemDrawingSupplier mItemDrawingSupplier;

	/**
	 * Creates a new renderer.
	 */
	public CustomHorizontalBarRenderer()
	{
		super();
	}

	/**
	 * Sets the thickest bar in pixels.
	 *
	 * @param maxBarWidth the cap; Integer.MAX_VALUE for none.
	 */
	public void setMaxBarWidth(int maxBarWidth)
	{
		// Takes effect at the next initialise, where the cap is applied.
		mMaxBarWidth = maxBarWidth;
	}

	/**
	 * Computes the bar thickness for the data area, then applies the cap.
	 */
	public void initialise(Graphics2D g2, Rectangle2D dataArea, CategoryPlot plot, ChartRenderingInfo info)
	{
		// The superclass must size the bars first, or the cap would be overwritten. With a
		// computed width of 60 and a cap of 25, the bars are 25 thick and getBarStart centres the
		// narrower group on the category.
		super.initialise(g2, dataArea, plot, info);
		if(getBarWidth() > mMaxBarWidth)
		{
			setBarWidth(mMaxBarWidth);
		}
	}

	@Override
	public void setItemDrawingSupplier(ItemDrawingSupplier ids)
	{
		mItemDrawingSupplier = ids;
	}

	@Override
	public Paint getItemPaint(Dataset data, int dataset, int row, int col, Shape bar)
	{
		if(mItemDrawingSupplier != null)
		{
			Paint pr = mItemDrawingSupplier.getItemPaint(data, row, col, bar.getBounds2D());
			if(pr != null)
			{
				return pr;
			}
		}
		return getItemPaint(dataset, row, col);
	}

	public LegendItem getLegendItem(int datasetIndex, int series)
	{
		return LegendItemFactory.getInstance().createLegendItem(this, datasetIndex, series);
	}

	/**
	 * Draws one bar from the base line (zero, or the nearest axis end) to the value.
	 */
	public void drawItem(Graphics2D g2,
			Rectangle2D dataArea,
			CategoryPlot plot,
			CategoryAxis domainAxis,
			ValueAxis rangeAxis,
			CategoryDataset data,
			int dataset,
			int row,
			int column)
	{
		Number value = data.getValue(row, column);

		if(value != null)
		{
			// The category axis runs vertically, so the data area's height is the length shared
			// among categories.
			double y = CategoryBarSupport.getBarStart(this, domainAxis, dataArea, dataArea.getHeight(), row, column);
			// The base is zero clipped to the axis range, so on an axis from 20 to 100 bars start
			// at 20.
			double x0 = rangeAxis.translateValueToJava2D(CategoryBarSupport.clip(this, 0.0), dataArea);
			double x1 = rangeAxis.translateValueToJava2D(CategoryBarSupport.clip(this, value.doubleValue()), dataArea);

			// A negative value has x1 left of x0; min and abs still give a positive width, and the
			// bar grows left from the base.
			Rectangle2D bar = new Rectangle2D.Double(Math.min(x0, x1), y, Math.abs(x1 - x0), getBarWidth());

			g2.setPaint(getItemPaint(data, dataset, row, column, bar));
			g2.fill(bar);

			// The thickness passed is the bar width, the bar's extent across the category axis.
			CategoryBarSupport.drawOutline(this, g2, bar, getBarWidth(), dataset, row, column);

			// There is no depth, so both offsets are zero.
			CategoryBarSupport.drawValueLabel(g2, plot, value, bar, true, 0.0, 0.0);
			CategoryBarSupport.addEntity(this, bar, data, row, column);
		}
	}
}
