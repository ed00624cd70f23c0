/*
 * Draws each value as one piece of its category's single horizontal bar. drawItem asks
 * CategoryBarSupport.getStackBase for the sum of the earlier same-sign rows, clips base and top to
 * the axis, and fills the span between them. Paint comes from getItemPaint, then the outline and
 * entity follow; no value label is drawn.
 */
package com.prilevel.arsys.fbmidtier.render.extensions;

import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;

import org.jfree.chart.LegendItem;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.renderer.StackedHorizontalBarRenderer;
import org.jfree.data.CategoryDataset;
import org.jfree.data.Dataset;

/**
 * Stacked horizontal bar renderer: one bar a category, each row stacked on the rows before it.
 * The paint comes from the ItemDrawingSupplier when one is set, otherwise from the series settings.
 */
public class CustomStackedHorizontalBarRenderer
		extends StackedHorizontalBarRenderer
		implements UsesItemDrawingSupplier, SupportsItemPaintForShape
{
	/**
	 * Optional paint source. When null, or when it returns null, the series paint is used.
	 */
	private ItemDrawingSupplier mItemDrawingSupplier;

	/**
	 * Creates a new renderer.
	 */
	public CustomStackedHorizontalBarRenderer()
	{
		super();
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
	 * Draws this row's piece of the column's stack.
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
			// For rows 5, 3 and -2 in one column, row 1 runs from 5 to 8 and row 2 from 0 to -2.
			double base = CategoryBarSupport.getStackBase(data, row, column, value.doubleValue());
			// Every row of the column uses this same position, centred on the category, which
			// stacks them into one bar.
			double y = domainAxis.getCategoryMiddle(column, getColumnCount(), dataArea) - getBarWidth() / 2;
			// Both ends are clipped, so a stack running past the axis is cut at the axis end.
			double x0 = rangeAxis.translateValueToJava2D(CategoryBarSupport.clip(this, base), dataArea);
			double x1 = rangeAxis.translateValueToJava2D(
					CategoryBarSupport.clip(this, base + value.doubleValue()), dataArea);

			// A negative piece has x1 left of x0; min and abs still give a positive width.
			Rectangle2D bar = new Rectangle2D.Double(Math.min(x0, x1), y, Math.abs(x1 - x0), getBarWidth());

			g2.setPaint(getItemPaint(data, dataset, row, column, bar));
			g2.fill(bar);

			CategoryBarSupport.drawOutline(this, g2, bar, getBarWidth(), dataset, row, column);

			CategoryBarSupport.addEntity(this, bar, data, row, column);
		}
	}
}
