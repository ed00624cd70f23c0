/*
 * Fills one five-sided piece of a category area chart for each non-null cell. The piece covers its
 * category's slot and rises from the base line to the cell value at the middle. At the slot edges
 * it meets its neighbours' pieces at the averages of adjacent values. The paint comes from
 * getItemPaint, which asks the supplier set by setItemDrawingSupplier first. The polygon itself
 * becomes the entity area when the rendering info holds an entity collection.
 */
package com.prilevel.arsys.fbmidtier.render.extensions;

import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;

import org.jfree.chart.LegendItem;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.entity.CategoryItemEntity;
import org.jfree.chart.entity.EntityCollection;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.renderer.AreaRenderer;
import org.jfree.data.CategoryDataset;
import org.jfree.data.Dataset;

/**
 * Category area renderer with the category axis running horizontally and values vertically;
 * HorizontalAreaRenderer is its sideways twin. The paint comes from the ItemDrawingSupplier when
 * one is set, otherwise from the series settings.
 */
public class VerticalAreaRenderer
		extends AreaRenderer
		implements UsesItemDrawingSupplier, SupportsItemPaintForShape
{
	/**
	 * Null until setItemDrawingSupplier is called; while null, every piece uses the series paint.
	 */
	private ItemDrawingSupplier mItemDrawingSupplier;

	/**
	 * Creates a new renderer.
	 */
	public VerticalAreaRenderer()
	{
		// No tool tip or URL generator is given; setToolTipGenerator can add one later, as the
		// test does.
		super(null, null);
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
			// The supplier sees the polygon's bounding box; a null answer leaves the choice to the
			// series paint.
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
	 * Draws this column's piece of the area: from the category start to its end, with the value
	 * at the middle and the edges halfway to the neighbouring values (0 at the ends and next to
	 * null values).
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
			// The column count comes from the dataset, so the slot positions follow the dataset's
			// columns.
			int count = data.getColumnCount();
			// Start, middle and end of the slot are each rounded to whole pixels.
			float x0 = (float)Math.round(domainAxis.getCategoryStart(column, count, dataArea));
			float x1 = (float)Math.round(domainAxis.getCategoryMiddle(column, count, dataArea));
			float x2 = (float)Math.round(domainAxis.getCategoryEnd(column, count, dataArea));

			double yy1 = value.doubleValue();
			double yy0 = 0;
			// For example, values 2, 6, 4 give the middle column edges of (2+6)/2=4 and (6+4)/2=5
			// around its peak of 6. The first column's left edge and the last column's right edge
			// drop to 0.
			if(column > 0 && data.getValue(row, column - 1) != null)
			{
				yy0 = (data.getValue(row, column - 1).doubleValue() + yy1) / 2d;
			}
			double yy2 = 0;
			if(column < count - 1 && data.getValue(row, column + 1) != null)
			{
				yy2 = (data.getValue(row, column + 1).doubleValue() + yy1) / 2d;
			}

			// The base is zero, or the axis minimum when the axis starts above zero.
			float yz = (float)rangeAxis.translateValueToJava2D(Math.max(0d, rangeAxis.getMinimumAxisValue()), dataArea);

			// Path order: base at the left edge, left edge height, middle peak, right edge height,
			// base at the right edge, then closed back to the start.
			GeneralPath area = new GeneralPath();
			area.moveTo(x0, yz);
			area.lineTo(x0, (float)rangeAxis.translateValueToJava2D(yy0, dataArea));
			area.lineTo(x1, (float)rangeAxis.translateValueToJava2D(yy1, dataArea));
			area.lineTo(x2, (float)rangeAxis.translateValueToJava2D(yy2, dataArea));
			area.lineTo(x2, yz);
			area.closePath();

			g2.setPaint(getItemPaint(data, dataset, row, column, area));
			g2.fill(area);

			// Entities are added only when the renderer holds rendering info with an entity
			// collection.
			EntityCollection entities = getInfo() == null ? null : getInfo().getEntityCollection();
			if(entities != null)
			{
				String tip = null;
				if(getToolTipGenerator() != null)
				{
					tip = getToolTipGenerator().generateToolTip(data, row, column);
				}

				String url = null;
				if(getURLGenerator() != null)
				{
					url = getURLGenerator().generateURL(data, row, column);
				}

				// The entity area is the polygon itself, so its bounds reach down to the base
				// line; the test samples pixels just above that base.
				entities.addEntity(new CategoryItemEntity(area, tip, url, row,
						data.getColumnKey(column), column));
			}
		}
	}
}
