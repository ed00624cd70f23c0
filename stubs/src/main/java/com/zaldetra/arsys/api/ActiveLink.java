/* Stand-in for the server client API (not available here), backed by the in-memory server in memserver. */
package com.zaldetra.arsys.api;

import java.util.List;

/**
 * An active link definition: the forms it is bound to (the first is its primary form), its execution order and
 * mask (bit per event), interval, control and focus fields, run-if qualification and its if and else actions.
 */
public class ActiveLink {

    private final String name;
    private final List<String> forms;
    private final int order;
    private final boolean enabled;
    private final int executeMask;
    private final int interval;
    private final int controlField;
    private final int focusField;
    private final QualifierInfo qualifier;
    private final List<ActiveLinkAction> actions;
    private final List<ActiveLinkAction> elseActions;

    public ActiveLink(String name, List<String> forms, int order, boolean enabled, int executeMask, int interval,
            int controlField, int focusField, QualifierInfo qualifier, List<ActiveLinkAction> actions,
            List<ActiveLinkAction> elseActions) {
        this.name = name;
        this.forms = forms;
        this.order = order;
        this.enabled = enabled;
        this.executeMask = executeMask;
        this.interval = interval;
        this.controlField = controlField;
        this.focusField = focusField;
        this.qualifier = qualifier;
        this.actions = actions;
        this.elseActions = elseActions;
    }

    public String getName() {
        return name;
    }

    public List<String> getFormList() {
        return forms;
    }

    public int getOrder() {
        return order;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getExecuteMask() {
        return executeMask;
    }

    public int getInterval() {
        return interval;
    }

    public int getControlField() {
        return controlField;
    }

    public int getFocusField() {
        return focusField;
    }

    public QualifierInfo getQualifier() {
        return qualifier;
    }

    public List<ActiveLinkAction> getActionList() {
        return actions;
    }

    public List<ActiveLinkAction> getElseList() {
        return elseActions;
    }
}
