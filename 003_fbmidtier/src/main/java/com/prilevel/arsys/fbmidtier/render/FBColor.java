package com.prilevel.arsys.fbmidtier.render;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Paint;
import java.awt.geom.Rectangle2D;

/**
 * <code>FBColor</code> is a wrapper for <code>java.awt.Color</code>. It wraps
 * the functionality of the gradients.
 * 
 */
public class FBColor {
	/**
	 * The type of the gradient.
	 */
	private char mGradientType;

	/**
	 * The orientation of the gradient.
	 */
	private char mGradientOrientation;

	/**
	 * The initial color.
	 */
	private Color mInitialColor;
	/**
	 * The final color.
	 */
	private Color mFinalColor;

	/**
	 * This color defines a linear gradient.
	 */
	public static final char TYPE_LINEAR = 'L';
	/**
	 * This color defines a reflected gradient.
	 */
	public static final char TYPE_REFLECTED = 'R';
	/**
	 * This color is for a single color.
	 */
	private static final char TYPE_NO_GRADIENT = '0';
	/**
	 * The orientation of the gradient is horizontal
	 */
	public static final char ORIENT_HORIZONTAL = 'H';
	/**
	 * The orientation of the gradient is vertical
	 */
	public static final char ORIENT_VERTICAL = 'V';

	/**
	 * The length of the string which represents a gradient color's definition.
	 */
	private static final int GRADIENT_COLOR_LENGTH = 14;

	/**
	 * Constructor for a gradient color.
	 * 
	 * @param type
	 *            The type of the gradient. One of <code>TYPE_NO_GRADIENT</code>,
	 *            <code>TYPE_LINEAR</code> or <code>TYPE_REFLECTED</code>.
	 * @param orient
	 *            The orientation of the gradient. Either
	 *            <code>ORIENT_HORIZONTAL</code> or <code>ORIENT_VERTICAL</code>.
	 * @param begin
	 *            The beginning color of the gradient.
	 * @param end
	 *            The finishing color or the gradient.
	 */
	public FBColor(char type, char orient, Color begin, Color end) {
		// check validity of parameters.
		assert ((type == TYPE_NO_GRADIENT) || (type == TYPE_LINEAR)
				|| (type == TYPE_REFLECTED));
		assert ((orient == ORIENT_HORIZONTAL) || (orient == ORIENT_VERTICAL));
		assert ((begin != null) && (end != null));

		// Asserts run only when enabled with -ea. Otherwise the values are stored exactly as
		// passed, null colors included.
		mGradientType = type;
		mGradientOrientation = orient;
		mInitialColor = begin;
		mFinalColor = end;
	}

	/**
	 * Constructor for a single color (No-Gradient).
	 * 
	 * @param color
	 *            The color
	 */
	public FBColor(Color color) {
		// The orientation is never read for a single color, because createGradientPaint returns
		// before checking it. Both ends hold the same color.
		this(TYPE_NO_GRADIENT, ORIENT_HORIZONTAL, color, color);
	}

	/**
	 * Returns a single color paint.
	 * 
	 * @return Paint to be used for getting a single color paint
	 */
	public Paint createPaint() {
		// The gradient type and the final color are ignored. Only the initial color is returned.
		return mInitialColor;
	}

	/**
	 * Returns a gradient paint.
	 * 
	 * @param boundingBox
	 *            The bounding box to which the gradient paint is to be applied
	 *            to.
	 * 
	 * @return Paint to be used for applying the gradient paint.
	 */
	public Paint createGradientPaint(Rectangle2D boundingBox) {
		// Parameters should always be non-null.
		assert boundingBox != null;

		// GradientPaint takes float coordinates, so the double bounds are narrowed here.
		float xStart = (float) boundingBox.getMinX();
		float yStart = (float) boundingBox.getMinY();
		float xEnd = (float) boundingBox.getMaxX();
		float yEnd = (float) boundingBox.getMaxY();

		boolean cyclic = false;

		// check for simple case of no gradient at all.
		if (mGradientType == TYPE_NO_GRADIENT) {
			return mInitialColor;
		}

		// A reflected gradient ends at the midpoint and cycles. For example, minX 10 and maxX 110
		// give xEnd 60, so the color runs initial at 10, final at 60, and back to initial at 110.
		if (mGradientType == TYPE_REFLECTED) {
			cyclic = true;
			if (mGradientOrientation == ORIENT_HORIZONTAL) {
				// make this gradient as half the width
				xEnd = (xEnd + xStart) / 2;
			} else {
				// make this gradient as half the height
				yEnd = (yEnd + yStart) / 2;
			}
		}

		// A horizontal gradient keeps y fixed at yStart so only x varies. A vertical gradient
		// keeps x fixed at xStart.
		if (mGradientOrientation == ORIENT_HORIZONTAL) {
			return new GradientPaint(xStart, yStart, mInitialColor, xEnd,
					yStart, mFinalColor, cyclic);
		} else {
			return new GradientPaint(xStart, yStart, mInitialColor, xStart,
					yEnd, mFinalColor, cyclic);
		}
	}

