/*
 * Holds one recurring schedule (minutely, hourly, daily, weekly, monthly or yearly) and computes
 * the next time it fires after a given date. The schedule setters can be called directly or
 * through the static parse factory. They check their arguments, clear every field through reset()
 * and then store only the fields that kind of schedule uses, with subType telling two layouts of
 * one type apart. getNextTime picks a per-type method that advances a Calendar by the frequency
 * and then passes clones through small step methods that move to a scheduled month, week, weekday
 * or hour. Where a reset step runs, the hour, minute or second of the result comes from the start
 * date. Static helpers turn hour and day lists to and from semicolon-separated text and read
 * fields from text lines with MessageFormat.
 */
package com.prilevel.arsys.fbmidtier.util;

import com.prilevel.arsys.fbmidtier.dataserver.OutOfRangeException;
import com.prilevel.arsys.goat.GoatException;

import java.text.MessageFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

/**
 * Arrays passed to the setters are stored and returned by reference, so changing them afterwards
 * changes the schedule.
 */
public class Schedule {
	public static final int serialVersionUID = 1;
	/**
	 * The -1 sentinel that reset() puts into every int field; parse rejects a type of -1, and
	 * getNextTime returns null for it.
	 */
	public static final int NaN = -1;

	// types of frequencies
	public static final int FREQUENCY = 0; // FREQUENCY
	/**
	 * Type values 0 to 5 are the cases that parse and getNextTime switch on; FREQUENCY shares the
	 * value 0 with MINUTELY.
	 */
	public static final int MINUTELY = 0; // FREQUENCY
	public static final int HOURLY = 1; // FREQUENCY
	public static final int DAILY = 2; // FREQUENCY
	public static final int WEEKLY = 3; // FREQUENCY
	public static final int MONTHLY = 4; // FREQUENCY
	public static final int YEARLY = 5; // FREQUENCY

	// options applicable to particular type of frequency
	public static final int NFREQUENCY = 10; // FREQUENCY-OPTION
	public static final int NMINUTES = 11; // FREQUENCY-OPTION
	public static final int NHOURS = 12; // FREQUENCY-OPTION
	public static final int NDAYS = 13; // FREQUENCY-OPTION
	public static final int NMONTHS = 14; // FREQUENCY-OPTION
	public static final int NYEARS = 15; // FREQUENCY-OPTION

	// SPECIFIC TYPES OF FREQUENCY OPTIONS
	public static final int EVERYDAY = 21; // specific types of nfreqency option
	public static final int WEEKDAY = 22; // specific types of nfreqency option
	public static final int WEEKEND_DAY = 23; // specific types of nfreqency
	// option

	// days of the week
	public static final int SUNDAY = 0; // DAY-OF-WEEK
	/**
	 * Day numbers are 0-based from Sunday, one less than Calendar.DAY_OF_WEEK, which
	 * addDaysOfWeekOffset makes up for with +1.
	 */
	public static final int MONDAY = 1; // DAY-OF-WEEK
	public static final int TUESDAY = 2; // DAY-OF-WEEK
	public static final int WEDNESDAY = 3; // DAY-OF-WEEK
	public static final int THURSDAY = 4; // DAY-OF-WEEK
	public static final int FRIDAY = 5; // DAY-OF-WEEK
	public static final int SATURDAY = 6; // DAY-OF-WEEK

	// months of the year
	public static final int JANUARY = 0; // MONTH-OF-YEAR
	/**
	 * Month numbers equal the Calendar month constants, with January as 0, which lets
	 * addMonthOfYearOffset map them one to one.
	 */
	public static final int FEBRUARY = 1; // MONTH-OF-YEAR
	public static final int MARCH = 2; // MONTH-OF-YEAR
	public static final int APRIL = 3; // MONTH-OF-YEAR
	public static final int MAY = 4; // MONTH-OF-YEAR
	public static final int JUNE = 5; // MONTH-OF-YEAR
	public static final int JULY = 6; // MONTH-OF-YEAR
	public static final int AUGUST = 7; // MONTH-OF-YEAR
	public static final int SEPTEMBER = 8; // MONTH-OF-YEAR
	public static final int OCTOBER = 9; // MONTH-OF-YEAR
	public static final int NOVEMBER = 10; // MONTH-OF-YEAR
	public static final int DECEMBER = 11; // MONTH-OF-YEAR

	// position of day of week
	public static final int FIRST = 0; // WEEK-OF-MONTH
	/**
	 * Week positions are 0-based; LAST (4) stands for the final week of whatever month is examined
	 * and is resolved in addWeekOfMonthOffset.
	 */
	public static final int SECOND = 1; // WEEK-OF-MONTH
	public static final int THIRD = 2; // WEEK-OF-MONTH
	public static final int FOURTH = 3; // WEEK-OF-MONTH
	public static final int LAST = 4; // WEEK-OF-MONTH

