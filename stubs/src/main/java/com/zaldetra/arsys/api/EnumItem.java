/* Stand-in for the server client API (not available here), backed by the in-memory server in memserver. */
package com.zaldetra.arsys.api;

public class EnumItem {

    private final String enumItemName;
    private final int enumItemNumber;

    public EnumItem(String enumItemName, int enumItemNumber) {
        this.enumItemName = enumItemName;
        this.enumItemNumber = enumItemNumber;
    }

    public String getEnumItemName() {
        return enumItemName;
    }

    public int getEnumItemNumber() {
        return enumItemNumber;
    }
}
