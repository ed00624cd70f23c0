/* Stand-in for the server client API (not available here), backed by the in-memory server in memserver. */
package com.zaldetra.arsys.api;

/** A view (VUI) of a form; the locale may be empty. */
public class View {

    private final int id;
    private final String name;
    private final String locale;
    private final boolean isDefault;

    public View(int id, String name, String locale, boolean isDefault) {
        this.id = id;
        this.name = name;
        this.locale = locale;
        this.isDefault = isDefault;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLocale() {
        return locale;
    }

    public boolean isDefault() {
        return isDefault;
    }
}
