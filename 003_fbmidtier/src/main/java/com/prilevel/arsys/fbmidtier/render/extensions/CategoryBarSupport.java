/*
 * Static helpers that the bar renderers' drawItem methods call in turn. Geometry comes first
 * (getBarStart, getStackBase, clip), then drawing (fill3DFaces, drawOutline, drawValueLabel), then
 * addEntity for tooltips and links. They hold no state and read bar width, margins, clip bounds
 * and generators from the renderer passed in. Bar positions therefore rest on the width that
 * renderer's initialise set for the current pass.
 */
package com.prilevel.arsys.fbmidtier.render.extensions;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;

import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.entity.CategoryItemEntity;
import org.jfree.chart.entity.EntityCollection;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.renderer.AbstractCategoryItemRenderer;
import org.jfree.chart.renderer.BarRenderer;
import org.jfree.data.CategoryDataset;

/**
 * Bar geometry and drawing steps shared by the category bar renderers of this package, flat and
 * 3D, plain and stacked, vertical and horizontal.
 */
final class CategoryBarSupport
{
	/**
	 * Only static helpers; never instantiated.
	 */
	private CategoryBarSupport()
	{
	}

	/**
	 * Returns where a clustered bar starts along the category axis. The series of a category sit
	 * side by side, item margin apart, centred on the category; with the bar width the renderer
	 * computed this fills the category, and a capped bar width keeps the group centred.
	 *
	 * @param length the data area's extent along the category axis.
	 */
	static double getBarStart(BarRenderer renderer, CategoryAxis axis, Rectangle2D area,
			double length, int row, int column)
	{
		int rows = renderer.getRowCount();
		int columns = renderer.getColumnCount();
		// The item margin is a share of the axis length, spread over every column's inner gaps.
		// With length 400, margin 0.2, 4 columns and 3 rows, the gap is 400 * 0.2 / (4 * 2) = 10.
		// With a single row there is no gap and no division by zero.
		double gap = rows > 1 ? length * renderer.getItemMargin() / (columns * (rows - 1)) : 0.0;
		// With bar width 20 the group is 3 * 20 + 2 * 10 = 80 pixels wide.
		double group = rows * renderer.getBarWidth() + (rows - 1) * gap;
		// So the group starts 40 before the category middle, and row 1 starts at middle - 40 + 30
		// = middle - 10.
		return axis.getCategoryMiddle(column, columns, area) - group / 2 + row * (renderer.getBarWidth() + gap);
	}

	/**
	 * Returns the sum of the values below this one in its stack: the earlier rows of the column
	 * with the same sign, so positive values stack upwards and negative ones downwards from zero.
	 */
	static double getStackBase(CategoryDataset data, int row, int column, double value)
	{
		double base = 0.0;
		for(int ii = 0; ii < row; ii++)
		{
			Number n = data.getValue(ii, column);
			// Zero counts as positive and null cells add nothing. For rows 5, -3, 4, the third
			// value stacks on 5 and the second on 0.
			if(n != null && (n.doubleValue() >= 0.0) == (value >= 0.0))
			{
				base += n.doubleValue();
			}
		}
		return base;
	}

	/**
	 * Limits a value to the range axis, so a bar never reaches far outside the data area.
	 */
	static double clip(BarRenderer renderer, double value)
	{
		// With clip bounds 0 and 100, 150 becomes 100 and -20 becomes 0.
		return Math.max(renderer.getLowerClip(), Math.min(value, renderer.getUpperClip()));
	}

