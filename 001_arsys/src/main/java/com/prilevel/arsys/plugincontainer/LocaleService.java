/*
 * Gives plugins the user's locale and time zone and formats dates and times with them; times are
 * milliseconds since 1970.
 */
package com.prilevel.arsys.plugincontainer;

import java.io.IOException;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The signed-in user's locale and time zone, and texts for them.
 */
public interface LocaleService {

	Locale getLocale();

	/**
	 * ARLocaleService returns the JVM default zone here.
	 */
	TimeZone getTimeZone();

	String formatDate(Date date);

	String formatTime(long millis);

	String formatDateAndTime(long millis);

	/**
	 * The user's translations of the strings, an entry for each id (null where there is none);
	 * null when there is nowhere to look them up.
	 */
	String[] getLocalizedStrings(LocalizedStringID[] ids) throws IOException;
}
