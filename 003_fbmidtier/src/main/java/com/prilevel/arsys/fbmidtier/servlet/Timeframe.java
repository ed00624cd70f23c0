package com.prilevel.arsys.fbmidtier.servlet;

import com.prilevel.arsys.log.Log;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Timeframe
 */
public class Timeframe {
  private static Log mLog = Log.get(4);

  /**
   * Time intervals that can be used with a Timeframe.
   */
  public static final int ALL_DATES = 0;
  public static final int CUSTOM = 1;
  public static final int TODAY = 2;
  public static final int YESTERDAY = 3;
  public static final int THIS_MONTH = 4;
  public static final int LAST_MONTH = 5;
  public static final int YEAR_TO_DATE = 6;
  public static final int LAST_YEAR = 7;
  public static final int TOMORROW = 8;
  public static final int LAST_WEEK = 9;
  public static final int THIS_WEEK = 10;
  public static final int NEXT_WEEK = 11;
  public static final int NEXT_MONTH = 12;
  public static final int THIS_YEAR = 13;
  public static final int NEXT_YEAR = 14;

  public static final String ALL_DATES_STR = "all dates";
  public static final String CUSTOM_STR = "custom";
  public static final String TODAY_STR = "today";
  public static final String YESTERDAY_STR = "yesterday";
  public static final String THIS_MONTH_STR = "this month";
  public static final String LAST_MONTH_STR = "last month";
  public static final String YEAR_TO_DATE_STR = "year to date";
  public static final String LAST_YEAR_STR = "last year";
  public static final String TOMORROW_STR = "tomorrow";
  public static final String LAST_WEEK_STR = "last week";
  public static final String THIS_WEEK_STR = "this week";
  public static final String NEXT_WEEK_STR = "next week";
  public static final String NEXT_MONTH_STR = "next month";
  public static final String THIS_YEAR_STR = "this year";
  public static final String NEXT_YEAR_STR = "next year";