	// schedule field names
	protected static final String TYPE_FIELD = "type";
	protected static final String STARTDATE_FIELD = "start-date";
	protected static final String SCHEDULE_FIELD = "schedule";
	protected static final String EVERY_FIELD = "every";
	protected static final String BETWEEN_FIELD = "between";
	protected static final String ON_FIELD = "on";
	protected static final String FOR_FIELD = "for";
	protected static final String THE_FIELD = "the";
	protected static final String OF_FIELD = "of";
	protected static final String LOCALE_FIELD = "locale";
	protected static final String FIELD_SEPERATOR = ":";

	// individual tokens
	protected static final String MINUTES_FIELD = "minutes";
	protected static final String HOURS_FIELD = "hours";
	protected static final String DAYS_FIELD = "days";
	protected static final String WEEKS_FIELD = "weeks";
	protected static final String MONTHS_FIELD = "months";
	protected static final String YEARS_FIELD = "years";
	protected static final String QUOTE = "\"";
	protected static final String SPACE = " ";
	protected static final String CRLF = "\r\n";

	// separators and operators
	protected static final String COMMA = ",";
	protected static final String SEMICOLON = ";";
	protected static final String AND = "AND";
	protected static final String OR = "OR";

	/**
	 * The reset steps copy hour, minute and second from this date; it defaults to the time the
	 * schedule was constructed.
	 */
	private Date start;
	private int type;
	/**
	 * Daily uses 1 for every n days and 2 for weekdays only; monthly and yearly use 1 for a day
	 * number and 2 for a week position with weekdays; the others use 1.
	 */
	private int subType;
	/**
	 * Units added per step, in the type's own unit; yearly schedules store 0, so only
	 * addMonthOfYearOffset moves their year.
	 */
	private int frequency;
	private int monthOfYear;
	private int weekOfMonth;
	private int dayOfMonth;
	/**
	 * Kept in caller order; the next-time steps pick the nearest day or hour only when the arrays
	 * are ascending.
	 */
	private int[] daysOfWeek;
	private int[] hoursOfDay;

	private static ResourceBundle resources;
	private static final String BUNDLE_NAME = "com/prilevel/arsys/fbmidtier/resources/timeframe";
	private Locale locale = Locale.getDefault();

	public Schedule() {
		// reset() leaves type at -1, so getNextTime returns null until a schedule setter runs.
		this.start = new java.util.Date();
		reset();
	}

	/**
	 * The locale selects the calendar used for all date arithmetic and for reading the start date.
	 */
	public Schedule(Locale locale) {
		this();
		this.locale = locale;
	}

	public Locale getLocale() {
		return this.locale;
	}

	public void setLocale(Locale l) {
		this.locale = l;
	}

	public void setStartDate(Date epoch) {
		if (epoch == null) {
			throw new NullPointerException("start can not be null");
		}

		this.start = epoch;
	}

	public Date getStartDate() {
		return this.start;
	}

	public int getType() {
		return this.type;
	}

	public int getSubType() {
		return this.subType;
	}

	public int getFrequency() {
		return this.frequency;
	}

	public int[] getHoursOfDay() {
		return this.hoursOfDay;
	}

	public int getFirstDayOfWeek() {
		// A null and an empty array both give -1, the same value as NaN; otherwise the first
		// listed day is returned, not necessarily the smallest.
		if (daysOfWeek == null) {
			return -1;
		}
		if (daysOfWeek.length == 0) {
			return -1;
		}
		return daysOfWeek[0];
	}

	public int[] getDaysOfWeek() {
		return this.daysOfWeek;
	}

	public int getWeekOfMonth() {
		return this.weekOfMonth;
	}

	public int getDayOfMonth() {
		return this.dayOfMonth;
	}

	public int getMonthOfYear() {
		return this.monthOfYear;
	}

	public void setMinutely(int minutes, int[] dow, int[] hod) throws OutOfRangeException {
		// All checks run before reset(), so an invalid argument throws and leaves the previous
		// schedule intact.
		validateFrequencyInMinutes(minutes);
		validateDaysOfWeek(dow);
		validateHoursOfDay(hod);
		reset();
		this.type = MINUTELY;
		this.subType = 1;
		this.frequency = minutes;
		this.daysOfWeek = dow;
		this.hoursOfDay = hod;
	}

	public void setHourly(int hours, int[] dow, int[] hod) throws OutOfRangeException {
		validateFrequencyInHours(hours);
		validateDaysOfWeek(dow);
		validateHoursOfDay(hod);
		reset();
		this.type = HOURLY;
		this.subType = 1;
		this.frequency = hours;
		this.daysOfWeek = dow;
		this.hoursOfDay = hod;
	}

