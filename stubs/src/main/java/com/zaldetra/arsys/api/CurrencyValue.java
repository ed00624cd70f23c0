/* Stand-in for the server client API (not available here), backed by the in-memory server in memserver. */
package com.zaldetra.arsys.api;

import java.math.BigDecimal;
import java.util.Objects;

/** A currency amount with its code, written "12.50 USD". */
public class CurrencyValue {

    private final BigDecimal value;
    private final String currencyCode;
    private final Timestamp conversionDate;

    public CurrencyValue(BigDecimal value, String currencyCode, Timestamp conversionDate) {
        this.value = value;
        this.currencyCode = currencyCode;
        this.conversionDate = conversionDate;
    }

    /** Parses "amount[ code]". */
    public CurrencyValue(String text) {
        String[] parts = text.trim().split("\\s+");
        this.value = new BigDecimal(parts[0]);
        this.currencyCode = parts.length > 1 ? parts[1] : null;
        this.conversionDate = new Timestamp(0);
    }

    public BigDecimal getValue() {
        return value;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public Timestamp getConversionDate() {
        return conversionDate;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CurrencyValue && value.compareTo(((CurrencyValue) o).value) == 0
                && Objects.equals(currencyCode, ((CurrencyValue) o).currencyCode);
    }

    @Override
    public int hashCode() {
        return Objects.hash(value.stripTrailingZeros(), currencyCode);
    }

    @Override
    public String toString() {
        return value.toPlainString() + (currencyCode == null ? "" : " " + currencyCode);
    }
}
