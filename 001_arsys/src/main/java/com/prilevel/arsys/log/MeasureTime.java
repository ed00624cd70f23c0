/*
 * Measures how long a server call takes and writes the result to the performance log.
 */
package com.prilevel.arsys.log;

import java.util.logging.Level;

/**
 * Times calls to the server for the performance log.
 */
public class MeasureTime {

	private static Log MPerformanceLog = Log.get(8);

	/**
	 * One timed call of a kind (2 field definitions, 6 menu expansion): made when the call starts,
	 * ended when it is done.
	 */
	public static class Measurement {

		private final int mKind;
		/**
		 * Set once, when the Measurement is constructed.
		 */
		private final long mStart = System.nanoTime();

		public Measurement(int kind) {
			mKind = kind;
		}

		/**
		 * Logs the time since the measurement was made.
		 */
		public void end() {
			// Integer division drops the remainder, so 1,999,999 ns logs as 1 ms. The entry is
			// logged at FINE, so the log's level decides whether it appears.
			MPerformanceLog.log(Level.FINE, "Measurement " + mKind + ": " + (System.nanoTime() - mStart) / 1000000 + " ms");
		}
	}
}