	// Daily, Weekly, Monthly, Yearly
	private void setDaily(int days) throws OutOfRangeException {
		// Zero passes this check, but parse sends frequency 0 to setDailyWeekdaysOnly instead, so
		// through parse this method only gets nonzero values.
		if (days < 0) {
			throw new OutOfRangeException("range for days in not within [0, 2147483647]");
		}
		reset();
		this.type = DAILY;
		this.subType = 1;
		this.frequency = days;
		// Every weekday is allowed, so addDaysOfWeekOffset leaves the date alone; hoursOfDay
		// becomes null, not the empty array reset() leaves.
		this.daysOfWeek = getAllDaysInWeek();
		this.hoursOfDay = null;
	}

	private void setDailyWeekdaysOnly() {
		reset();
		this.type = DAILY;
		// Weekdays-only is stored as a one-day step limited to Monday to Friday: from Friday the
		// step lands on Saturday, and addDaysOfWeekOffset pushes it to Monday.
		this.subType = 2;
		this.frequency = 1;
		this.daysOfWeek = getWeekdays();
		this.hoursOfDay = null;
	}

	public static int[] getWeekdays() {
		return new int[] { MONDAY, TUESDAY, WEDNESDAY, THURSDAY, FRIDAY };
	}

	public void setWeekly(int weeks, int[] dow) throws OutOfRangeException {
		validateFrequencyInWeeks(weeks);
		validateDaysOfWeek(dow);
		reset();
		this.type = WEEKLY;
		this.subType = 1;
		this.frequency = weeks;
		this.daysOfWeek = dow;
		this.hoursOfDay = null;
	}

	public void setMonthlyByDayOfMonth(int months, int dayOfMonth) throws OutOfRangeException {
		validateDayOfMonth(dayOfMonth);
		validateFrequencyInMonths(months);
		reset();
		this.type = MONTHLY;
		this.subType = 1;
		this.dayOfMonth = dayOfMonth;
		this.frequency = months;
	}

	public void setMonthly(int months, int weekOfMonth, int[] dow) throws OutOfRangeException {
		validateWeekOfMonth(weekOfMonth);
		validateDaysOfWeek(dow);
		validateFrequencyInMonths(months);
		reset();
		this.type = MONTHLY;
		// The week-position form keeps dayOfMonth at -1 and uses weekOfMonth with daysOfWeek
		// instead.
		this.subType = 2;
		this.weekOfMonth = weekOfMonth;
		this.daysOfWeek = dow;
		this.frequency = months;
	}

	public void setYearlyByDayOfMonth(int monthOfYear, int day) throws OutOfRangeException {
		// ensures correct range but not semantics
		validateMonthOfYear(monthOfYear);
		validateDayOfMonth(day);
		reset();
		this.type = YEARLY;
		this.subType = 1;
		// With frequency 0, getNextTimeYearly adds no years and leaves it to addMonthOfYearOffset
		// to roll into the next year.
		this.frequency = 0;
		this.monthOfYear = monthOfYear;
		this.dayOfMonth = day;
	}

	public void setYearlyByDayOfWeek(int weekOfMonth, int[] daysOfWeek, int monthOfYear) throws OutOfRangeException {
		// ensures correct range but not semantics
		validateWeekOfMonth(weekOfMonth);
		validateDaysOfWeek(daysOfWeek);
		validateMonthOfYear(monthOfYear);
		reset();
		this.type = YEARLY;
		this.subType = 2;
		this.frequency = 0;
		this.daysOfWeek = daysOfWeek;
		this.weekOfMonth = weekOfMonth;
		this.monthOfYear = monthOfYear;
	}

	private static void validateFrequencyInMinutes(int numMinutes) throws OutOfRangeException {
		// Frequencies must be at least 1; above that only the int range limits them.
		if (numMinutes < 1) {
			throw new OutOfRangeException("range for minutes [" + numMinutes + "] is not within [" + 1 + ", "
					+ Integer.MAX_VALUE + "]");
		}
	}

	private static void validateFrequencyInHours(int numHours) throws OutOfRangeException {
		if (numHours < 1) {
			throw new OutOfRangeException("range for hours [" + numHours + "] is not within [" + 1 + ", "
					+ Integer.MAX_VALUE + "]");
		}
	}

	private static void validateFrequencyInWeeks(int numWeeks) throws OutOfRangeException {
		if (numWeeks < 1) {
			throw new OutOfRangeException("range for weeks [" + numWeeks + "] is not within [" + 1 + ", "
					+ Integer.MAX_VALUE + "]");
		}
	}

	private static void validateFrequencyInMonths(int numMonths) throws OutOfRangeException {
		if (numMonths < 1) {
			throw new OutOfRangeException("range for months [" + numMonths + "] is not within [" + 1 + ", "
					+ Integer.MAX_VALUE + "]");
		}
	}

	private static void validateDayOfMonth(int dayOfMonth) throws OutOfRangeException {
		if (dayOfMonth < 1 || dayOfMonth > 31) {
			throw new OutOfRangeException("range for day [" + dayOfMonth + "] is not within [" + 1 + ", " + 31
					+ "]");
		}
	}

