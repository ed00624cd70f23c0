/* Stand-in for the server client API (not available here), backed by the in-memory server in memserver. */
package com.zaldetra.arsys.api;

import java.util.List;

/** One group of a statistics call: its group-by values and the computed (REAL) result. */
public class StatisticsResultInfo {

    private final List<Value> groupByValues;
    private final Value result;

    public StatisticsResultInfo(List<Value> groupByValues, Value result) {
        this.groupByValues = groupByValues;
        this.result = result;
    }

    public List<Value> getGroupByValues() {
        return groupByValues;
    }

    public Value getResult() {
        return result;
    }
}