  /**
   * February is 28 here; THIS_MONTH and LAST_MONTH add the leap day themselves.
   */
  private static final int[] DAYS_IN_MONTH = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};

  private long startTime;
  private long endTime;
  private int type;
  private boolean allDates;

  /**
   * Constructs a timeframe with a custom time interval.
   * 
   * @param startTime the start time of this time interval
   */
  public Timeframe(long startTime) {
    this.startTime = startTime;
    endTime = Long.MAX_VALUE;
    type = CUSTOM;
    allDates = false;
  }

  /**
   * Constructs a timeframe with a custom time interval.
   * 
   * @param startTime the start time of this time interval
   * @param endTime the end time of this time interval
   */
  public Timeframe(long startTime, long endTime) {
    this.startTime = startTime;
    this.endTime = endTime;
    type = CUSTOM;
    allDates = false;
  }

  /**
   * Constructs a timeframe with one of the standard types.
   * 
   * @param type one of the types defined
   */
  public Timeframe(int type) {
    // The range is computed once from the clock at construction and is not refreshed later.
    setType(type);
  }

  /**
   * Constructs a timeframe with a copy of another Timeframe
   * 
   * @param timeframe the Timeframe to copy
   */
  public Timeframe(Timeframe timeframe) {
    startTime = timeframe.startTime;
    endTime = timeframe.endTime;
    type = timeframe.type;
    allDates = timeframe.allDates;
  }

  /**
   * Sets the type of this timeframe
   * 
   * @param type One of the type constants ie - TODAY
   */
  private void setType(int type) {
    this.type = type;

    Date today = new Date();
    GregorianCalendar startCalendar = new GregorianCalendar();
    GregorianCalendar endCalendar = new GregorianCalendar();

    // Determine the timeframe
    switch (type) {

      case ALL_DATES:
        startTime = 0;
        endTime = Long.MAX_VALUE;
        allDates = true;
        break;
      case TODAY:
        startCalendar.setTime(today);
        endCalendar.setTime(today);
        break;
      case YESTERDAY:
        startCalendar.setTime(today);
        startCalendar.add(Calendar.DAY_OF_MONTH, -1);
        endCalendar.setTime(today);
        endCalendar.add(Calendar.DAY_OF_MONTH, -1);
        break;
      case LAST_WEEK:
        startCalendar.setTime(today);
        // The week is stepped first, then the range is pinned to the seven days of that week,
        // from the locale's first day of the week.
        startCalendar.add(Calendar.WEEK_OF_YEAR, -1);
        startCalendar.set(Calendar.DAY_OF_WEEK, startCalendar
            .getFirstDayOfWeek());

        // The end is cloned from the adjusted start so both ends fall in the same week or month.
        endCalendar = (GregorianCalendar) startCalendar.clone();
        endCalendar.add(Calendar.DAY_OF_MONTH, 6);

        break;
      case NEXT_WEEK:
        startCalendar.setTime(today);
        startCalendar.add(Calendar.WEEK_OF_YEAR, 1);
        startCalendar.set(Calendar.DAY_OF_WEEK, startCalendar
            .getFirstDayOfWeek());

        endCalendar = (GregorianCalendar) startCalendar.clone();
        endCalendar.add(Calendar.DAY_OF_MONTH, 6);

        break;
      case THIS_WEEK:
        startCalendar.setTime(today);
        startCalendar.set(Calendar.DAY_OF_WEEK, startCalendar
            .getFirstDayOfWeek());

        endCalendar = (GregorianCalendar) startCalendar.clone();
        endCalendar.add(Calendar.DAY_OF_MONTH, 6);

        break;
      case THIS_MONTH:
        startCalendar.setTime(today);
        startCalendar.set(Calendar.DAY_OF_MONTH, 1);

        endCalendar.setTime(today);
        // Indexed by the 0-based Calendar month; for example April (3) gives 30.
        endCalendar.set(Calendar.DAY_OF_MONTH, Timeframe.DAYS_IN_MONTH[endCalendar
            .get(Calendar.MONTH)]);

        //If the current year is leap year & the month is Feb
        //we need to alter the effective dates range by adding 1 to the last day of Feb.
        if (endCalendar.isLeapYear(endCalendar.get(Calendar.YEAR))
            && endCalendar.get(Calendar.MONTH) == Calendar.FEBRUARY) {
          // Moves February 28 to February 29 in a leap year.
          endCalendar.add(Calendar.DATE, 1);
        }
        break;
      case NEXT_MONTH:
        startCalendar.setTime(today);
        startCalendar.add(Calendar.MONTH, 1);
        startCalendar.set(Calendar.DAY_OF_MONTH, startCalendar
            .getActualMinimum(Calendar.DAY_OF_MONTH));

        endCalendar = (GregorianCalendar) startCalendar.clone();
        // getActualMaximum already accounts for leap years, so no correction is needed here.
        endCalendar.set(Calendar.DAY_OF_MONTH, endCalendar.getActualMaximum(Calendar.DAY_OF_MONTH));

        break;
      case LAST_MONTH:
        startCalendar.setTime(today);
        startCalendar.set(Calendar.DAY_OF_MONTH, 1);
        // The day is set to 1 before going back a month, so a 31st cannot roll into the wrong
        // month.
        startCalendar.add(Calendar.MONTH, -1);

        endCalendar = (GregorianCalendar) startCalendar.clone();
        endCalendar.set(Calendar.DAY_OF_MONTH, Timeframe.DAYS_IN_MONTH[endCalendar
            .get(Calendar.MONTH)]);

        //If the current year is leap year & the month is Feb
        //we need to alter the effective dates range by adding 1 to the last day of Feb.
        if (endCalendar.isLeapYear(endCalendar.get(Calendar.YEAR))
            && endCalendar.get(Calendar.MONTH) == Calendar.FEBRUARY) {
          endCalendar.add(Calendar.DATE, 1);
        }
        break;
      case THIS_YEAR:
        startCalendar.setTime(today);
        startCalendar.set(Calendar.MONTH, startCalendar.getActualMinimum(Calendar.MONTH));
        startCalendar.set(Calendar.DAY_OF_MONTH, startCalendar
            .getActualMinimum(Calendar.DAY_OF_MONTH));

        endCalendar.setTime(today);
        endCalendar.set(Calendar.MONTH, endCalendar.getActualMaximum(Calendar.MONTH));
        endCalendar.set(Calendar.DAY_OF_MONTH, endCalendar
            .getActualMaximum(Calendar.DAY_OF_MONTH));
        break;
      case YEAR_TO_DATE:
        startCalendar.setTime(today);
        startCalendar.set(Calendar.DAY_OF_MONTH, 1);
        startCalendar.set(Calendar.MONTH, Calendar.JANUARY);

        endCalendar.setTime(today);
        break;
      case LAST_YEAR:
        startCalendar.setTime(today);
        startCalendar.set(Calendar.DAY_OF_MONTH, 1);
        startCalendar.set(Calendar.MONTH, Calendar.JANUARY);
        startCalendar.set(Calendar.YEAR, startCalendar.get(Calendar.YEAR) - 1);

        endCalendar = (GregorianCalendar) startCalendar.clone();
        endCalendar.set(Calendar.DAY_OF_MONTH, 31);
        endCalendar.set(Calendar.MONTH, Calendar.DECEMBER);

        break;
      case NEXT_YEAR:
        startCalendar.setTime(today);
        startCalendar.add(Calendar.YEAR, 1);
        startCalendar.set(Calendar.MONTH, startCalendar.getActualMinimum(Calendar.MONTH));
        startCalendar.set(Calendar.DAY_OF_MONTH, startCalendar
            .getActualMinimum(Calendar.DAY_OF_MONTH));

        endCalendar = (GregorianCalendar) startCalendar.clone();
        endCalendar.set(Calendar.MONTH, endCalendar.getActualMaximum(Calendar.MONTH));
        endCalendar.set(Calendar.DAY_OF_MONTH, endCalendar
            .getActualMaximum(Calendar.DAY_OF_MONTH));
        break;
      case TOMORROW:
        startCalendar.setTime(today);
        startCalendar.add(Calendar.DAY_OF_MONTH, 1);
        endCalendar.setTime(today);
        endCalendar.add(Calendar.DAY_OF_MONTH, 1);
        break;
      // Both calendars are left at the current time, so the block below turns this into today's
      // full day.
      case CUSTOM:
        break;
      default:
        mLog.warning("Invalid Timeframe type. Setting to all dates.");
        // The local type is reset too, so the block below is skipped and the open-ended end is
        // kept.
        type = ALL_DATES;
        this.type = ALL_DATES;
        startTime = 0;
        endTime = Long.MAX_VALUE;
        allDates = true;
    }

    // Widens the start to 00:00:00 and the end to 23:59:59 of their days. Milliseconds keep the
    // current clock's value.
    if (type != ALL_DATES) {
      startCalendar
          .set(Calendar.HOUR_OF_DAY, startCalendar.getActualMinimum(Calendar.HOUR_OF_DAY));
      startCalendar.set(Calendar.MINUTE, startCalendar.getActualMinimum(Calendar.MINUTE));
      startCalendar.set(Calendar.SECOND, startCalendar.getActualMinimum(Calendar.SECOND));

      endCalendar.set(Calendar.HOUR_OF_DAY, endCalendar.getActualMaximum(Calendar.HOUR_OF_DAY));
      endCalendar.set(Calendar.MINUTE, endCalendar.getActualMaximum(Calendar.MINUTE));
      endCalendar.set(Calendar.SECOND, endCalendar.getActualMaximum(Calendar.SECOND));

      this.startTime = startCalendar.getTime().getTime();
      this.endTime = endCalendar.getTime().getTime();
      this.allDates = false;
    }

  }

  /**
   * @return the type of this Timeframe
   */
  public int getType() {
    return type;
  }

  /**
   * @return the startTime of this Timeframe
   */
  public Date getStartDate() {
    return new Date(startTime);
  }

  /**
   * @return the endTime of this Timeframe
   */
  public Date getEndDate() {
    return new Date(endTime);
  }

  /**
   * Only the start moves. Type, end and allDates are left as they were.
   */
  public void setStartTime(long startTime) {
    this.startTime = startTime;
  }

  /**
   * @return the startTime of this Timeframe
   */
  public long getStartTime() {
    return startTime;
  }

  /**
   * @return the endTime of this Timeframe
   */
  public long getEndTime() {
    return endTime;
  }

  /**
   * Determines whether a date falls within this Timeframe
   * 
   * @param date the date to see if it falls in the Timeframe.
   * @return true if in Timeframe, false otherwise.
   */
  public boolean withinTimeframe(Date date) {
    // A null date is accepted only on this path; otherwise getTime is called on it.
    if (allDates) {
      return true;
    } else {
      long time = date.getTime();
      // Both bounds are inclusive.
      if (time < startTime || time > endTime) {
        return false;
      }
    }
    return true;
  }

  public boolean isAllDates() {
    return allDates;
  }

  public String toString() {
    // For all dates this prints the epoch start and the Long.MAX_VALUE date.
    return "Timeframe[type=" + type + ",startTime=" + new Date(startTime) + ",endTime="
        + new Date(endTime) + "]";
  }
}