	private static void validateWeekOfMonth(int weekOfMonth) throws OutOfRangeException {
		// 4 stands for the last week of the month
		if (weekOfMonth < FIRST || weekOfMonth > LAST) {
			throw new OutOfRangeException("range for week-of-month [" + weekOfMonth + "] is not within [" + 0
					+ "," + 4 + "]");
		}
	}

	private static void validateDaysOfWeek(int[] daysofWeek) throws OutOfRangeException {
		// Null and empty arrays raise unchecked exceptions rather than OutOfRangeException;
		// duplicates and order are not checked.
		if (daysofWeek == null) {
			throw new NullPointerException("Days-of-Week can not be null");
		} else if (daysofWeek.length == 0) {
			throw new IllegalArgumentException("Days-of-Week must contain at least one value");
		}

		for (int i = 0; i < daysofWeek.length; i++) {
			if (daysofWeek[i] < SUNDAY || daysofWeek[i] > SATURDAY) {
				throw new OutOfRangeException("range for day-of-week [" + daysofWeek[i] + "] is not within [" + 0
						+ "," + 6 + "]");
			}
		}
	}

	private static void validateHoursOfDay(int[] hoursOfDay) throws OutOfRangeException {
		if (hoursOfDay == null) {
			throw new NullPointerException("Hours-of-Day can not be null");
		} else if (hoursOfDay.length == 0) {
			throw new IllegalArgumentException("Hours-of-Day must contain at least one value");
		}

		for (int i = 0; i < hoursOfDay.length; i++) {
			// Each hour must be a 24-hour clock value from 0 to 23.
			if (hoursOfDay[i] < 0 || hoursOfDay[i] > 23) {
				throw new OutOfRangeException("range for hour-of-day [" + hoursOfDay[i] + "] is not within [" + 0
						+ "," + 23 + "]");
			}
		}
	}

	private static void validateMonthOfYear(int monthOfYear) throws OutOfRangeException {

		if (monthOfYear < JANUARY || monthOfYear > DECEMBER) {
			throw new OutOfRangeException("range for month-of-year [" + monthOfYear + "] is not within [" + 0
					+ "," + 11 + "]");
		}
	}

	// Methods used to parse an opened input stream
	protected static String parseField(String line, String field) throws ParseException {

		try {
			// The pattern splits a "key: value" line at the first ": "; the trailing {1} takes the
			// rest of the line, so "every: 2" yields key "every" and value "2". The key match is
			// case-sensitive.
			MessageFormat format = new MessageFormat("{0}: {1}");
			Object[] objects = format.parse(line);
			if (objects[0].equals(field)) {
				return (String) objects[1];
			} else {
				// This exception is caught by the catch below, so a wrong key and an unparsable
				// line both end in the same ParseException at offset 0.
				throw new ParseException("field " + field + " not found at expected position", 0);
			}
		} catch (ParseException e) {
			throw new ParseException("field " + field + " not found at expected position", 0);
		}
	}

	public static Object[] parseLine(String line, String format) throws GoatException {
		if (format == null) {
			throw new NullPointerException("format string can not be null");
		}
		try {
			// Returns one parsed object per argument in the pattern; a line that does not match
			// becomes GoatException(3600).
			MessageFormat mf = new MessageFormat(format);
			return mf.parse(line);
		} catch (ParseException e) {
			throw new GoatException(3600);
		}
	}

	public static Schedule parse(int type, int frequency, int[] hoursOfDay, int[] daysOfWeek, int weekOfMonth,
			int monthOfYear, int dayOfMonth) throws OutOfRangeException {
		Schedule alloc;

		// -1 is the reset sentinel, so an unset type fails here; any other value outside 0 to 5
		// matches no case and returns a schedule still in its reset state.
		if (type == -1) {
			throw new IllegalArgumentException("type is not initialized");
		}

		// create and initialize schedule object
		alloc = new Schedule();
		// The new schedule uses the default locale and the current time as its start date.
		switch (type) {
		case Schedule.MINUTELY:
			alloc.setMinutely(frequency, daysOfWeek, hoursOfDay);
			break;
		case Schedule.HOURLY:
			alloc.setHourly(frequency, daysOfWeek, hoursOfDay);
			break;
		case Schedule.DAILY:
			// Frequency 0 marks weekdays only; any other value is the step in days.
			if (frequency == 0) {
				alloc.setDailyWeekdaysOnly();
			} else {
				alloc.setDaily(frequency);
			}
			break;
		case Schedule.WEEKLY:
			alloc.setWeekly(frequency, daysOfWeek);
			break;
		case Schedule.MONTHLY:
			// dayOfMonth 0 selects the week-position form, which uses weekOfMonth and daysOfWeek;
			// otherwise only frequency and dayOfMonth are used.
			if (dayOfMonth == 0) {
				alloc.setMonthly(frequency, weekOfMonth, daysOfWeek);
			} else {
				alloc.setMonthlyByDayOfMonth(frequency, dayOfMonth);
			}
			break;
		case Schedule.YEARLY:
			// Yearly ignores frequency in both forms; dayOfMonth 0 again selects the week-position
			// form.
			if (dayOfMonth == 0) {
				alloc.setYearlyByDayOfWeek(weekOfMonth, daysOfWeek, monthOfYear);
			} else {
				alloc.setYearlyByDayOfMonth(monthOfYear, dayOfMonth);
			}
			break;
		}
		return alloc;
	}

