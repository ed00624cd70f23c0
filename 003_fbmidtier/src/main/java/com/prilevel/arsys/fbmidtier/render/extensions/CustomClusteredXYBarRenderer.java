/*
 * Draws interval XY data as side-by-side bars. initialise saves the pixel position of the base
 * line. drawItem then turns each item's start and end X into a pixel band, trims it by the margin
 * and gives series s the s-th equal slice, filled from the base line to the Y value. The fill
 * comes from getItemPaint, which asks the ItemDrawingSupplier first; outlines and tooltip or link
 * entities follow. initialise must run before drawItem in each pass, since translatedRangeZero is
 * set only there.
 */
package com.prilevel.arsys.fbmidtier.render.extensions;

import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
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
 * Clustered XY bar renderer for a horizontal domain axis; HorizontalClusteredXYBarRenderer is its
 * sideways twin. The interval on the domain axis sets each bar's band, which the series share in
 * equal slices, and the Y value sets the bar's height from the base line.
 */
public class CustomClusteredXYBarRenderer
		extends ClusteredXYBarRenderer
		implements UsesItemDrawingSupplier, SupportsItemPaintForShape
{
	/**
	 * Fraction of each band removed before the band is split among the series.
	 */
	private double margin;
	/**
	 * When set, the band is moved left by half its width so it is centred on the start X value.
	 */
	private boolean centerBarAtStartValue;
	/**
	 * Pixel position of the base line, written by initialise and read by every drawItem of the
	 * pass.
	 */
	private double translatedRangeZero;
	/**
	 * Optional. When null, every bar takes the series paint.
	 */
	private ItemDrawingSupplier mItemDrawingSupplier;

	/**
	 * Creates a new renderer.
	 *
	 * @param margin the fraction of the bar width to cut off.
	 * @param centerBarAtStartValue whether bars are centred on the start X value.
	 */
	public CustomClusteredXYBarRenderer(double margin, boolean centerBarAtStartValue)
	{
		super(margin, centerBarAtStartValue);

		// Kept locally because drawItem does its own sizing with these settings.
		this.margin = margin;
		this.centerBarAtStartValue = centerBarAtStartValue;
	}

	/**
	 * Saves the translated base line of the range axis for drawItem: zero, or the axis minimum
	 * when the axis starts above zero.
	 */
	@Override
	public void initialise(Graphics2D g2, Rectangle2D dataArea, XYPlot plot,
						   XYDataset data, ChartRenderingInfo info)
	{
		super.initialise(g2, dataArea, plot, data, info);
		ValueAxis rangeAxis = plot.getRangeAxis();
		// For an axis from 20 to 100 the base is 20; for one from -50 to 50 it is 0.
		double rangeZero = Math.max(0.0, rangeAxis.getMinimumAxisValue());
		translatedRangeZero = rangeAxis.translateValueToJava2D(rangeZero, dataArea);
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
			// The supplier sees the bar's bounds, so its paint can depend on the bar's place and
			// size. Null leaves the choice to the series.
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
	 * Legend entries are built by LegendItemFactory for this renderer, dataset index and series.
	 */
	public LegendItem getLegendItem(int datasetIndex, int series)
	{
		return LegendItemFactory.getInstance().createLegendItem(this, datasetIndex, series);
	}

	/**
	 * Draws one bar: its slice of the item's band, from the base line to the Y value.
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
		// drawItem needs an IntervalXYDataset; other dataset types fail this cast.
		IntervalXYDataset intervalData = (IntervalXYDataset) data;
		Number valueNumber = intervalData.getYValue(series, item);

		if(valueNumber != null)
		{
			double translatedValue = rangeAxis.translateValueToJava2D(
					valueNumber.doubleValue(), dataArea);
			double translatedStartX = domainAxis.translateValueToJava2D(
					intervalData.getStartXValue(series, item).doubleValue(), dataArea);
			double translatedEndX = domainAxis.translateValueToJava2D(
					intervalData.getEndXValue(series, item).doubleValue(), dataArea);

			// The band is at least one pixel wide; an inverted axis gives an end left of the start.
			double translatedWidth = Math.max(1, Math.abs(translatedEndX - translatedStartX));
			translatedStartX = Math.min(translatedStartX, translatedEndX);

			if(centerBarAtStartValue)
			{
				translatedStartX -= translatedWidth / 2;
			}

			// The margin is cut off the band, half on each side.
			if(margin > 0)
			{
				// For a 40-pixel band and margin 0.2, 8 pixels are cut, leaving 32 that start 4
				// pixels further right.
				double cut = translatedWidth * margin;
				translatedWidth -= cut;
				translatedStartX += cut / 2;
			}

			// at least 1/8 of a pixel a series, so a bar never vanishes
			double seriesBarWidth = Math.max(0.125, translatedWidth / data.getSeriesCount());

			// With 4 series, those 32 pixels give each series 8, so series 2 starts 16 pixels into
			// the band. Taking the smaller y of base and value lets a negative value hang below
			// the base line.
			Rectangle2D bar = new Rectangle2D.Double(translatedStartX + seriesBarWidth * series,
					Math.min(translatedRangeZero, translatedValue), seriesBarWidth,
					Math.abs(translatedValue - translatedRangeZero));

			g2.setPaint(getItemPaint(data, datasetIndex, series, item, bar));
			g2.fill(bar);

			// only outline bars that are wide enough to show it
			if(seriesBarWidth > 3)
			{
				g2.setStroke(getItemOutlineStroke(datasetIndex, series, item));
				g2.setPaint(getItemOutlinePaint(datasetIndex, series, item));
				g2.draw(bar);
			}

			// Entities are collected only when the caller passed rendering info with an entity
			// collection.
			EntityCollection entities = info == null ? null : info.getEntityCollection();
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

				// The entity uses the drawn rectangle, so its tooltip and link area match the bar.
				entities.addEntity(new XYItemEntity(bar, tip, url, series, item));
			}
		}
	}
}
