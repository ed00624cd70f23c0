/*
 * Maps values to horizontal pixels and back by the value's share of the axis range, flipping that
 * share when isInverted is set. translateDateToJava2D goes through translateValueToJava2D, and
 * translateJava2DtoValue is its inverse.
 */
package com.prilevel.arsys.fbmidtier.render.extensions;

import java.awt.geom.Rectangle2D;
import java.util.Date;

import org.jfree.chart.axis.HorizontalDateAxis;
import org.jfree.data.Range;

/**
 * Horizontal date axis that honours setInverted: an inverted axis runs from the latest date on the
 * left to the earliest on the right. The ticks, the gridlines and the renderers all translate
 * through these methods, so they follow the direction.
 */
public class CustomHorizontalDateAxis extends HorizontalDateAxis
{
	/**
	 * Creates a new axis.
	 *
	 * @param label the axis label (null allowed).
	 */
	public CustomHorizontalDateAxis(String label)
	{
		super(label);
	}

	public double translateDateToJava2D(Date date, Rectangle2D dataArea)
	{
		// Dates are handled as milliseconds; a null date fails here.
		return translateValueToJava2D(date.getTime(), dataArea);
	}

	public double translateValueToJava2D(double value, Rectangle2D dataArea)
	{
		Range range = getRange();
		// For range 1000 to 2000 and value 1250 the fraction is 0.25. With an area at x 50 and 400
		// wide, that is pixel 150, or 450 - 100 = 350 when inverted.
		double fraction = (value - range.getLowerBound()) / (range.getUpperBound() - range.getLowerBound());

		if(isInverted())
		{
			return dataArea.getMaxX() - fraction * dataArea.getWidth();
		}
		return dataArea.getX() + fraction * dataArea.getWidth();
	}

	public double translateJava2DtoValue(float java2DValue, Rectangle2D dataArea)
	{
		Range range = getRange();
		double fraction = (java2DValue - dataArea.getX()) / dataArea.getWidth();

		if(isInverted())
		{
			// Going back, pixel 350 gives fraction 0.75, flipped to 0.25, which is 1250 again.
			fraction = 1.0 - fraction;
		}
		return range.getLowerBound() + fraction * (range.getUpperBound() - range.getLowerBound());
	}
}
