/*
 * Parses a comma-separated x,y,w,h box given in pixels into integers scaled by 100.
 */
package com.prilevel.arsys.goat;

/**
 * A rectangle on a form, in hundredths of a pixel, read from a box display property "x,y,w,h" given
 * in pixels.
 */
public class ARBox {

	/** Column widths are given in pixels. */
	public static double MXFactor = 1.0;

	public int mX;
	public int mY;
	public int mW;
	public int mH;

	public ARBox(String box) {
		// Fewer than four parts throws ArrayIndexOutOfBoundsException, and a part that is not an
		// integer throws NumberFormatException. For example, " 10, 20,30,40" gives 1000, 2000,
		// 3000 and 4000.
		String[] parts = box.split(",");
		mX = Integer.parseInt(parts[0].trim()) * 100;
		mY = Integer.parseInt(parts[1].trim()) * 100;
		mW = Integer.parseInt(parts[2].trim()) * 100;
		mH = Integer.parseInt(parts[3].trim()) * 100;
	}

	public int getX() {
		return mX;
	}

	public int getY() {
		return mY;
	}

	public int getW() {
		return mW;
	}

	public int getH() {
		return mH;
	}
}
