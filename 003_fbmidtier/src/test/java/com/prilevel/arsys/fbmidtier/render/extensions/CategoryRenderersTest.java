/*
 * Renders real charts into 400x300 images and checks the results through the entity areas
 * collected in ChartRenderingInfo and through sampled pixel colours. The stacked test checks that
 * segments sit end to end and that the range axis covers the total. The area test checks paint
 * precedence between supplier and series, and the shape of the middle piece. Both go through the
 * draw helper, which installs a tool tip generator, draws, and asserts the expected item count
 * before returning the entity bounds.
 */
package com.prilevel.arsys.fbmidtier.render.extensions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jfree.chart.ChartRenderingInfo;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.HorizontalCategoryAxis;
import org.jfree.chart.axis.HorizontalNumberAxis3D;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.axis.VerticalCategoryAxis;
import org.jfree.chart.axis.VerticalNumberAxis;
import org.jfree.chart.entity.CategoryItemEntity;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.HorizontalCategoryPlot;
import org.jfree.chart.plot.VerticalCategoryPlot;
import org.jfree.chart.renderer.AbstractCategoryItemRenderer;
import org.jfree.chart.tooltips.StandardCategoryToolTipGenerator;
import org.jfree.data.Dataset;
import org.jfree.data.DefaultCategoryDataset;
import org.junit.jupiter.api.Test;

/**
 * The two category renderers that have no counterpart in the chart library, drawn into an image.
 */
class CategoryRenderersTest
{
	@Test
	void stackedHorizontalBars3DStackEachRowOnTheRowsBefore()
	{
		DefaultCategoryDataset data = new DefaultCategoryDataset();
		data.addValue(5, "A", "Q1");
		data.addValue(3, "B", "Q1");
		// Null generators are given here; the helper sets a tool tip generator before drawing.
		StackedHorizontalBarRenderer3D renderer = new StackedHorizontalBarRenderer3D(10, 10, null, null);
		ValueAxis rangeAxis = new HorizontalNumberAxis3D("value");
		CategoryPlot plot = new HorizontalCategoryPlot(data, new VerticalCategoryAxis("x"), rangeAxis, renderer);

		// Two items: rows A and B in the single category Q1.
		Rectangle2D[] bars = draw(plot, renderer, 2);

		// B starts where A ends, and the axis reaches the stack's total
		assertEquals(bars[0].getMaxX(), bars[1].getMinX(), 1.0);
		// 5 + 3: the axis must cover the stack total, not only the largest single value.
		assertTrue(rangeAxis.getMaximumAxisValue() >= 8.0);
	}

	@Test
	void verticalAreaTakesTheSupplierPaintBeforeTheSeriesPaint()
	{
		DefaultCategoryDataset data = new DefaultCategoryDataset();
		data.addValue(2, "A", "Q1");
		data.addValue(6, "A", "Q2");
		data.addValue(4, "A", "Q3");
		VerticalAreaRenderer renderer = new VerticalAreaRenderer();
		// Red for series 0 of dataset 0, the fallback wherever the supplier returns null.
		renderer.setSeriesPaint(0, 0, Color.RED);
		renderer.setItemDrawingSupplier(new ItemDrawingSupplier()
		{
			public Paint getItemPaint(Dataset d, int series, int item, Rectangle2D bounds)
			{
				// Only column Q2 (item 1) gets blue; the other columns fall back to red.
				return item == 1 ? Color.BLUE : null;
			}

			public Stroke getItemStroke(Dataset d, int series, int item)
			{
				return null;
			}

			public Stroke getItemOutlineStroke(Dataset d, int series, int item)
			{
				return null;
			}

			public Paint getItemOutlinePaint(Dataset d, int series, int item)
			{
				return null;
			}
		});
		CategoryPlot plot = new VerticalCategoryPlot(data, new HorizontalCategoryAxis("x"),
				new VerticalNumberAxis("value"), renderer);

		BufferedImage image = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
		// There is one row, so the three areas come back in column order Q1, Q2, Q3.
		Rectangle2D[] areas = draw(plot, renderer, 3, image);

		assertEquals(Color.RED.getRGB(), pixelNearBase(image, areas[0]));
		assertEquals(Color.BLUE.getRGB(), pixelNearBase(image, areas[1]));
		// the middle column's piece peaks at its value
		assertTrue(areas[1].getHeight() > areas[2].getHeight());
	}

	private static Rectangle2D[] draw(CategoryPlot plot, AbstractCategoryItemRenderer renderer, int items)
	{
		return draw(plot, renderer, items, new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB));
	}

	/**
	 * Draws the chart and returns the bounds of the items' entities in drawing order; with one row
	 * or one column that is the item order.
	 */
	private static Rectangle2D[] draw(CategoryPlot plot, AbstractCategoryItemRenderer renderer,
			int items, BufferedImage image)
	{
		// Each item entity then carries a generated tool tip.
		renderer.setToolTipGenerator(new StandardCategoryToolTipGenerator());
		ChartRenderingInfo info = new ChartRenderingInfo();
		// The info gathers entities from the renderer during the draw.
		new JFreeChart(plot).draw(image.createGraphics(), new Rectangle(0, 0, 400, 300), info);

		List<Rectangle2D> bounds = new ArrayList<>();
		for(Iterator it = info.getEntityCollection().iterator(); it.hasNext();)
		{
			Object entity = it.next();
			// Other entity kinds in the collection are skipped.
			if(entity instanceof CategoryItemEntity)
			{
				bounds.add(((CategoryItemEntity)entity).getArea().getBounds2D());
			}
		}
		// A count mismatch fails here, before any test reads the array.
		assertEquals(items, bounds.size());
		return bounds.toArray(new Rectangle2D[0]);
	}

	private static int pixelNearBase(BufferedImage image, Rectangle2D area)
	{
		// Reads the pixel at the area's centre column, 3 pixels above its bottom edge, which lies
		// inside the fill near the base line.
		return image.getRGB((int)area.getCenterX(), (int)area.getMaxY() - 3);
	}
}
