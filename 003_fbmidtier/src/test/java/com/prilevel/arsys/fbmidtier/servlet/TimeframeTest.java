/*
 * Checks, under a locale whose weeks start on Monday, that Timeframe's last, this and next week
 * follow one another and that TimeView.normalizeDateToTimeView moves a weekday to the start of its
 * week.
 */
package com.prilevel.arsys.fbmidtier.servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.junit.jupiter.api.Test;

class TimeframeTest
{
	/** Where weeks start on Monday: last, this and next week follow each other, and a week's bucket starts on its Monday. */
	@Test
	void weeksStartingOnMonday()
	{
		Locale locale = Locale.getDefault();
		// GERMANY gives Monday-start weeks for this test. The previous default is put back in
		// finally so other tests keep their locale.
		Locale.setDefault(Locale.GERMANY);
		try
		{
			Timeframe last = new Timeframe(Timeframe.LAST_WEEK);
			Timeframe week = new Timeframe(Timeframe.THIS_WEEK);
			Timeframe next = new Timeframe(Timeframe.NEXT_WEEK);
			assertTrue(week.withinTimeframe(new Date()), week.toString());
			for (Timeframe[] pair : new Timeframe[][] { { last, week }, { week, next } })
			{
				// A gap above 0 and below 2000 ms between one week's end and the next week's start
				// means the weeks neither overlap nor leave a real hole.
				long gap = pair[1].getStartTime() - pair[0].getEndTime();
				assertTrue(gap > 0 && gap < 2000, pair[0] + " " + pair[1]);
			}
			// A Wednesday at 10:00 must normalize to midnight of the Monday two days earlier; both
			// calendars use the default time zone.
			long wednesday = new GregorianCalendar(2024, Calendar.JUNE, 12, 10, 0).getTimeInMillis();
			assertEquals(new GregorianCalendar(2024, Calendar.JUNE, 10).getTimeInMillis(),
					TimeView.normalizeDateToTimeView(wednesday, TimeView.WEEKS));
		}
		finally
		{
			Locale.setDefault(locale);
		}
	}
}
