/*
 * Checks that Schedule.getNextTime picks the next run after a given moment for hourly, weekly and
 * monthly rules, including a week that starts on Monday. next parses and formats through one
 * default-zone format.
 */
package com.prilevel.arsys.fbmidtier.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.junit.jupiter.api.Test;

class ScheduleTest
{
	private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	private String next(Schedule schedule, String now) throws Exception
	{
		return format.format(schedule.getNextTime(format.parse(now)));
	}

	@Test
	void nextRunFallsOnAScheduledDay() throws Exception
	{
		Schedule schedule = new Schedule(Locale.US);
		// The start's 08:30:15 carries into every result: the hourly rule gives 09:30:15 and the
		// other rules keep 08:30:15.
		schedule.setStartDate(format.parse("2024-01-01 08:30:15"));
		// weekdays at 9, on a Friday evening
		schedule.setHourly(1, Schedule.getWeekdays(), new int[] { 9 });
		// Friday 18:10 is past Friday's 9 o'clock run, so the next weekday, the Monday after, is
		// chosen.
		assertEquals("2024-06-10 09:30:15", next(schedule, "2024-06-07 18:10:00"));
		// Wednesdays, on a Monday
		schedule.setWeekly(1, new int[] { Schedule.WEDNESDAY });
		assertEquals("2024-06-05 08:30:15", next(schedule, "2024-06-03 10:00:00"));
		// the 15th of each month, on the 20th
		schedule.setMonthlyByDayOfMonth(1, 15);
		// The 20th is past this month's 15th, so the run moves to the 15th of the next month.
		assertEquals("2024-07-15 08:30:15", next(schedule, "2024-06-20 10:00:00"));
		// Mondays, on a Sunday, where weeks start on Monday
		schedule.setLocale(Locale.GERMANY);
		schedule.setWeekly(1, new int[] { Schedule.MONDAY });
		// With GERMANY, Sunday ends the week, so the next Monday is the very next day.
		assertEquals("2024-06-10 08:30:15", next(schedule, "2024-06-09 10:00:00"));
	}
}
