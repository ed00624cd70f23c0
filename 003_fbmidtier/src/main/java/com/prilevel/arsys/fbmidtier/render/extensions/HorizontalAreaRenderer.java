package com.prilevel.arsys.fbmidtier.render.extensions;

import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;

import org.jfree.chart.LegendItem;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.entity.CategoryItemEntity;
import org.jfree.chart.entity.EntityCollection;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.renderer.AreaRenderer;
import org.jfree.chart.tooltips.CategoryToolTipGenerator;
import org.jfree.chart.urls.CategoryURLGenerator;
import org.jfree.data.CategoryDataset;
import org.jfree.data.Dataset;

/**
 * Category area renderer that draws each column as a band running across the plot: the category
 * axis runs vertically and values run horizontally. Paint and stroke come from the
 * ItemDrawingSupplier when one is set, otherwise from the series settings.
 */
public class HorizontalAreaRenderer
		extends AreaRenderer
		implements UsesItemDrawingSupplier, SupportsItemPaintForShape
{
	private ItemDrawingSupplier mItemDrawingSupplier;

	/**
	 * Creates a new renderer.
	 */
	public HorizontalAreaRenderer()
	{
		this(null, null);
	}


	/**
	 * Constructs a new renderer.
	 *
	 * @param toolTipGenerator the tool tip generator to use (null allowed).
	 * @param urlGenerator  the URL generator to use (null allowed).
	 */
	public HorizontalAreaRenderer(CategoryToolTipGenerator toolTipGenerator,
			CategoryURLGenerator urlGenerator)
	{
		super(toolTipGenerator, urlGenerator);
	}

	/**
	 * Sets the drawing supplier
	 */
	@Override
	public void setItemDrawingSupplier(
			ItemDrawingSupplier ids)
	{
		mItemDrawingSupplier = ids;
	}

	/**
	* Returns the paint to apply for an item.
	*
	* @param dataset  the index of the series (0-based).
	* @param row   the row index (0-based) for the series.
	* @param col   column (required for compatibility with CategoryItemRenderer)
	*
	* @return the item paint.
	*/
	@Override
	public Paint getItemPaint(Dataset data, int dataset, int row, int col, Shape bar)
	{
		// The supplier gets the bounds of the filled shape, so a supplier paint can depend on
		// where the item sits. When a supplier is set, bar must not be null.
		if(mItemDrawingSupplier != null)
		{
			Paint pr = mItemDrawingSupplier.getItemPaint(data, row, col, bar.getBounds2D());
			if(pr != null)
			{
				return pr;
			}
		}
		// Either there is no supplier or it returned null, so the renderer's own paint for this
		// series and item is used.
		return getItemPaint(dataset, row, col);
	}

	/**
	 * Returns the stroke to apply for an item.
	 *
	 * @param dataset  the index of the series (0-based).
	 * @param row   the row index (0-based) for the series.
	 * @param col   the column index (0-based) for the series.
	 *
	 * @return the item stroke.
	 */
	public Stroke getItemStroke(Dataset data, int dataset, int row, int col)
	{
		if(mItemDrawingSupplier != null)
		{
			Stroke str = mItemDrawingSupplier.getItemStroke(data, row, col);
			if(str != null)
			{
				return str;
			}
		}

		return getItemStroke(dataset, row, col);
	}

	/**
	 * Returns the stroke to apply for the outline of an item.
	 *
	 * @param dataset  the index of the series (0-based).
	 * @param row   the row index (0-based) for the series.
	 * @param col   the column index (0-based) for the series.
	 *
	 * @return the item outline stroke.
	 */
	public Stroke getItemOutlineStroke(Dataset data, int dataset, int row, int col)
	{
		if(mItemDrawingSupplier != null)
		{
			Stroke str = mItemDrawingSupplier.getItemOutlineStroke(data, row, col);
			if(str != null)
			{
				return str;
			}
		}

		return getItemOutlineStroke(dataset, row, col);
	}

	/**
	 * Returns the paint to apply for the outline of an item.
	 *
	 * @param dataset  the index of the series (0-based).
	 * @param row   the row index (0-based) for the series.
	 * @param col   the column index (0-based) for the series.
	 *
	 * @return the item outline paint.
	 */
	public Paint getItemOutlinePaint(Dataset data, int dataset, int row, int col)
	{
		if(mItemDrawingSupplier != null)
		{
			Paint olp = mItemDrawingSupplier.getItemOutlinePaint(data, row, col);
			if(olp != null)
			{
				return olp;
			}
		}

		return getItemOutlinePaint(dataset, row, col);
	}

	/**
	 * Returns a legend item that is customized for the series.
	 *
	 * @param datasetIndex  the dataset index.
	 * @param series   the series index (zero-based).
	 *
	 * @return the legend item, or <code>null</code>.
	 */
	public LegendItem getLegendItem(int datasetIndex, int series)
	{
		return LegendItemFactory.getInstance().createLegendItem(this, datasetIndex, series);
	}

	/**
	 * Draw the item.  This overrides AreaRenderer's method so that
	 * the data is drawn horizontally instead of vertically.
	 * Assumes the range axis is on the bottom and horizontal.
	 *
	 * Draws the area under the curve.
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
			// Start, middle and end of the column's slot give the top, peak and bottom of this
			// column's piece of the area.
			float y0 = (float)domainAxis.getCategoryStart(column, data.getColumnCount(),
					dataArea);
			float y1 = (float)domainAxis.getCategoryMiddle(column, data.getColumnCount(),
					dataArea);
			float y2 = (float)domainAxis.getCategoryEnd(column, data.getColumnCount(),
					dataArea);

			// Snapped to whole pixels so the piece edges land on pixel boundaries.
			y0 = (float)Math.round(y0);
			y1 = (float)Math.round(y1);
			y2 = (float)Math.round(y2);

			double xx1 = value.doubleValue();

			// The piece edges sit halfway to the neighbouring values, so neighbouring pieces meet.
			// For example, values 10, 30, 20 give column 1 the edges 20 and 25, with 30 at its
			// middle. The first and last columns, and null neighbours, use 0 instead.
			double xx0 = 0;
			if(column > 0)
			{
				Number n0 = data.getValue(row, column - 1);
				if(n0 != null)
				{
					xx0 = (n0.doubleValue() + xx1) / 2d;
				}
			}

			double xx2 = 0;
			if(column < data.getColumnCount() - 1)
			{
				Number n2 = data.getValue(row, column + 1);
				if(n2 != null)
				{
					xx2 = (n2.doubleValue() + xx1) / 2d;
				}
			}

			float x0 = (float)rangeAxis.translateValueToJava2D(xx0, dataArea);
			float x1 = (float)rangeAxis.translateValueToJava2D(xx1, dataArea);
			float x2 = (float)rangeAxis.translateValueToJava2D(xx2, dataArea);

			// The base is zero, or the axis minimum when the axis starts above zero, so the area
			// is closed against a value the axis shows.
			double rangeZero = Math.max(0d, rangeAxis.getMinimumAxisValue());
			float xz = (float)rangeAxis.translateValueToJava2D(rangeZero, dataArea);

			g2.setStroke(getItemStroke(data, dataset, row, column));

			// The outline runs base, upper edge, peak, lower edge, back to base, giving a
			// five-sided piece for this column.
			GeneralPath area = new GeneralPath();
			area.moveTo(xz, y0);
			area.lineTo(x0, y0);
			area.lineTo(x1, y1);
			area.lineTo(x2, y2);
			area.lineTo(xz, y2);
			area.closePath();

			// The paint is looked up after the path is built because a supplier paint receives the
			// shape's bounds.
			g2.setPaint(getItemPaint(data, dataset, row, column, area));
			g2.fill(area);

			// ENTITY DATA
			if(getInfo() != null)
			{
				EntityCollection entities = getInfo().getEntityCollection();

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

					// The whole filled piece becomes the clickable and hover region for this item.
					CategoryItemEntity entity =
							new CategoryItemEntity(area, tip, url, row, data.getColumnKey(column),
									column);

					entities.addEntity(entity);
				}
			}
		}
	}
}
