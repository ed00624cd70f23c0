/*
 * Replaces a keyword with its current value. Locale, weekday, date and time come from the
 * LocaleService, user and server come from the ARServerUser, and NULL maps to null. resolve picks
 * the keyword by exact, case-sensitive match and rejects anything else with
 * IllegalArgumentException.
 */
package com.prilevel.arsys.fbmidtier.util;

import com.zaldetra.arsys.api.ARServerUser;
import com.prilevel.arsys.plugincontainer.LocaleService;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Date;

/**
 * Utility class for resolving ARSystem keywords.
 */
public class Keywords
{
   private static final int DATE_ONLY = 0;
   private static final int TIME_ONLY = 1;
   private static final int DATE_TIME = 2;

   private Keywords()
   {
   }

   /**
    * Each argument is used only by the keywords that need it. A null user therefore works for DATE
    * but throws NullPointerException for USER, and a null keyword also throws
    * NullPointerException.
    */
   public static String resolve(LocaleService localeService, String keyword, ARServerUser user)
         throws IllegalArgumentException
   {
      String result;
      if (keyword.equals("NULL")) {
         result = null;
      }
      else if (keyword.equals("LOCALE")) {
         result = localeService.getLocale().toString();
      }
      else if (keyword.equals("WEEKDAY")) {
         result = resolveWeekdayKeyword(localeService);
      }
      else if (keyword.equals("DATE")) {
         result = localeService.formatDate(new Date());
      }
      else if (keyword.equals("TIME")) {
         result = localeService.formatTime(System.currentTimeMillis());
      }
      else if (keyword.equals("TIMESTAMP")) {
         result = localeService.formatDateAndTime(System.currentTimeMillis());
      }
      else if (keyword.equals("USER")) {
         result = user.getUser();
      }
      else if (keyword.equals("SERVER")) {
         result = user.getServer();
      }
      else {
         throw new IllegalArgumentException(keyword + " is not a supported keyword.");
      }

      return result;
   }

   private static String resolveWeekdayKeyword(LocaleService localeService)
   {
      // Building the calendar in the service's time zone means the weekday is the current day in
      // that zone, not in the JVM's default zone.
      Calendar c = Calendar.getInstance(localeService.getTimeZone(), localeService.getLocale());
      DateFormatSymbols symbols = new DateFormatSymbols(localeService.getLocale());
      String[] weekdays = symbols.getWeekdays();
      // getWeekdays leaves index 0 empty and puts Sunday at 1, matching DAY_OF_WEEK. A Monday
      // therefore gives 2 and weekdays[2], which is "Monday" in an English locale.
      return weekdays[c.get(Calendar.DAY_OF_WEEK)];
   }
}
