/*
 * Adds to LocaleService the formatters for server value types that ARLocaleService implements;
 * formatValue chooses among the others by the value's data type.
 */
package com.prilevel.arsys.plugincontainer;

import com.zaldetra.arsys.api.CurrencyFieldLimit;
import com.zaldetra.arsys.api.CurrencyValue;
import com.zaldetra.arsys.api.Value;

import java.math.BigDecimal;

/**
 * Formats server values for the user.
 */
public interface ARLocaleServiceEX extends LocaleService {

	/**
	 * Always shows exactly precision fraction digits, rounding or padding as needed.
	 */
	String formatDouble(Double value, int precision);

	String formatDecimal(BigDecimal value, int precision);

	String formatCurrency(CurrencyValue value, CurrencyFieldLimit limit);

	/**
	 * A date value: days since 1970-01-01.
	 */
	String formatDate(int days);

	/**
	 * The label of the enumeration field's value.
	 */
	String formatEnumeration(Long value, String server, String form, String view, int fieldId);

	/**
	 * The value as the field's type shows it.
	 */
	String formatValue(Value value, String server, String form, String view, int fieldId);
}