	/**
	 * Parses a string to create an FBColor. This could either be a single color
	 * or a multiple color in case of gradient. A string corresponding to a
	 * single color is defined as RRGGBB where RR(Red), GG(Green), BB(Blue) are
	 * the hexadecimal values of the respective colors. A string corresponding
	 * to a gradient color is 14 characters long and defined as
	 * <type><orientation><begin><end>. <type> is a character defining the type
	 * of gradient. It should either be 'L' for linear gradient representation
	 * or 'R' for reflected gradient representation. <orientation> is a
	 * character defining the orientation of the gradient. It should either be
	 * 'H' for horizontal gradient or 'V' for Vertical gradient. <begin> is the
	 * string representing a single color definition which is the starting
	 * color for the gradient. <end> is the string representing a single color
	 * definition which is ending color for the gradient.
	 * 
	 * @param colorStr
	 *            The color string
	 * 
	 * @return The new FBColor object.
	 * @throws IllegalArgumentException
	 *             when string is not in the expected format.
	 */
	public static FBColor parseColorStr(String colorStr)
			throws IllegalArgumentException {
		char type;
		char orientation;
		int beginColor;
		int endColor;
		// make sure the parameter is non-null
		assert ((colorStr != null) && (colorStr.length() > 0));

		// see if this is a string representing a gradient color.
		if (colorStr.length() == GRADIENT_COLOR_LENGTH) {
			// Only a length of exactly 14 is read as a gradient: 1 type char, 1 orientation char,
			// then two 6-digit hex colors.
			type = colorStr.charAt(0);

			if ((type != TYPE_LINEAR) && (type != TYPE_REFLECTED)) {
				throw new IllegalArgumentException(
						"Illegal color string format. The gradient color string's type (character at position 0) "
								+ "should be 'L' for linear or 'R' for reflected.");
			}

			orientation = colorStr.charAt(1);

			if ((orientation != ORIENT_HORIZONTAL)
					&& (orientation != ORIENT_VERTICAL)) {
				throw new IllegalArgumentException(
						"Illegal color string format. The gradient color string's orientation "
								+ "(character at position 1) should be 'H' for horizontal or 'V' for vertical.");
			}
			try {
				// For example, "LH0000FFFF0000" gives begin from chars 2 to 7 ("0000FF") and end
				// from chars 8 to 13 ("FF0000").
				beginColor = Integer.parseInt(colorStr.substring(2, 8), 16);
				endColor = Integer.parseInt(colorStr.substring(8), 16);
				return new FBColor(type, orientation, new Color(beginColor),
						new Color(endColor));
			} catch (NumberFormatException nfe) {
				// A bad digit in either half gives the same message, without naming the input.
				throw new IllegalArgumentException(
						"Illegal color string. The color string should be of the type RRGGBB which indicate the Red green and blue "
								+ "color values in hexadecimal digits.");
			}
		}
		// Any other length is parsed as one hex int after trimming. Values past 7FFFFFFF fail, and
		// Color(int) keeps only the low 24 bits.
		try {
			// Parse this as a plain color.
			int colorVal = Integer.parseInt(colorStr.trim(), 16);
			return new FBColor(new Color(colorVal));
		} catch (NumberFormatException nfe) {
			throw new IllegalArgumentException(
					"Illegal color string "
							+ colorStr
							+ ". The color string should be of the type RRGGBB which indicate the Red green and blue "
							+ "color values in hexadecimal digits.");
		}
	}
}
