/*
 * Draws one horizontal segment per non-null cell, laid end to end along the value axis so that
 * each category's rows form one 3D bar. getRangeType() reports STACKED, which sizes the range axis
 * to the stack totals. drawItem works in the data area shrunk by the depth and places the segment
 * from its stack base to base plus value. The segment spans the category's full slot vertically
 * and is filled with the paint from getItemPaint. The depth faces, outline and entity follow, in
 * that order, with the same paint.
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
import org.jfree.chart.renderer.HorizontalBarRenderer3D;
import org.jfree.chart.tooltips.CategoryToolTipGenerator;
import org.jfree.chart.urls.CategoryURLGenerator;
import org.jfree.data.CategoryDataset;
import org.jfree.data.Dataset;

/**
 * Stacked horizontal 3D bar renderer, the sideways counterpart of StackedVerticalBarRenderer3D:
 * one bar a category, each row stacked on the rows before it, with the walls and depth of
 * HorizontalBarRenderer3D. The front faces take the paint of the ItemDrawingSupplier when one is
 * set, otherwise the series paint.
 */
public class StackedHorizontalBarRenderer3D
		extends HorizontalBarRenderer3D
		implements UsesItemDrawingSupplier, SupportsItemPaintForShape
{
	/**
	 * Null until setItemDrawingSupplier is called; while null, every item uses the series paint.
	 */
	private ItemDrawingSupplier mItemDrawingSupplier;

	/**
	 * Creates a new renderer.
	 *
	 * @param xOffset the depth to the right, in pixels.
	 * @param yOffset the depth upwards, in pixels.
	 * @param toolTipGenerator the tool tip generator (null allowed).
	 * @param urlGenerator the URL generator (null allowed).
	 */
	public StackedHorizontalBarRenderer3D(int xOffset, int yOffset,
			CategoryToolTipGenerator toolTipGenerator, CategoryURLGenerator urlGenerator)
	{
		super(xOffset, yOffset, toolTipGenerator, urlGenerator);
	}

	/**
	 * The range axis must reach the stack totals.
	 */
	public int getRangeType()
	{
		return STACKED;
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
			// A null paint from the supplier leaves the choice to the series settings.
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
	 * Draws this row's piece of the category's stack, in the data area less the depth. The bar
	 * fills the category's slot.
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
		// A null cell draws nothing and adds no entity.
		Number value = data.getValue(row, column);

		if(value != null)
		{
			// The same shrink as in the vertical 3D renderers: moved down by the Y offset, and
			// narrowed and shortened by the offsets.
			Rectangle2D area = new Rectangle2D.Double(dataArea.getX(), dataArea.getY() + getYOffset(),
					dataArea.getWidth() - getXOffset(), dataArea.getHeight() - getYOffset());

			// For rows A=5 and B=3 in one category, the test expects B to begin where A ends, i.e.
			// to run from 5 to 8.
			double base = CategoryBarSupport.getStackBase(data, row, column, value.doubleValue());
			// The vertical category axis gives the slot's top and bottom, and the bar takes the
			// whole slot height.
			double y = domainAxis.getCategoryStart(column, getColumnCount(), area);
			double height = domainAxis.getCategoryEnd(column, getColumnCount(), area) - y;
			// The horizontal range axis maps both clipped ends to x pixels in the shrunk area.
			double x0 = rangeAxis.translateValueToJava2D(CategoryBarSupport.clip(this, base), area);
			double x1 = rangeAxis.translateValueToJava2D(
					CategoryBarSupport.clip(this, base + value.doubleValue()), area);

			// min and abs keep the width positive when a negative value puts x1 left of x0.
			Rectangle2D bar = new Rectangle2D.Double(Math.min(x0, x1), y, Math.abs(x1 - x0), height);

			Paint paint = getItemPaint(data, dataset, row, column, bar);
			g2.setPaint(paint);
			g2.fill(bar);
			CategoryBarSupport.fill3DFaces(g2, bar, paint, getXOffset(), getYOffset());

			// The slot height is passed where the vertical renderers pass a width.
			CategoryBarSupport.drawOutline(this, g2, bar, height, dataset, row, column);

			CategoryBarSupport.addEntity(this, bar, data, row, column);
		}
	}
}
