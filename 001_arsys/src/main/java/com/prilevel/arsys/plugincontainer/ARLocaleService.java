/*
 * Turns server values into text in the signed-in user's locale, using java.text formats made anew
 * on every call. Fixed-precision numbers go through number(), and day counts and times of day are
 * formatted in UTC. formatValue dispatches on the value's data type to the other formatters.
 * Enumeration labels are read from the field definition with the mid-tier's admin login, and
 * localized strings come through the context's definition service.
 */
package com.prilevel.arsys.plugincontainer;

import com.prilevel.arsys.stubs.ServerLogin;
import com.zaldetra.arsys.api.ARException;
import com.zaldetra.arsys.api.CurrencyFieldLimit;
import com.zaldetra.arsys.api.CurrencyValue;
import com.zaldetra.arsys.api.EnumItem;
import com.zaldetra.arsys.api.Field;
import com.zaldetra.arsys.api.SelectionFieldLimit;
import com.zaldetra.arsys.api.Value;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The signed-in user's locale (from the session) in the mid-tier's time zone. Enumeration labels
 * come from the field definitions, read with the mid-tier's own login; localized strings from the
 * server (ARDefinitionService).
 */
class ARLocaleService implements ARLocaleServiceEX {

	private final ARPluginContextImpl mPC;
	private final Locale mLocale;

	/**
	 * locale: e.g. en_US.
	 */
	ARLocaleService(ARPluginContextImpl pc, String locale) {
		mPC = pc;
		// The underscore becomes a hyphen so that a tag such as de_DE parses as the locale de-DE;
		// a null tag falls back to the JVM default locale.
		mLocale = locale == null ? Locale.getDefault() : Locale.forLanguageTag(locale.replace('_', '-'));
	}

	public Locale getLocale() {
		return mLocale;
	}

	public TimeZone getTimeZone() {
		return TimeZone.getDefault();
	}

	public String formatDate(Date date) {
		return DateFormat.getDateInstance(DateFormat.SHORT, mLocale).format(date);
	}

	public String formatDate(int days) {
		DateFormat format = DateFormat.getDateInstance(DateFormat.SHORT, mLocale);
		// UTC keeps a day count on its own calendar date: 1 day is 86,400,000 ms, which in UTC is
		// 2 January 1970 whatever the JVM zone is.
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(new Date(days * 86400000L));
	}

	public String formatTime(long millis) {
		return DateFormat.getTimeInstance(DateFormat.MEDIUM, mLocale).format(new Date(millis));
	}

	public String formatDateAndTime(long millis) {
		return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM, mLocale).format(new Date(millis));
	}

	public String formatDouble(Double value, int precision) {
		return number(precision).format(value);
	}

	public String formatDecimal(BigDecimal value, int precision) {
		return number(precision).format(value);
	}

	public String formatCurrency(CurrencyValue value, CurrencyFieldLimit limit) {
		// Without a limit two fraction digits are used, and the currency code follows after a
		// space, e.g. 12.5 USD gives 12.50 USD in en_US.
		return number(limit == null ? 2 : limit.getPrecision()).format(value.getValue()) + " " + value.getCurrencyCode();
	}

	public String formatEnumeration(Long value, String server, String form, String view, int fieldId) {
		ServerLogin admin = ServerLogin.getAdmin(server);
		try {
			Field field = admin == null ? null : admin.getField(form, fieldId, null);
			if (field != null && field.getFieldLimit() instanceof SelectionFieldLimit) {
				for (EnumItem item : ((SelectionFieldLimit) field.getFieldLimit()).getValues()) {
					if (value != null && item.getEnumItemNumber() == value.longValue()) {
						return item.getEnumItemName();
					}
				}
			}
		} catch (ARException e) {
			// the number is shown
		}
		// Reached when the server has no admin login, the field is not a selection field, no item
		// has the number (a null value matches none and prints as null), or the server call fails.
		return String.valueOf(value);
	}

	public String formatValue(Value value, String server, String form, String view, int fieldId) {
		if (value == null || value.getValue() == null) {
			return "";
		}
		switch (value.getDataType()) {
		case ENUM:
			return formatEnumeration(Long.valueOf(value.getIntValue()), server, form, view, fieldId);
		case TIME:
			return formatDateAndTime(value.toNumber().longValue() * 1000L);
		case DATE:
			return formatDate(value.getIntValue());
		case TIME_OF_DAY:
			DateFormat timeOfDay = DateFormat.getTimeInstance(DateFormat.MEDIUM, mLocale);
			// TIME_OF_DAY holds seconds since midnight; formatting in UTC shows 3600 as 1:00:00 AM
			// in en_US whatever the JVM zone.
			timeOfDay.setTimeZone(TimeZone.getTimeZone("UTC"));
			return timeOfDay.format(new Date(value.toNumber().longValue() * 1000L));
		case CURRENCY:
			return formatCurrency((CurrencyValue) value.getValue(), null);
		case REAL:
		case DECIMAL:
			// No precision is set here, so NumberFormat's default of at most three fraction digits
			// applies: 1.23456 becomes 1.235 in en_US.
			return NumberFormat.getInstance(mLocale).format(value.toNumber());
		default:
			return value.toString();
		}
	}

	public String[] getLocalizedStrings(LocalizedStringID[] ids) throws IOException {
		return ((ARDefinitionService) mPC.getDefinitionService()).getLocalizedStrings(ids, mLocale);
	}

	private NumberFormat number(int precision) {
		// A fresh, mutable format for each call: precision 2 turns 3.14159 into 3.14 and 3 into
		// 3.00.
		NumberFormat format = NumberFormat.getInstance(mLocale);
		format.setMinimumFractionDigits(precision);
		format.setMaximumFractionDigits(precision);
		return format;
	}
}
