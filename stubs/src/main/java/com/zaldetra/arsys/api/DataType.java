/* Stand-in for the server client API (not available here), backed by the in-memory server in memserver. */
package com.zaldetra.arsys.api;

public enum DataType {
    NULL(0), KEYWORD(1), INTEGER(2), REAL(3), CHAR(4), DIARY(5), ENUM(6), TIME(7), DECIMAL(10), ATTACHMENT(11),
    CURRENCY(12), DATE(13), TIME_OF_DAY(14), TRIM(31), CONTROL(32), TABLE(33), COLUMN(34), PAGE(35), PAGE_HOLDER(36),
    VIEW(42);

    private final int code;

    DataType(int code) {
        this.code = code;
    }

    public int toInt() {
        return code;
    }

    public static DataType fromInt(int code) {
        for (DataType t : values()) {
            if (t.code == code) {
                return t;
            }
        }
        throw new IllegalArgumentException("unknown data type " + code);
    }
}
