/* Stand-in for the server client API (not available here): value conversions of the in-memory server. */
package com.zaldetra.arsys.api.memserver;

import com.zaldetra.arsys.api.CurrencyValue;
import com.zaldetra.arsys.api.DataType;
import com.zaldetra.arsys.api.DateInfo;
import com.zaldetra.arsys.api.EnumItem;
import com.zaldetra.arsys.api.Field;
import com.zaldetra.arsys.api.Keyword;
import com.zaldetra.arsys.api.SelectionFieldLimit;
import com.zaldetra.arsys.api.Time;
import com.zaldetra.arsys.api.Timestamp;
import com.zaldetra.arsys.api.Value;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.Comparator;

/** Text to typed values and back, and the ordering of values. Dates and times as text are read in UTC. */
public final class Values {

    /** NULL first, then numbers numerically (times, dates, amounts included), then text. */
    public static final Comparator<Value> ORDER = Values::compare;

    private Values() {
    }

    /**
     * Reads text as a value of the type: numbers, epoch seconds or "yyyy-MM-dd[ HH:mm:ss]" for TIME, day numbers or
     * "yyyy-MM-dd" for DATE, seconds or "HH:mm[:ss]" for TIME_OF_DAY, "12.50 USD" for CURRENCY, a number or a label
     * for ENUM (labels need the field), a name for KEYWORD. Throws IllegalArgumentException on text it cannot read.
     */
    public static Value fromText(String text, DataType type, Field field) {
        String t = text.trim();
        boolean digits = t.matches("-?\\d+");
        switch (type) {
        case NULL:
            return new Value();
        case INTEGER:
            return new Value(Integer.parseInt(t));
        case REAL:
            return new Value(Double.parseDouble(t));
        case DECIMAL:
            return new Value(new BigDecimal(t), DataType.DECIMAL);
        case ENUM:
            return new Value(digits ? Integer.parseInt(t) : enumNumber(t, field), DataType.ENUM);
        case TIME:
            return new Value(new Timestamp(digits ? Long.parseLong(t) : t.length() <= 10
                    ? LocalDate.parse(t).toEpochDay() * 86_400
                    : LocalDateTime.parse(t.replace(' ', 'T')).toEpochSecond(ZoneOffset.UTC)));
        case DATE:
            return new Value(new DateInfo(digits ? Integer.parseInt(t) : (int) LocalDate.parse(t).toEpochDay()),
                    DataType.DATE);
        case TIME_OF_DAY:
            return new Value(new Time(digits ? Long.parseLong(t) : LocalTime.parse(t).toSecondOfDay()),
                    DataType.TIME_OF_DAY);
        case CURRENCY:
            return new Value(new CurrencyValue(t), DataType.CURRENCY);
        case KEYWORD:
            return new Value(Keyword.valueOf("AR_KEYWORD_" + t.replace("$", "")), DataType.KEYWORD);
        default:
            return new Value(text);
        }
    }

    /** A text value given for a field of another type, read as that type (fromText); any other value as it is. */
    public static Value forField(Value value, Field field) {
        return value.getDataType() == DataType.CHAR && field.getDataType() != DataType.CHAR.toInt()
                ? fromText((String) value.getValue(), DataType.fromInt(field.getDataType()), field) : value;
    }

    /** The text fromText reads back (keywords by name). */
    public static String toText(Value value) {
        return value.getValue() instanceof Keyword ? ((Keyword) value.getValue()).getName() : value.toString();
    }

    private static int enumNumber(String label, Field field) {
        if (field != null && field.getFieldLimit() instanceof SelectionFieldLimit) {
            for (EnumItem item : ((SelectionFieldLimit) field.getFieldLimit()).getValues()) {
                if (item.getEnumItemName().equals(label)) {
                    return item.getEnumItemNumber();
                }
            }
        }
        throw new IllegalArgumentException("not a choice of " + field + ": " + label);
    }

    public static int compare(Value a, Value b) {
        boolean nullA = a == null || a.getValue() == null;
        boolean nullB = b == null || b.getValue() == null;
        if (nullA || nullB) {
            return Boolean.compare(!nullA, !nullB);
        }
        if (a.getDataType() != DataType.CHAR || b.getDataType() != DataType.CHAR) {
            BigDecimal x = a.toNumber();
            BigDecimal y = b.toNumber();
            if (x != null && y != null) {
                return x.compareTo(y);
            }
        }
        return a.toString().compareTo(b.toString());
    }
}
