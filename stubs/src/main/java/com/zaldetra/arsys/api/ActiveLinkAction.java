/* Stand-in for the server client API (not available here), backed by the in-memory server in memserver. */
package com.zaldetra.arsys.api;

import java.util.Map;

/**
 * One action of an active link: its kind (message, changeFields, setFields, pushFields, service, commit, process,
 * openWindow, callGuide, goto, gotoGuideLabel, closeWindow, exitGuide), its settings by name (numbers, texts, flags,
 * lists; "qualification" a QualifierInfo) and its field assignments (target field id to expression), the output
 * assignments apart.
 */
public class ActiveLinkAction {

    private final String type;
    private final Map<String, Object> settings;
    private final Map<Integer, ArithmeticOrRelationalOperand> assignments;
    private final Map<Integer, ArithmeticOrRelationalOperand> outputAssignments;

    public ActiveLinkAction(String type, Map<String, Object> settings,
            Map<Integer, ArithmeticOrRelationalOperand> assignments,
            Map<Integer, ArithmeticOrRelationalOperand> outputAssignments) {
        this.type = type;
        this.settings = settings;
        this.assignments = assignments;
        this.outputAssignments = outputAssignments;
    }

    public String getType() {
        return type;
    }

    public Map<String, Object> getSettings() {
        return settings;
    }

    public Map<Integer, ArithmeticOrRelationalOperand> getAssignments() {
        return assignments;
    }

    public Map<Integer, ArithmeticOrRelationalOperand> getOutputAssignments() {
        return outputAssignments;
    }
}
