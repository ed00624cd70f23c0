/*
 * Draws JFreeChart XY plots whose domain axis runs vertically, and a TitledLegend, into in-memory
 * images, then checks the geometry through the entities recorded in a ChartRenderingInfo. plot
 * wires a dataset, a vertical domain axis and a horizontal range axis into a CustomXYPlot and
 * fixes both ranges. draw renders that plot at 400 by 300 pixels, and entity picks a recorded
 * entity by type and tooltip. The legend test works differently: it scans the image's pixels for
 * the title's colour.
 */
package com.prilevel.arsys.fbmidtier.render.extensions;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.Date;
import java.util.Iterator;

import org.jfree.chart.ChartRenderingInfo;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.Legend;
import org.jfree.chart.axis.HorizontalNumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.axis.VerticalNumberAxis;
import org.jfree.chart.entity.ChartEntity;
import org.jfree.chart.entity.XYItemEntity;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.AreaXYRenderer;
import org.jfree.chart.renderer.StandardXYItemRenderer;
import org.jfree.chart.renderer.XYItemRenderer;
import org.jfree.data.XYDataset;
import org.jfree.data.XYSeries;
import org.jfree.data.XYSeriesCollection;
import org.jfree.data.time.SimpleTimePeriod;
import org.jfree.data.time.TimePeriodValues;
import org.jfree.data.time.TimePeriodValuesCollection;
import org.junit.jupiter.api.Test;

/**
 * Horizontal XY charts (vertical domain axis) and the titled legend, drawn into an image.
 */
class HorizontalXYChartsTest
{
	/**
	 * The single period runs from 20 to 40 on the vertical domain axis. Java2D y grows downward,
	 * so the interval's upper end 40 must become the bar's top edge (minY) and 20 its bottom edge
	 * (maxY).
	 */
	@Test
	void stackedHorizontalBarSpansItsIntervalOnTheVerticalAxis()
	{
		TimePeriodValues values = new TimePeriodValues("A");
		values.add(new SimpleTimePeriod(new Date(20), new Date(40)), 5.0);
		ValueAxis domainAxis = new VerticalNumberAxis("x");
		XYPlot plot = plot(new TimePeriodValuesCollection(values), domainAxis,
				new StackedHorizontalXYBarRenderer(0.0));

		ChartRenderingInfo info = draw(plot);

		Rectangle2D bar = entity(info, XYItemEntity.class, null).getArea().getBounds2D();
		// The expected positions come from the same axis object and from the data area that info
		// holds after drawing, so both sides use one mapping; one pixel of tolerance absorbs
		// rounding.
		assertEquals(domainAxis.translateValueToJava2D(40, info.getDataArea()), bar.getMinY(), 1.0);
		assertEquals(domainAxis.translateValueToJava2D(20, info.getDataArea()), bar.getMaxY(), 1.0);
	}

	@Test
	void horizontalAreaLinesSkipAPreviousNullValue()
	{
		// Items sit at x 10, 20 and 30, and the middle one is null, so the third item's
		// predecessor has no value.
		XYSeries series = new XYSeries("A");
		series.add(10.0, 2.0);
		series.add(20.0, null);
		series.add(30.0, 4.0);

		ChartRenderingInfo info = draw(plot(new XYSeriesCollection(series), new VerticalNumberAxis("x"),
				new HorizontalAreaXYRenderer(AreaXYRenderer.LINES)));

		// drawing the item after the null one does not fail; the null item adds no entity
		int entities = 0;
		for(Iterator it = info.getEntityCollection().iterator(); it.hasNext(); it.next())
		{
			entities++;
		}
		// Two entities are expected, one for each of the two non-null items.
		assertEquals(2, entities);
	}

	@Test
	void centredLegendTitleSitsInTheMiddleOfTheLegend()
	{
		XYSeries series = new XYSeries("A series with a rather long name");
		series.add(1.0, 1.0);
		JFreeChart chart = new JFreeChart(new XYPlot(new XYSeriesCollection(series),
				new HorizontalNumberAxis("x"), new VerticalNumberAxis("y"), new StandardXYItemRenderer()));
		TitledLegend legend = new TitledLegend(chart);
		legend.setAnchor(Legend.WEST);
		legend.setTitle("T");
		// The title is painted in this colour so the pixel scan below can tell its pixels apart.
		Color titleColor = new Color(0x12, 0x34, 0x56);
		legend.setTitlePaint(titleColor);
		legend.setTitleHorizontalAlignment(4);
		ChartRenderingInfo info = new ChartRenderingInfo();
		// The info must be set before draw so the legend records its item entities into it.
		legend.setInfo(info);

		BufferedImage image = new BufferedImage(600, 300, BufferedImage.TYPE_INT_RGB);
		legend.draw(image.createGraphics(), new Rectangle(0, 0, 600, 300));

		// The legend item is found by a tooltip equal to the series name.
		Rectangle2D item = entity(info, ChartEntity.class, series.getName()).getArea().getBounds2D();
		// The starting values make the first matching pixel replace both. If no pixel matched, the
		// computed centre would be far off and the assertion would fail.
		int minX = Integer.MAX_VALUE, maxX = -1;
		// The centre (minX + maxX + 1) / 2.0 treats each pixel as a unit square; for example,
		// title pixels in columns 100 to 199 give 150, which must lie within 3 pixels of the
		// item's centre.
		for(int x = 0; x < 600; x++)
		{
			for(int y = 0; y < 300; y++)
			{
				if(image.getRGB(x, y) == titleColor.getRGB())
				{
					minX = Math.min(minX, x);
					maxX = Math.max(maxX, x);
				}
			}
		}
		// the only item is the widest, so its bounds are the legend's
		assertEquals(item.getCenterX(), (minX + maxX + 1) / 2.0, 3.0);
	}

	/**
	 * Both ranges are fixed after the axes are in the plot: domain 0 to 100 and range 0 to 10.
	 * Expected positions therefore follow these numbers, not the data.
	 */
	private static XYPlot plot(XYDataset data, ValueAxis domainAxis, XYItemRenderer renderer)
	{
		XYPlot plot = new CustomXYPlot(data, domainAxis, new HorizontalNumberAxis("y"));
		plot.setRenderer(renderer);
		domainAxis.setRange(0, 100);
		plot.getRangeAxis().setRange(0, 10);
		return plot;
	}

	private static ChartRenderingInfo draw(XYPlot plot)
	{
		ChartRenderingInfo info = new ChartRenderingInfo();
		BufferedImage image = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
		// The chart has no title, and the false flag leaves out the legend, so the plot takes the
		// whole image and only plot entities are recorded.
		new JFreeChart(null, null, plot, false).draw(image.createGraphics(), new Rectangle(0, 0, 400, 300), info);
		return info;
	}

	/**
	 * Returns the first entity in iteration order that is an instance of type; a null toolTip
	 * matches any tooltip, otherwise the tooltip must be equal. If nothing matches, it throws an
	 * AssertionError naming both.
	 */
	private static ChartEntity entity(ChartRenderingInfo info, Class<?> type, String toolTip)
	{
		for(Iterator it = info.getEntityCollection().iterator(); it.hasNext();)
		{
			ChartEntity entity = (ChartEntity)it.next();
			if(type.isInstance(entity) && (toolTip == null || toolTip.equals(entity.getToolTipText())))
			{
				return entity;
			}
		}
		throw new AssertionError("no " + type.getSimpleName() + " " + toolTip);
	}
}
