package com.prilevel.arsys.fbmidtier.render.extensions;

import java.awt.Paint;
import java.awt.Shape;

import org.jfree.data.Dataset;

/**
 * It provides an additional entry point to getItemPaint that also
 * receives the shape being drawn.
 */
public interface SupportsItemPaintForShape {

	/**
	 * Alternate entry point for paint generation
	 * @param data
	 * @param dataset
	 * @param series
	 * @param item
	 * @param shape
	 * @return
	 */
	public Paint getItemPaint(Dataset data, int dataset, int series, int item, Shape shape);
}
