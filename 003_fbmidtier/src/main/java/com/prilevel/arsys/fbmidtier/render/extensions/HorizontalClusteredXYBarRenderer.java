package com.prilevel.arsys.fbmidtier.render.extensions;

import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Rectangle2D;

import org.jfree.chart.ChartRenderingInfo;
import org.jfree.chart.CrosshairInfo;
import org.jfree.chart.LegendItem;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.entity.EntityCollection;
import org.jfree.chart.entity.XYItemEntity;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.ClusteredXYBarRenderer;
import org.jfree.data.Dataset;
import org.jfree.data.IntervalXYDataset;
import org.jfree.data.XYDataset;

/**
 * Clustered XY bar renderer drawn sideways. The interval on the domain axis sets each bar's
 * vertical band, and the Y value sets the bar's length from the base line. Series share the band
 * in equal slices.
 */
public class HorizontalClusteredXYBarRenderer
		extends ClusteredXYBarRenderer
		implements UsesItemDrawingSupplier, SupportsItemPaintForShape
{
	private double margin;
	private boolean centerBarAtStartValue;
	private double translatedRangeZero;
	private ItemDrawingSupplier mItemDrawingSupplier;

	/**
	 * Creates a new renderer with no margin and bars starting at the
	 * start X value.
	 */
	public HorizontalClusteredXYBarRenderer()
	{
		this(0.0, false);
	}

	/**
	 * Creates a new renderer.
	 *
	 * @param margin the fraction of the bar height to cut off.
	 * @param centerBarAtStartValue whether bars are centred on the start X value.
	 */
	public HorizontalClusteredXYBarRenderer(double margin, boolean centerBarAtStartValue)
	{
		super(margin, centerBarAtStartValue);

		// Kept locally because drawItem does its own sizing with these settings.
		this.margin = margin;
		this.centerBarAtStartValue = centerBarAtStartValue;
	}

	/**
	 * Overrides the superclass initialise method.  This serves only
	 * to save the translated zero value of the range axis
	 * for use in drawing the bar
	 * @param g2 the graphics device.
	 * @param dataArea the data area.
	 * @param plot the plot.
	 * @param info collects information about the drawing.
	 * @param data the dataset for the chart being drawn.
	 */
	@Override
	public void initialise(Graphics2D g2, Rectangle2D dataArea, XYPlot plot,
						   XYDataset data, ChartRenderingInfo info)
	{
		super.initialise(g2, dataArea, plot, data, info);
		ValueAxis rangeAxis = plot.getRangeAxis();

		// Must run before drawItem, which reads translatedRangeZero. The base is zero, or the axis
		// minimum when the axis starts above zero.
		double rangeZero = Math.max(0.0, rangeAxis.getMinimumAxisValue());
		translatedRangeZero = rangeAxis.translateValueToJava2D(rangeZero, dataArea);
	}

	/**
	 * Sets the drawing supplier to use.
	 *
	 * @param ids the drawing supplier.
	 */
	@Override
	public void setItemDrawingSupplier(ItemDrawingSupplier ids)
	{
		mItemDrawingSupplier = ids;
	}

	/**
	* Returns the paint for an item.
	*
	* @param dataset  the index of the series (zero-based).
	*
	* @return the paint for the series.
	*/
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

		// Either there is no supplier or it returned null, so the series paint is used.
		return getItemPaint(dataset, row, col);
	}

	/**
	 * Returns the stroke for the outline of an item.
	 *
	 * @param dataset  the index of the series (zero-based).
	 *
	 * @return the stroke.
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
	 * Returns the paint for the outline of an item.
	 *
	 * @param dataset  the index of the series (zero-based).
	 *
	 * @return the paint.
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
	 * Draw the item.  This overrides the methods for ClusteredBar
	 * and XYBar and handles such items as bar height, item and
	 * series margins (if needed).
	 *
	 * @param g2 - the graphics object to use to draw with.
	 * @param dataArea - the area to draw into.
	 * @param info - chart information bundle
	 * @param plot - the plot being drawn
	 * @param domainAxis - the x axis
	 * @param rangeAxis - the y axis
	 * @param data - the dataset
	 * @param datasetIndex - the dataset index
	 * @param series - the series to draw item for
	 * @param item - the item to draw
	 * @param crosshairInfo - crosshair information bundle
	 */
	public void drawItem(Graphics2D g2,
			Rectangle2D dataArea,
			ChartRenderingInfo info,
			XYPlot plot,
			ValueAxis domainAxis,
			ValueAxis rangeAxis,
			XYDataset data,
			int datasetIndex,
			int series,
			int item,
			CrosshairInfo crosshairInfo)
	{
		// value is the length of the bar
		IntervalXYDataset intervalData = (IntervalXYDataset) data;
		Number valueNumber = intervalData.getYValue(series, item);

		if(valueNumber != null)
		{
			double translatedValue = rangeAxis.translateValueToJava2D(
					valueNumber.doubleValue(), dataArea);

			// the start position of the bar along the domain axis
			Number startYNumber = intervalData.getStartXValue(series, item);
			double translatedStartY = domainAxis.translateValueToJava2D(
					startYNumber.doubleValue(), dataArea);

			// the end position of the bar along the domain axis
			Number endYNumber = intervalData.getEndXValue(series, item);
		    double translatedEndY = domainAxis.translateValueToJava2D(
		            endYNumber.doubleValue(), dataArea);

		    // We will use the max of 1 or the width of the series for the
		    // series width
		    double translatedHeight = Math.max(1, Math.abs(translatedEndY - translatedStartY));
		    double translatedWidth = Math.abs(translatedValue - translatedRangeZero);

		    if(centerBarAtStartValue)
		    {
		        // Moves the band up by half its height so it is centred on the start value.
		        translatedStartY -= translatedHeight / 2;
		    }
		    else
		    {
		        // The band spans the interval, starting from whichever end lies higher.
		        translatedStartY = Math.min(translatedStartY, translatedEndY);
		    }

		    // To handle the margin, we'll just subtract the margin percentage
		    // from the height and offset the start position by half of the
		    // margin percentage
			if(margin > 0)
			{
			    // For example, height 20 with margin 0.2 cuts 4 pixels, leaving 16 and starting 2
			    // pixels lower, so the band stays centred.
			    double cut = translatedHeight * margin;
			    translatedHeight -= cut;
			    translatedStartY += cut / 2;
		    }

			// Now we can start dealing with the actual bars
			int numSeries = data.getSeriesCount();

			// Adjust the bar position to handle multiple series
			double seriesBarHeight = translatedHeight / numSeries;

			// If the bar height is less than 1/8 of a pixel, we'll just hard set it
			if(seriesBarHeight < 0.125)
			{
				// The minimum slice keeps a bar from vanishing when many series share a thin band.
				seriesBarHeight = 0.125;
			}

			Rectangle2D bar = new Rectangle2D.Double(Math.min(translatedRangeZero,
					translatedValue), translatedStartY + seriesBarHeight * series,
					translatedWidth, seriesBarHeight);

			// The paint is looked up after the rectangle is built because a supplier paint
			// receives its bounds.
			Paint seriesPaint = getItemPaint(data, datasetIndex, series, item, bar);

			Paint seriesOutlinePaint = getItemOutlinePaint(data, datasetIndex, series, item);

			g2.setPaint(seriesPaint);
			g2.fill(bar);

			// only outline bars that are tall enough to show it
			if(seriesBarHeight > 3)
			{
				g2.setStroke(getItemOutlineStroke(data, datasetIndex, series, item));
				g2.setPaint(seriesOutlinePaint);
				g2.draw(bar);
			}

	    	if(info != null)
			{
				EntityCollection entities = info.getEntityCollection();
				if(entities != null)
				{
					String tip = null;
					if(getToolTipGenerator() != null)
					{
						tip = getToolTipGenerator().generateToolTip(data, series, item);
					}

					String url = null;
					if(getURLGenerator() != null)
					{
						url = getURLGenerator().generateURL(data, series, item);
					}

					// The drawn rectangle becomes the clickable and hover region for this item.
					XYItemEntity entity = new XYItemEntity(bar, tip, url, series, item);
					entities.addEntity(entity);
				}
			}
	    }
	}
}
