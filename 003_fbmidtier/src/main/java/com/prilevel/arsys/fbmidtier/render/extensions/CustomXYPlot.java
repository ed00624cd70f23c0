/*
 * Lays out and draws an XY plot whose domain axis may stand vertically and whose range axis may
 * lie horizontally. Both data-range callbacks go through getDataRange, which picks the X or Y
 * extent of the dataset by whether the asking axis is the domain axis. draw hands every other
 * arrangement to XYPlot. For a vertical domain with a horizontal range, it trims the insets and
 * has the horizontal axis reserve height before the vertical axis reserves width. It then places
 * the data area and draws the background, axes, clipped gridlines and the renderer's items.
 * Finally it restores the graphics state and outlines the area.
 */
package com.prilevel.arsys.fbmidtier.render.extensions;

import java.awt.AlphaComposite;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Shape;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.util.Iterator;

import org.jfree.chart.ChartRenderingInfo;
import org.jfree.chart.CrosshairInfo;
import org.jfree.chart.axis.HorizontalAxis;
import org.jfree.chart.axis.Tick;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.axis.VerticalAxis;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.Dataset;
import org.jfree.data.DatasetUtilities;
import org.jfree.data.Range;
import org.jfree.data.XYDataset;

/**
 * XY plot that also accepts a vertical domain axis with a horizontal range axis, as the horizontal
 * chart orientations build it. The horizontal renderers of this package draw X values vertically
 * and Y values horizontally. With a horizontal domain axis the plot behaves as XYPlot.
 */
public class CustomXYPlot extends XYPlot
{
	/**
	 * Creates a new plot.
	 *
	 * @param data the dataset.
	 * @param domainAxis the axis for the X values, horizontal or vertical.
	 * @param rangeAxis the axis for the Y values, across the domain axis.
	 */
	public CustomXYPlot(XYDataset data, ValueAxis domainAxis, ValueAxis rangeAxis)
	{
		super(data, domainAxis, rangeAxis);
	}

	/**
	 * An axis asks for the data range it shows. The domain axis shows the X values and the range
	 * axis the Y values, whichever way each axis runs.
	 */
	public Range getHorizontalDataRange(ValueAxis axis)
	{
		// Both orientations give the same answer, because the extent depends on the axis's role,
		// not its direction.
		return getDataRange(axis);
	}

	public Range getVerticalDataRange(ValueAxis axis)
	{
		return getDataRange(axis);
	}

	private Range getDataRange(ValueAxis axis)
	{
		Dataset data = getDataset();
		// With no dataset, the axis gets null.
		if(data == null)
		{
			return null;
		}
		// This is an identity comparison: any axis other than the current domain axis, including
		// the range axis, gets the Y extent.
		return axis == getDomainAxis() ? DatasetUtilities.getDomainExtent(data)
				: DatasetUtilities.getRangeExtent(data);
	}

	/**
	 * Draws the plot. A vertical domain axis reserves width and the horizontal range axis reserves
	 * height, the opposite of XYPlot; the gridlines follow the axes.
	 */
	public void draw(Graphics2D g2, Rectangle2D plotArea, ChartRenderingInfo info)
	{
		ValueAxis domainAxis = getDomainAxis();
		ValueAxis rangeAxis = getRangeAxis();
		// Only a non-horizontal domain axis with a horizontal range axis takes the custom path. A
		// horizontal domain with a vertical range, or two vertical axes, go to super.draw.
		if(domainAxis instanceof HorizontalAxis || !(rangeAxis instanceof HorizontalAxis))
		{
			super.draw(g2, plotArea, info);
			return;
		}

		if(info != null)
		{
			// The area is recorded before the insets are removed.
			info.setPlotArea(plotArea);
		}
		Insets insets = getInsets();
		if(insets != null)
		{
			// For example, a 400x300 area at (0,0) with insets of 5 on every side becomes 390x290
			// at (5,5).
			plotArea = new Rectangle2D.Double(plotArea.getX() + insets.left,
					plotArea.getY() + insets.top,
					plotArea.getWidth() - insets.left - insets.right,
					plotArea.getHeight() - insets.top - insets.bottom);
		}

		// Height is reserved first because the vertical axis's width call takes that height and
		// the range axis location.
		double hAxisHeight = ((HorizontalAxis)rangeAxis).reserveHeight(g2, this, plotArea,
				getRangeAxisLocation());
		// The domain axis is cast to VerticalAxis; the check above proved only that it is not
		// horizontal, so a domain axis must implement VerticalAxis here.
		double vAxisWidth = ((VerticalAxis)domainAxis).reserveWidth(g2, this, plotArea,
				getDomainAxisLocation(), hAxisHeight, getRangeAxisLocation());

		// A left domain axis moves the data area right, a top range axis moves it down.
		Rectangle2D dataArea = new Rectangle2D.Double(
				getRectX(plotArea.getX(), vAxisWidth, 0.0, getDomainAxisLocation()),
				getRectY(plotArea.getY(), hAxisHeight, 0.0, getRangeAxisLocation()),
				plotArea.getWidth() - vAxisWidth, plotArea.getHeight() - hAxisHeight);
		// The data area is recorded for callers that read it back from the rendering info.
		if(info != null)
		{
			info.setDataArea(dataArea);
		}

		drawBackground(g2, dataArea);
		// The axes are drawn before the clip is applied, so their labels may lie outside the data
		// area.
		domainAxis.draw(g2, plotArea, dataArea, getDomainAxisLocation());
		rangeAxis.draw(g2, plotArea, dataArea, getRangeAxisLocation());

		// Clip and composite are saved so the gridlines and items can be confined and faded, then
		// restored for the outline.
		Shape savedClip = g2.getClip();
		Composite savedComposite = g2.getComposite();
		g2.clip(dataArea);
		// The foreground alpha applies to both the gridlines and the rendered items.
		g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, getForegroundAlpha()));

		// Domain ticks give horizontal lines, range ticks vertical lines.
		if(isDomainGridlinesVisible())
		{
			g2.setStroke(getDomainGridlineStroke());
			g2.setPaint(getDomainGridlinePaint());
			for(Iterator it = domainAxis.getTicks().iterator(); it.hasNext();)
			{
				// The vertical domain axis maps each tick to a y pixel, and the line runs across
				// the full data area width.
				double y = domainAxis.translateValueToJava2D(((Tick)it.next()).getNumericalValue(), dataArea);
				g2.draw(new Line2D.Double(dataArea.getMinX(), y, dataArea.getMaxX(), y));
			}
		}
		if(isRangeGridlinesVisible())
		{
			g2.setStroke(getRangeGridlineStroke());
			g2.setPaint(getRangeGridlinePaint());
			for(Iterator it = rangeAxis.getTicks().iterator(); it.hasNext();)
			{
				// The horizontal range axis maps each tick to an x pixel, and the line runs the
				// full data area height.
				double x = rangeAxis.translateValueToJava2D(((Tick)it.next()).getNumericalValue(), dataArea);
				g2.draw(new Line2D.Double(x, dataArea.getMinY(), x, dataArea.getMaxY()));
			}
		}

		// A fresh CrosshairInfo is passed, and this method keeps none of what it gathers.
		render(g2, dataArea, info, new CrosshairInfo());

		g2.setClip(savedClip);
		g2.setComposite(savedComposite);
		// The outline is drawn after the restore, so it is neither clipped nor faded.
		drawOutline(g2, dataArea);
	}
}
