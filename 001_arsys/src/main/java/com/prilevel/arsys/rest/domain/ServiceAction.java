/*
 * Describes a service step of an active link: the server and schema to call, a request id field
 * number, and Integer-keyed maps of Expression values for input and output. The constructor sets
 * the inherited actionType to "service", and the other fields stay null or 0 until their setters
 * run. toString lists the scalar fields, then each map as { key:value } pairs.
 */
package com.prilevel.arsys.rest.domain;

import com.prilevel.arsys.goat.action.Expression;

import java.util.Map;

public class ServiceAction extends ActivelinkAction {

	private String server;
	private String schemaName;
	private int requestIdField;

	/**
	 * Both maps are stored by reference through their setters, so later changes made by the caller
	 * are visible here.
	 */
	private Map<Integer, Expression> inputMapping;
	private Map<Integer, Expression> outputMapping;

	public ServiceAction() {
		this.actionType = "service";
	}

	public String getServer() {
		return server;
	}

	public void setServer(String server) {
		this.server = server;
	}

	public String getSchemaName() {
		return schemaName;
	}

	public void setSchemaName(String schemaName) {
		this.schemaName = schemaName;
	}

	public int getRequestIdField() {
		return requestIdField;
	}

	public void setRequestIdField(int requestIdField) {
		this.requestIdField = requestIdField;
	}

	public Map<Integer, Expression> getInputMapping() {
		return inputMapping;
	}

	public void setInputMapping(Map<Integer, Expression> inputMapping) {
		this.inputMapping = inputMapping;
	}

	public Map<Integer, Expression> getOutputMapping() {
		return outputMapping;
	}

	public void setOutputMapping(Map<Integer, Expression> outputMapping) {
		this.outputMapping = outputMapping;
	}

	@Override
	public String toString() {
		// The fixed part ends with the input map's label, so the input loop has to run before the
		// output label is appended.
		StringBuilder buffer = new StringBuilder("ServiceAction [server="
				+ server + ", schemaName=" + schemaName + ", requestIdField="
				+ requestIdField + ", actionType=" + actionType
				+ ", inputMapping= ");

		// A null map adds nothing. With inputMapping holding 3 -> a and 4 -> b, the loop appends
		// "{ 3:a }{ 4:b }" in the map's iteration order, with no separator between the pairs.
		if (inputMapping != null && inputMapping.keySet() != null) {
			for (Map.Entry<Integer, Expression> entry : inputMapping.entrySet()) {
				Integer key = entry.getKey();
				Object value = entry.getValue();
				buffer.append("{ " + key + ":" + value + " }");
			}
		}
		buffer.append(", outputMapping= ");

		if (outputMapping != null && outputMapping.keySet() != null) {
			for (Map.Entry<Integer, Expression> entry : outputMapping
					.entrySet()) {
				Integer key = entry.getKey();
				Object value = entry.getValue();
				buffer.append("{ " + key + ":" + value + " }");
			}
		}
		buffer.append("]");
		return buffer.toString();
	}

}
