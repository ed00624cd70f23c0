/* Stand-in for the server client API (not available here), backed by the in-memory server in memserver. */
package com.zaldetra.arsys.api;

import java.math.BigDecimal;
import java.util.Objects;

/**
 * One field value: a data type and its Java object (Integer for INTEGER and ENUM, Double, String, BigDecimal,
 * Timestamp, DateInfo, Time, CurrencyValue, DiaryListValue, AttachmentValue, Keyword; null for NULL).
 */
public class Value {

    private final DataType dataType;
    private final Object value;

    public Value() {
        this(null, DataType.NULL);
    }

    public Value(int value) {
        this(value, DataType.INTEGER);
    }

    public Value(double value) {
        this(value, DataType.REAL);
    }

    public Value(String value) {
        this(value, value == null ? DataType.NULL : DataType.CHAR);
    }

    public Value(Timestamp value) {
        this(value, value == null ? DataType.NULL : DataType.TIME);
    }

    /** Numbers are normalised to the type: Integer for INTEGER and ENUM, Double for REAL, Timestamp for TIME. */
    public Value(Object value, DataType dataType) {
        if (value instanceof Number) {
            Number n = (Number) value;
            switch (dataType) {
            case INTEGER:
            case ENUM:
                value = n.intValue();
                break;
            case REAL:
                value = n.doubleValue();
                break;
            case DECIMAL:
                value = new BigDecimal(n.toString());
                break;
            case TIME:
                value = new Timestamp(n.longValue());
                break;
            default:
                break;
            }
        }
        this.dataType = value == null ? DataType.NULL : dataType;
        this.value = value;
    }

    public DataType getDataType() {
        return dataType;
    }

    public Object getValue() {
        return value;
    }

    /** The numeric value (time values in seconds, dates in days, a numeric text parsed); 0 when there is none. */
    public double getDoubleValue() {
        BigDecimal n = toNumber();
        return n == null ? 0.0 : n.doubleValue();
    }

    public int getIntValue() {
        return (int) getDoubleValue();
    }

    /** The numeric value of this value, or null when it has none. */
    public BigDecimal toNumber() {
        if (value instanceof Number) {
            return new BigDecimal(value.toString());
        } else if (value instanceof Timestamp) {
            return BigDecimal.valueOf(((Timestamp) value).getValue());
        } else if (value instanceof Time) {
            return BigDecimal.valueOf(((Time) value).getValue());
        } else if (value instanceof DateInfo) {
            return BigDecimal.valueOf(((DateInfo) value).getValue());
        } else if (value instanceof CurrencyValue) {
            return ((CurrencyValue) value).getValue();
        } else if (value instanceof String) {
            try {
                return new BigDecimal(((String) value).trim());
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Value && ((Value) o).dataType == dataType && Objects.equals(((Value) o).value, value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(dataType, value);
    }

    @Override
    public String toString() {
        if (value == null) {
            return "";
        }
        return value instanceof Keyword ? "$" + ((Keyword) value).getName() + "$" : value.toString();
    }
}