	/**
	 * Fills the top and the right side of a 3D bar whose front face is bar; the depth runs
	 * xOffset right and yOffset up. The side is darker when the paint is a plain colour.
	 */
	static void fill3DFaces(Graphics2D g2, Rectangle2D bar, Paint paint, double xOffset, double yOffset)
	{
		float x0 = (float)bar.getMinX();
		float x1 = (float)bar.getMaxX();
		float y0 = (float)bar.getMinY();
		float y1 = (float)bar.getMaxY();
		float dx = (float)xOffset;
		float dy = (float)yOffset;

		GeneralPath top = new GeneralPath();
		// The top face joins the front's top edge to the same edge moved dx right and dy up. Up is
		// minus because Java2D y grows downward.
		top.moveTo(x0, y0);
		top.lineTo(x0 + dx, y0 - dy);
		top.lineTo(x1 + dx, y0 - dy);
		top.lineTo(x1, y0);
		top.closePath();
		g2.setPaint(paint);
		g2.fill(top);

		GeneralPath side = new GeneralPath();
		// The side face does the same for the front's right edge.
		side.moveTo(x1, y0);
		side.lineTo(x1 + dx, y0 - dy);
		side.lineTo(x1 + dx, y1 - dy);
		side.lineTo(x1, y1);
		side.closePath();
		// Gradients and other non-Color paints are used unchanged on the side.
		g2.setPaint(paint instanceof Color ? ((Color)paint).darker() : paint);
		g2.fill(side);
	}

	/**
	 * Outlines a drawn bar with the item's stroke and outline paint, when the bar is thicker than
	 * the outline threshold; thinner bars are left without an outline.
	 *
	 * @param thickness the bar's extent across the category axis.
	 */
	static void drawOutline(AbstractCategoryItemRenderer renderer, Graphics2D g2, Rectangle2D bar,
			double thickness, int dataset, int row, int column)
	{
		if(thickness > BarRenderer.BAR_OUTLINE_WIDTH_THRESHOLD)
		{
			g2.setStroke(renderer.getItemStroke(dataset, row, column));
			g2.setPaint(renderer.getItemOutlinePaint(dataset, row, column));
			g2.draw(bar);
		}
	}

	/**
	 * Writes the value next to the bar when the plot shows value labels: above a vertical bar,
	 * right of a horizontal one, clear of a 3D bar's depth.
	 */
	static void drawValueLabel(Graphics2D g2, CategoryPlot plot, Number value, Rectangle2D bar,
			boolean horizontal, double xOffset, double yOffset)
	{
		if(!plot.getValueLabelsVisible())
		{
			return;
		}
		g2.setFont(plot.getValueLabelFont());
		g2.setPaint(plot.getValueLabelPaint());
		String label = plot.getValueLabelFormatter().format(value);
		// The width is used only to centre a label over a vertical bar.
		int width = g2.getFontMetrics().stringWidth(label);

		if(horizontal)
		{
			// A horizontal label starts 3 pixels past the bar's right end and its depth. Adding
			// half the ascent to the centre puts the text's middle near the bar's middle.
			g2.drawString(label, (float)(bar.getMaxX() + xOffset + 3),
					(float)(bar.getCenterY() + g2.getFontMetrics().getAscent() / 2.0));
		}
		else
		{
			// A vertical label is centred over the front face moved half the depth right, with its
			// baseline 5 pixels above the top of the depth.
			g2.drawString(label, (float)(bar.getCenterX() + xOffset / 2 - width / 2.0),
					(float)(bar.getMinY() - yOffset - 5));
		}
	}

	/**
	 * Adds the item's tooltip and drill-down entity for the drawn shape when the chart collects
	 * entities.
	 */
	static void addEntity(AbstractCategoryItemRenderer renderer, Shape shape,
			CategoryDataset data, int row, int column)
	{
		// Without rendering info there is nowhere to store entities, so nothing is added.
		EntityCollection entities = renderer.getInfo() == null ? null : renderer.getInfo().getEntityCollection();
		if(entities != null)
		{
			String tip = null;
			if(renderer.getToolTipGenerator() != null)
			{
				tip = renderer.getToolTipGenerator().generateToolTip(data, row, column);
			}
			String url = null;
			if(renderer.getURLGenerator() != null)
			{
				url = renderer.getURLGenerator().generateURL(data, row, column);
			}
			// The entity takes the very shape that was filled, so the tooltip and link area match
			// the drawn bar.
			entities.addEntity(new CategoryItemEntity(shape, tip, url, row, data.getColumnKey(column), column));
		}
	}
}
