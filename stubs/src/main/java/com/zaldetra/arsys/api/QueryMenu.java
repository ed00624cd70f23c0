/* Stand-in for the server client API (not available here), backed by the in-memory server in memserver. */
package com.zaldetra.arsys.api;

import java.util.List;

/** A menu filled by a query: label fields (0 = unused level) build the path, the value field the leaf value. */
public class QueryMenu {

    private String form;
    private String server;
    private final QualifierInfo qualification;
    private final List<Integer> labelFields;
    private final int valueField;
    private final boolean sortOnLabel;
    private final int refreshCode;

    public QueryMenu(String form, String server, QualifierInfo qualification, List<Integer> labelFields,
            int valueField, boolean sortOnLabel, String currentForm, String currentServer) {
        this(form, server, qualification, labelFields, valueField, sortOnLabel, 0);
    }

    /** refreshCode: 0 on connect, 1 on open (also read as "starts-with" auto-complete), 2 on every open. */
    public QueryMenu(String form, String server, QualifierInfo qualification, List<Integer> labelFields,
            int valueField, boolean sortOnLabel, int refreshCode) {
        this.form = form;
        this.server = server;
        this.qualification = qualification;
        this.labelFields = labelFields;
        this.valueField = valueField;
        this.sortOnLabel = sortOnLabel;
        this.refreshCode = refreshCode;
    }

    public String getForm() {
        return form;
    }

    public void setForm(String form) {
        this.form = form;
    }

    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public QualifierInfo getQualification() {
        return qualification;
    }

    public List<Integer> getLabelFields() {
        return labelFields;
    }

    public int getValueField() {
        return valueField;
    }

    public boolean isSortOnLabel() {
        return sortOnLabel;
    }

    public int getRefreshCode() {
        return refreshCode;
    }
}