	public static int[] getAllHoursInDay() {
		return new int[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23 };
	}

	public static int[] getAllDaysInWeek() {
		return new int[] { SUNDAY, MONDAY, TUESDAY, WEDNESDAY, THURSDAY, FRIDAY, SATURDAY };
	}

	/**
	 * Produces the text parseHours reads back, e.g. {8, 9, 17} gives "8; 9; 17"; null gives the
	 * empty string.
	 */
	public static String getHoursAsString(int[] hours) {
		int hoursLength;

		String buf = new String();

		if (hours == null) {
			return buf;
		}

		hoursLength = hours.length;
		for (int i = 0; i < hoursLength; i++) {
			buf += hours[i];
			if (i + 1 < hoursLength) {
				buf += "; ";
			}
		}

		return buf;
	}

	/**
	 * Joins days in the same "; " form as getHoursAsString, which parseDays reads back.
	 */
	public static String getDaysAsString(int[] days) {
		int daysLength;
		String buf = new String();

		daysLength = days.length;
		for (int i = 0; i < daysLength; i++) {
			buf += days[i];
			if (i + 1 < daysLength) {
				buf += "; ";
			}
		}

		return buf;
	}

	public static int[] parseHours(String buf) throws ParseException {
		int[] fields = null;
		int i = 0;

		if (buf == null) {
			return new int[0];
		}

		// StringTokenizer drops empty tokens, so "8;;9" gives {8, 9} and a blank string gives an
		// empty array. Each item is trimmed before Integer.parseInt, which throws
		// NumberFormatException on non-numbers. Values are not range checked here.
		StringTokenizer st = new StringTokenizer(buf.trim(), Schedule.SEMICOLON);
		String[] items = new String[st.countTokens()];
		while (st.hasMoreTokens()) {
			items[i] = st.nextToken().trim();
			i++;
		}

		fields = new int[items.length];
		for (i = 0; i < items.length; i++) {
			fields[i] = Integer.parseInt(items[i]);
		}
		return fields;
	}

	public static int[] parseDays(String buf) throws ParseException {
		int[] fields = null;
		int i = 0;

		if (buf == null) {
			return new int[0];
		}

		// Same tokenizing as parseHours; day numbers are checked only when a setter validates
		// them.
		StringTokenizer st = new StringTokenizer(buf.trim(), Schedule.SEMICOLON);
		String[] items = new String[st.countTokens()];
		while (st.hasMoreTokens()) {
			items[i] = st.nextToken().trim();
			i++;
		}

		fields = new int[items.length];
		for (i = 0; i < items.length; i++) {
			fields[i] = Integer.parseInt(items[i]);
		}
		return fields;
	}

	public static int[] getHoursBetween(int from, int to) {
		// The range is inclusive: (9, 12) gives {9, 10, 11, 12}, a reversed range gives an empty
		// array and equal bounds give a single hour.
		if (to < from) {
			return new int[0];
		} else if (to == from) {
			return new int[] { from };
		}
		int[] hours = new int[(to - from) + 1];
		hours[0] = from;
		hours[to - from] = to;
		// Both ends are set above, so the loop fills only the interior indexes 1 to (to - from) -
		// 1.
		for (int i = 1; i < (to - from); i++) {
			hours[i] = from + i;
		}
		return hours;
	}

	public Date getNextTime(Date now) {
		Date next = null;
		// A schedule still in its reset state (type -1) matches no case and yields null.
		switch (getType()) {
		case MINUTELY:
			next = getNextTimeMinutely(now);
			break;
		case HOURLY:
			next = getNextTimeHourly(now);
			break;
		case DAILY:
			next = getNextTimeDaily(now);
			break;
		case WEEKLY:
			next = getNextTimeWeekly(now);
			break;
		case MONTHLY:
			next = getNextTimeMonthly(now);
			break;
		case YEARLY:
			next = getNextTimeYearly(now);
			break;
		}
		return next;
	}

	// not supported
	public Date getLastTime(Date date) throws GoatException {
		throw new GoatException(3600);
	}

	/**
	 * Schedule weeks run from Sunday, as its day numbers do, whatever the locale's first day.
	 */
	private Calendar calendarAt(Date time) {
		// Calendar.getInstance uses the default time zone, the same zone the reset steps use to
		// read the start date.
		Calendar cal = Calendar.getInstance(getLocale());
		cal.setFirstDayOfWeek(Calendar.SUNDAY);
		cal.setTime(time);
		return cal;
	}

