/*
 * Holds the execution settings of one active link; ALEventMapBuilder sorts active links by the
 * order and turns the event lists, the interval and the field ids into its event map.
 */
package com.prilevel.arsys.rest.domain;

import java.util.List;

/**
 * When an active link runs: enabled or not, its order, the form and field events (with the field
 * they concern), the interval and the control field.
 */
public class ExecutionOptions {

	private boolean state;
	/**
	 * First sort key in ALEventMapBuilder; active links with equal order fall back to name order.
	 */
	private int executionOrder;
	/**
	 * Any value above 0 also registers the active link for an interval event; 0, the default,
	 * registers none.
	 */
	private int interval;
	/**
	 * 0 means no control field: ALEventMapBuilder registers a control-field event only when this
	 * is not 0.
	 */
	private int controlFieldId;
	private int fieldId;
	/**
	 * Either list may be null, and ALEventMapBuilder reads null as empty; the field-level events
	 * are filed under fieldId.
	 */
	private List<String> formLevelOptions;
	private List<String> fieldLevelOptions;

	public boolean isState() {
		return state;
	}

	public void setState(boolean state) {
		this.state = state;
	}

	public int getExecutionOrder() {
		return executionOrder;
	}

	public void setExecutionOrder(int executionOrder) {
		this.executionOrder = executionOrder;
	}

	public int getInterval() {
		return interval;
	}

	public void setInterval(int interval) {
		this.interval = interval;
	}

	public int getControlFieldId() {
		return controlFieldId;
	}

	public void setControlFieldId(int controlFieldId) {
		this.controlFieldId = controlFieldId;
	}

	public int getFieldId() {
		return fieldId;
	}

	public void setFieldId(int fieldId) {
		this.fieldId = fieldId;
	}

	public List<String> getFormLevelOptions() {
		return formLevelOptions;
	}

	public void setFormLevelOptions(List<String> formLevelOptions) {
		this.formLevelOptions = formLevelOptions;
	}

	public List<String> getFieldLevelOptions() {
		return fieldLevelOptions;
	}

	public void setFieldLevelOptions(List<String> fieldLevelOptions) {
		this.fieldLevelOptions = fieldLevelOptions;
	}

	@Override
	public String toString() {
		return "ExecutionOptions [state=" + state + ", executionOrder=" + executionOrder + ", interval=" + interval
				+ ", controlFieldId=" + controlFieldId + ", fieldId=" + fieldId + ", formLevelOptions="
				+ formLevelOptions + ", fieldLevelOptions=" + fieldLevelOptions + "]";
	}
}
