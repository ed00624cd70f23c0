/*
 * Draws each horizontal bar as a front rectangle plus a top and a right side from
 * CategoryBarSupport.fill3DFaces. drawItem first shrinks the data area by the depth, then finds
 * the bar's position, base and end within that smaller area. It fills the front with the paint
 * from getItemPaint and reuses that paint for the other faces, and lastly outlines, labels and
 * registers the bar.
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
import org.jfree.data.CategoryDataset;
import org.jfree.data.Dataset;

/**
 * Horizontal 3D bar renderer with the given depth. HorizontalBarRenderer3D draws its bars flat, as
 * its 3D drawing takes another dataset type than the plot passes; this one draws them in 3D. The
 * front face takes the paint of the ItemDrawingSupplier when one is set, otherwise the series
 * paint; the top and side follow it.
 */
public class CustomHorizontalBarRenderer3D
		extends HorizontalBarRenderer3D
		implements UsesItemDrawingSupplier, SupportsItemPaintForShape
{
	/**
	 * Optional paint source. When null, or when it returns null, the series paint is used.
	 */
	private ItemDrawingSupplier mItemDrawingSupplier;

	/**
	 * Creates a new renderer.
	 *
	 * @param xOffset the depth to the right, in pixels.
	 * @param yOffset the depth upwards, in pixels.
	 */
	public CustomHorizontalBarRenderer3D(int xOffset, int yOffset)
	{
		super(xOffset, yOffset);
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
	 * Draws one bar. The front faces lie in the data area less the depth, as the 3D axis and walls
	 * expect.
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
			// For a data area at 0,0 of 400 by 300 with offsets 12 and 8, the faces lie at 0,8 in
			// 388 by 292, leaving room for the depth drawn up and right.
			Rectangle2D area = new Rectangle2D.Double(dataArea.getX(), dataArea.getY() + getYOffset(),
					dataArea.getWidth() - getXOffset(), dataArea.getHeight() - getYOffset());

			// Positions along the category axis use the reduced height, so bars and depth together
			// fit the full data area.
			double y = CategoryBarSupport.getBarStart(this, domainAxis, area, area.getHeight(), row, column);
			double x0 = rangeAxis.translateValueToJava2D(CategoryBarSupport.clip(this, 0.0), area);
			double x1 = rangeAxis.translateValueToJava2D(CategoryBarSupport.clip(this, value.doubleValue()), area);

			Rectangle2D bar = new Rectangle2D.Double(Math.min(x0, x1), y, Math.abs(x1 - x0), getBarWidth());

			// The paint is chosen once, so front, top and side share it.
			Paint paint = getItemPaint(data, dataset, row, column, bar);
			g2.setPaint(paint);
			g2.fill(bar);
			// The faces are drawn after the front and before the outline, so the outline stays on
			// top.
			CategoryBarSupport.fill3DFaces(g2, bar, paint, getXOffset(), getYOffset());

			CategoryBarSupport.drawOutline(this, g2, bar, getBarWidth(), dataset, row, column);

			// The depth offsets push the label clear of the side face.
			CategoryBarSupport.drawValueLabel(g2, plot, value, bar, true, getXOffset(), getYOffset());
			CategoryBarSupport.addEntity(this, bar, data, row, column);
		}
	}
}