	private Date getNextTimeMinutely(Date now) {
		Calendar cal = calendarAt(now);
		// The calendar is lenient by default, so a minute past 59 carries into the hour: 10:50
		// with a 15-minute step becomes 11:05.
		cal.set(Calendar.MINUTE, cal.get(Calendar.MINUTE) + frequency);

		// The day-of-week step runs before the hour step, so the hour search starts on the day
		// already chosen, and again after it, since the hour step can move to the next day.
		// Seconds are aligned last so that earlier steps cannot overwrite them.
		cal = addDaysOfWeekOffset(cal);
		cal = addHourOfDayOffset(cal);
		cal = addDaysOfWeekOffset(cal);
		cal = resetSecondOfMinute(cal);

		return cal.getTime();
	}

	private Date getNextTimeHourly(Date now) {
		Calendar cal = calendarAt(now);
		// HOUR is the 12-hour field; leniency carries values past 11 over AM/PM and into the next
		// day, so 22:10 plus 3 hours gives 01:10.
		cal.set(Calendar.HOUR, cal.get(Calendar.HOUR) + frequency);

		cal = addDaysOfWeekOffset(cal);
		cal = addHourOfDayOffset(cal);
		cal = addDaysOfWeekOffset(cal);
		// Minute and second come from the start date, so hourly results keep the start's minute
		// past the hour.
		cal = resetMinuteOfHour(cal);
		cal = resetSecondOfMinute(cal);

		return cal.getTime();
	}

