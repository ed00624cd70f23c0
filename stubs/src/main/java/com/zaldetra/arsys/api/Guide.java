/* Stand-in for the server client API (not available here), backed by the in-memory server in memserver. */
package com.zaldetra.arsys.api;

import java.util.List;

/** An active link guide: the forms it belongs to and its active links in running order. */
public class Guide {

    private final String name;
    private final List<String> forms;
    private final List<String> activeLinks;

    public Guide(String name, List<String> forms, List<String> activeLinks) {
        this.name = name;
        this.forms = forms;
        this.activeLinks = activeLinks;
    }

    public String getName() {
        return name;
    }

    public List<String> getFormList() {
        return forms;
    }

    public List<String> getActiveLinks() {
        return activeLinks;
    }
}
