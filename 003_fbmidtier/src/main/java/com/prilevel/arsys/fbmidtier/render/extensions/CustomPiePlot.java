/*
 * Overrides only the section paint lookup. Each call asks the CustomPaintInfo built from the
 * supplier first and falls back to PiePlot's own paint when it gives null.
 */
package com.prilevel.arsys.fbmidtier.render.extensions;

import java.awt.Paint;

import org.jfree.chart.plot.PiePlot;
import org.jfree.chart.renderer.DrawingSupplier;
import org.jfree.data.CategoryDataset;

/**
 * Pie plot over a category dataset whose section paints come from the given drawing supplier,
 * one paint a section in the order first asked. Without a supplier the plot's own paints apply.
 */
public class CustomPiePlot extends PiePlot
{
	private CustomPaintInfo mPaintInfo;

	/**
	 * Creates a new plot.
	 *
	 * @param data the dataset.
	 * @param extractType PER_ROW or PER_COLUMN: one pie a row or a column.
	 * @param supplier the section paints (null allowed).
	 */
	public CustomPiePlot(CategoryDataset data, int extractType, DrawingSupplier supplier)
	{
		super(data, extractType);
		// The paint info is created even for a null supplier, so getPaint never needs a null check
		// on it.
		mPaintInfo = new CustomPaintInfo(supplier);
	}

	/**
	 * Returns the supplier's paint for the section, or the plot's paint without a supplier.
	 */
	public Paint getPaint(int section)
	{
		Paint paint = mPaintInfo.getPaint(section);
		return paint != null ? paint : super.getPaint(section);
	}
}
