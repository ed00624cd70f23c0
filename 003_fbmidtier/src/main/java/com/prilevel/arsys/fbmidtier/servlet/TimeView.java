/*
 * Reads time granularities, given as codes 0 to 7 or their lower-case names, and truncates a
 * timestamp to the start of the chosen granularity in the default time zone and locale.
 */
package com.prilevel.arsys.fbmidtier.servlet;

import java.util.Calendar;

public class TimeView {

  public static final String SECONDS_STR = "seconds";
  public static final String MINUTES_STR = "minutes";
  public static final String HOURS_STR = "hours";
  public static final String DAYS_STR = "days";
  public static final String WEEKS_STR = "weeks";
  public static final String MONTHS_STR = "months";
  public static final String QUARTERS_STR = "quarters";
  public static final String YEARS_STR = "years";

  public static final int SECONDS = 0;
  public static final int MINUTES = 1;
  public static final int HOURS = 2;
  public static final int DAYS = 3;
  public static final int WEEKS = 4;
  public static final int MONTHS = 5;
  public static final int QUARTERS = 6;
  public static final int YEARS = 7;

  /**
   * Each check clears the fields finer than the view, so higher codes cascade down. For MONTHS,
   * May 20 14:37:22.500 loses its milliseconds, seconds, minutes and hour, then moves to day 1,
   * because the day-of-month set after the day-of-week wins. Codes below 0 change nothing, and
   * codes above 7 stop at the month start.
   */
  public static long normalizeDateToTimeView(long timeInMillis, int timeView) {
    Calendar cal = Calendar.getInstance();
    cal.setTimeInMillis(timeInMillis);

    // Go through each time granularity, and set it to the min of the range.
    if (timeView >= SECONDS)
      cal.set(Calendar.MILLISECOND, cal.getActualMinimum(Calendar.MILLISECOND));
    if (timeView >= MINUTES)
      cal.set(Calendar.SECOND, cal.getActualMinimum(Calendar.SECOND));
    if (timeView >= HOURS)
      cal.set(Calendar.MINUTE, cal.getActualMinimum(Calendar.MINUTE));
    if (timeView >= DAYS)
      cal.set(Calendar.HOUR_OF_DAY, cal.getActualMinimum(Calendar.HOUR_OF_DAY));
    if (timeView >= WEEKS)
      cal.set(Calendar.DAY_OF_WEEK, cal.getFirstDayOfWeek());
    if (timeView >= MONTHS)
      cal.set(Calendar.DAY_OF_MONTH, cal.getActualMinimum(Calendar.DAY_OF_MONTH));
    // Only YEARS and QUARTERS reset the month, since both are tested with ==. QUARTERS keeps the
    // year and moves to the quarter's first month, so May 20 becomes April 1 00:00:00.000.
    if (timeView == YEARS)
      cal.set(Calendar.MONTH, cal.getActualMinimum(Calendar.MONTH));
    if (timeView == QUARTERS)
      cal.set(Calendar.MONTH, getQuarterMonth(cal));

    return cal.getTimeInMillis();
  }


  /**
   * Returns the first month of the quarter that holds the calendar's month; for example, August
   * gives July.
   */
  private static int getQuarterMonth(Calendar cal) {
    int month = cal.get(Calendar.MONTH);

    return (month >= Calendar.JANUARY && month <= Calendar.MARCH) ? Calendar.JANUARY
        : (month >= Calendar.APRIL && month <= Calendar.JUNE) ? Calendar.APRIL
            : (month >= Calendar.JULY && month <= Calendar.SEPTEMBER) ? Calendar.JULY
                : Calendar.OCTOBER;
  }


  /**
   * A numeric string is used as it is, without a range check, so "12" gives 12. Otherwise only the
   * exact lower-case names match, and anything else, including null or "Hours", gives DAYS (3).
   */
  public static int getCorrectTimeView(String val) {
    int timeView = DAYS;

    // Check to see if it is a number type
    try {
      timeView = Integer.parseInt(val);
    }
    // Otherwise it is a string type
    catch (NumberFormatException nfe) {
      if (SECONDS_STR.equals(val))
        timeView = SECONDS;
      else if (MINUTES_STR.equals(val))
        timeView = MINUTES;
      else if (HOURS_STR.equals(val))
        timeView = HOURS;
      else if (DAYS_STR.equals(val))
        timeView = DAYS;
      else if (WEEKS_STR.equals(val))
        timeView = WEEKS;
      else if (MONTHS_STR.equals(val))
        timeView = MONTHS;
      else if (QUARTERS_STR.equals(val))
        timeView = QUARTERS;
      else if (YEARS_STR.equals(val))
        timeView = YEARS;
    }

    return timeView;
  }

}