	private Date getNextTimeDaily(Date now) {
		Calendar cal = calendarAt(now);
		// Daily results keep the current hour, and only minute and second are aligned to the start
		// date: every 2 days from Wednesday 14:37 gives Friday in hour 14.
		cal.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH) + frequency);

		cal = addDaysOfWeekOffset(cal);
		cal = resetMinuteOfHour(cal);
		cal = resetSecondOfMinute(cal);

		return cal.getTime();
	}

	private Date getNextTimeWeekly(Date now) {
		Calendar cal = calendarAt(now);

		// newCal is a clone, so cal still holds now; the two compare equal only when today is one
		// of the scheduled days.
		Calendar newCal = addDaysOfWeekOffset(cal);

		// today is a scheduled day: move on by the weekly frequency
		if (cal.equals(newCal)) {
			cal = addDaysOfWeekOffset(cal);
			// Moves forward by frequency weeks through the lenient WEEK_OF_MONTH field: every 2
			// weeks on Monday, run on a Monday, gives the Monday two weeks later.
			cal.set(Calendar.WEEK_OF_MONTH, cal.get(Calendar.WEEK_OF_MONTH) + frequency);
		} else {
			cal = newCal;
		}

		// Weekly, monthly and yearly results take hour, minute and second all from the start date.
		cal = resetHourOfDay(cal);
		cal = resetMinuteOfHour(cal);
		cal = resetSecondOfMinute(cal);

		return cal.getTime();
	}

	private Date getNextTimeMonthly(Date now) {
		Calendar cal = calendarAt(now);
		// The month step runs first, so the week or day search happens inside the month that lies
		// frequency months ahead.
		cal.set(Calendar.MONTH, cal.get(Calendar.MONTH) + frequency);

		if (getSubType() == 2) {
			// The week is chosen before the weekday, so the weekday search starts inside the
			// target week.
			cal = addWeekOfMonthOffset(cal);
			cal = addDaysOfWeekOffset(cal);
		} else {
			cal = addDayOfMonthOffset(cal);
		}

		cal = resetHourOfDay(cal);
		cal = resetMinuteOfHour(cal);
		cal = resetSecondOfMinute(cal);

		return cal.getTime();
	}

	private Date getNextTimeYearly(Date now) {
		Calendar cal = calendarAt(now);
		// Yearly frequency is 0, so this leaves the year as is; addMonthOfYearOffset decides
		// whether to move to the next year.
		cal.set(Calendar.YEAR, cal.get(Calendar.YEAR) + frequency);
		cal = addMonthOfYearOffset(cal);

		if (getSubType() == 2) {
			cal = addWeekOfMonthOffset(cal);
			cal = addDaysOfWeekOffset(cal);
		} else {
			cal = addDayOfMonthOffset(cal);
		}

		cal = resetHourOfDay(cal);
		cal = resetMinuteOfHour(cal);
		cal = resetSecondOfMinute(cal);

		return cal.getTime();
	}

	private Calendar addDaysOfWeekOffset(Calendar now) {
		// Works on a clone so callers can compare input and result, as getNextTimeWeekly does.
		Calendar cal = (Calendar) now.clone();
		int currDayOfWeek = cal.get(Calendar.DAY_OF_WEEK);

		int[] daysOfWeek = getDaysOfWeek();
		// Takes the first listed day not before today and keeps the time of day; with Sunday as
		// first day, setting DAY_OF_WEEK stays inside the current week. Wednesday (4) with days
		// {1, 4}, Monday and Thursday, gives Thursday (5).
		for (int i = 0; i < daysOfWeek.length; i++) {
			int adjustedDayOfWeek = daysOfWeek[i] + 1;
			if (currDayOfWeek <= adjustedDayOfWeek) {
				cal.set(Calendar.DAY_OF_WEEK, adjustedDayOfWeek);
				return cal;
			}
		}

		// no scheduled day left this week: use the first one of the next week
		if (daysOfWeek.length > 0) {
			int wom = cal.get(Calendar.WEEK_OF_MONTH);
			cal.set(Calendar.WEEK_OF_MONTH, wom + 1);
			cal.set(Calendar.DAY_OF_WEEK, daysOfWeek[0] + 1);
		}

		return cal;
	}

	private Calendar addHourOfDayOffset(Calendar now) {
		Calendar cal = (Calendar) now.clone();
		int currHourOfDay = cal.get(Calendar.HOUR_OF_DAY);

		int[] hoursOfDay = getHoursOfDay();
		// An empty list, or one with 24 or more entries, counts as every hour and leaves the time
		// as it is.
		if (hoursOfDay.length >= 24 || hoursOfDay.length <= 0) { // every hour
			return cal;
		}

		boolean found = false;
		// If the current hour is listed the time is kept, minutes included.
		for (int i = 0; i < hoursOfDay.length; i++) {
			if (hoursOfDay[i] == currHourOfDay) {
				found = true;
				break;
			}
		}

		if (!found) {
			// Scans clock hours upward from the current one, so array order does not matter here:
			// hours {17, 9} at 12:40 give 17:00:00. Later reset steps may replace the zeroed
			// second.
			for (int i = currHourOfDay; i < 24 && !found; i++) {
				int j = 0;
				while (true) {
					if (j >= hoursOfDay.length) {
						break;
					}

					if (hoursOfDay[j] != i) {
						j++;
						continue;
					}

					found = true;
					cal.set(Calendar.HOUR_OF_DAY, hoursOfDay[j]);
					cal.set(Calendar.MINUTE, 0);
					cal.set(Calendar.SECOND, 0);
					break;
				}
			}
		}
		if (!found) {
			// no later hour today: use the first hour on the next day
			cal.add(Calendar.DAY_OF_MONTH, 1);
			// hoursOfDay[0] is the earliest hour only when the array is ascending; {9, 17} at
			// 18:10 gives 09:00:00 the next day.
			cal.set(Calendar.HOUR_OF_DAY, hoursOfDay[0]);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
		}

		return cal;
	}

	private Calendar addWeekOfMonthOffset(Calendar now) {
		Calendar cal = (Calendar) now.clone();

		int currWeekOfMonth = cal.get(Calendar.WEEK_OF_MONTH);
		int weekOfMonth = getWeekOfMonth();

		// convert 4 which represents the last week of the month to the correct
		// value for the currently examined month
		if (weekOfMonth == LAST) {
			// getActualMaximum gives the highest week number of the examined month; a month with 5
			// weeks turns LAST into 4, which maps to week 5 below.
			weekOfMonth = cal.getActualMaximum(Calendar.WEEK_OF_MONTH) - 1;
		}

		// we are in a month that passed the weekOfMonth value so go to the
		// next month
		if (currWeekOfMonth > weekOfMonth + 1) {
			cal.set(Calendar.MONTH, cal.get(Calendar.MONTH) + 1);
		}

		// The week-of-month values are 0-based, while Calendar.WEEK_OF_MONTH starts at 1, so FIRST
		// (0) maps to 1. Higher values, which come from the last week, map the same way by default.
		switch (weekOfMonth) {
		case FIRST:
			cal.set(Calendar.WEEK_OF_MONTH, 1);
			break;
		case SECOND:
			cal.set(Calendar.WEEK_OF_MONTH, 2);
			break;
		case THIRD:
			cal.set(Calendar.WEEK_OF_MONTH, 3);
			break;
		case FOURTH:
			cal.set(Calendar.WEEK_OF_MONTH, 4);
			break;
		default:
			cal.set(Calendar.WEEK_OF_MONTH, weekOfMonth + 1);
			break;
		}
		return cal;
	}

	protected Calendar addMonthOfYearOffset(Calendar now) {
		Calendar cal = (Calendar) now.clone();

		int currMonth = cal.get(Calendar.MONTH);
		int month = getMonthOfYear();

		// we've passed the time for this month so jump to the next year
		if (currMonth > month) {
			cal.set(Calendar.YEAR, cal.get(Calendar.YEAR) + 1);
		}

		switch (month) {
		case Schedule.JANUARY:
			cal.set(Calendar.MONTH, Calendar.JANUARY);
			break;
		case Schedule.FEBRUARY:
			cal.set(Calendar.MONTH, Calendar.FEBRUARY);
			break;
		case Schedule.MARCH:
			cal.set(Calendar.MONTH, Calendar.MARCH);
			break;
		case Schedule.APRIL:
			cal.set(Calendar.MONTH, Calendar.APRIL);
			break;
		case Schedule.MAY:
			cal.set(Calendar.MONTH, Calendar.MAY);
			break;
		case Schedule.JUNE:
			cal.set(Calendar.MONTH, Calendar.JUNE);
			break;
		case Schedule.JULY:
			cal.set(Calendar.MONTH, Calendar.JULY);
			break;
		case Schedule.AUGUST:
			cal.set(Calendar.MONTH, Calendar.AUGUST);
			break;
		case Schedule.SEPTEMBER:
			cal.set(Calendar.MONTH, Calendar.SEPTEMBER);
			break;
		case Schedule.OCTOBER:
			cal.set(Calendar.MONTH, Calendar.OCTOBER);
			break;
		case Schedule.NOVEMBER:
			cal.set(Calendar.MONTH, Calendar.NOVEMBER);
			break;
		case Schedule.DECEMBER:
			cal.set(Calendar.MONTH, Calendar.DECEMBER);
			break;
		}

		return cal;
	}

	protected Calendar resetSecondOfMinute(Calendar now) {
		// Copies only the second of the start date, so a start at 10:05:42 makes every result end
		// in :42.
		Calendar cal = (Calendar) now.clone();

		Calendar start = Calendar.getInstance(getLocale());
		start.setTime(getStartDate());

		cal.set(Calendar.SECOND, start.get(Calendar.SECOND));

		return cal;
	}

	protected Calendar resetMinuteOfHour(Calendar now) {
		// Copies the start date's minute; the hour and date of the given calendar are untouched.
		Calendar cal = (Calendar) now.clone();

		Calendar start = Calendar.getInstance(getLocale());
		start.setTime(getStartDate());

		cal.set(Calendar.MINUTE, start.get(Calendar.MINUTE));

		return cal;
	}

	protected Calendar addDayOfMonthOffset(Calendar now) {
		Calendar cal = (Calendar) now.clone();

		int currDayOfMonth = cal.get(Calendar.DAY_OF_MONTH);
		int dayOfMonth = getDayOfMonth();

		// The date is set to the target day within the month already chosen by the caller.
		if (currDayOfMonth != dayOfMonth) {
			cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
		}

		return cal;
	}

	protected Calendar resetHourOfDay(Calendar now) {
		// Copies the start date's hour in 24-hour form, so a start at 21:15 places every weekly,
		// monthly and yearly result in hour 21.
		Calendar cal = (Calendar) now.clone();

		Calendar start = Calendar.getInstance(getLocale());
		start.setTime(getStartDate());

		cal.set(Calendar.HOUR_OF_DAY, start.get(Calendar.HOUR_OF_DAY));

		return cal;
	}

	protected void reset() {
		// Called by the constructors and by every schedule setter before it stores new values, so
		// fields a type does not use read as -1 or as an empty array.
		type = NaN; // FREQUENCY
		subType = NaN; // FREQUENCY-OPTION
		frequency = NaN; // # of units between frequencies
		monthOfYear = NaN; // MONTH-OF-YEAR
		weekOfMonth = NaN; // WEEK-OF-MONTH
		daysOfWeek = new int[0]; // DAY-OF-WEEK
		dayOfMonth = NaN; // DAY-OF-MONTH
		hoursOfDay = new int[0];
	}

	@Override
	public String toString() {
		StringBuilder str;

		// Lists every schedule field except subType, start date and locale, and equals compares
		// this text; each array element is followed by a space, as in "daysOfWeek=1 2 ".
		str = new StringBuilder();
		str.append("type=");
		str.append(type);
		str.append(SPACE);

		str.append("frequency=");
		str.append(frequency);
		str.append(SPACE);

		str.append("monthOfYear=");
		str.append(monthOfYear);
		str.append(SPACE);

		str.append("weekOfMonth=");
		str.append(weekOfMonth);
		str.append(SPACE);

		str.append("dayOfMonth=");
		str.append(dayOfMonth);
		str.append(SPACE);

		str.append("daysOfWeek=");
		str.append(displayIntArray(daysOfWeek));
		str.append(SPACE);

		str.append("hoursOfDay=");
		str.append(displayIntArray(hoursOfDay));

		return str.toString();
	}

	private static final String displayIntArray(int[] array) {
		// Null prints as nothing, which is how a daily schedule's hoursOfDay appears.
		if (array == null) {
			return "";
		}

		StringBuilder tmp = new StringBuilder();

		for (int i = 0; i < array.length; i++) {
			tmp.append(array[i]);
			tmp.append(SPACE);
		}

		return tmp.toString();
	}

	/**
	 * Takes a Schedule parameter, so it overloads and does not replace Object.equals(Object); two
	 * schedules match when their toString texts match.
	 */
	public boolean equals(Schedule rhs) {
		if (rhs == this) {
			return true;
		}

		if (!this.toString().equals(rhs.toString())) {
			return false;
		}

		return true;
	}
}
