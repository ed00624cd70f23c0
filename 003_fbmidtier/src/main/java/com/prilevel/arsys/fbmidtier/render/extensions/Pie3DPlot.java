/*
 * Wraps a category dataset as a pie dataset taken from one row or column and draws it as the
 * library's 3D pie. Section paints are resolved through a CustomPaintInfo built from an optional
 * drawing supplier.
 */
package com.prilevel.arsys.fbmidtier.render.extensions;

import java.awt.Paint;

import org.jfree.chart.plot.PiePlot;
import org.jfree.chart.renderer.DrawingSupplier;
import org.jfree.data.CategoryDataset;
import org.jfree.data.CategoryToPieDataset;

/**
 * 3D pie plot over a category dataset. The 3D pie of the chart library draws a single pie, so this
 * one shows the first pie: the first column (PER_COLUMN) or the first row (PER_ROW), with one
 * section for each of the other dimension's keys. Section paints come from the given drawing
 * supplier as in CustomPiePlot.
 */
public class Pie3DPlot extends org.jfree.chart.plot.Pie3DPlot
{
	/**
	 * Built once in the constructor; it holds the supplier for section paint lookups.
	 */
	private CustomPaintInfo mPaintInfo;

	/**
	 * Creates a new plot.
	 *
	 * @param data the dataset.
	 * @param extractType PER_ROW or PER_COLUMN.
	 * @param supplier the section paints (null allowed).
	 */
	public Pie3DPlot(CategoryDataset data, int extractType, DrawingSupplier supplier)
	{
		// Any extractType other than PER_COLUMN extracts a row; the trailing 0 selects index zero.
		super(new CategoryToPieDataset(data,
				extractType == PiePlot.PER_COLUMN ? CategoryToPieDataset.COLUMN : CategoryToPieDataset.ROW, 0));
		mPaintInfo = new CustomPaintInfo(supplier);
	}

	/**
	 * Returns the supplier's paint for the section, or the plot's paint without a supplier.
	 */
	public Paint getPaint(int section)
	{
		Paint paint = mPaintInfo.getPaint(section);
		// A null answer from the paint info falls back to the plot's own paint for that section.
		return paint != null ? paint : super.getPaint(section);
	}
}
