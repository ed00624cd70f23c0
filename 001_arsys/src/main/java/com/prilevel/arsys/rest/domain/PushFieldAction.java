/*
 * Describes a push-fields step of an active link: the target server and schema, a qualifier with
 * its referenced field ids, multi-match and no-match codes, and two Integer-keyed maps, one of
 * Expression values and one of Integer data types. The constructor fixes the inherited actionType
 * to "pushField". Most scalar fields are public as well as having accessors, so they can be
 * written without the setters. toString writes the scalars, then each map as { key:value } pairs.
 */
package com.prilevel.arsys.rest.domain;

import com.prilevel.arsys.goat.action.Expression;

import java.util.Map;
import java.util.Set;

public class PushFieldAction extends ActivelinkAction {

	/**
	 * Both match settings are kept as raw long codes, and this class does not interpret them.
	 */
	public long mMultiMatch;
	public long mNoMatch;

	public String mQualifier;
	/**
	 * This is a raw Set with no element type, so nothing here checks what it holds.
	 */
	public Set qualFieldIds;

	public String mServer;
	public String mSchema;

	private Map<Integer, Expression> fieldMapping;
	private Map<Integer, Integer> fieldMappingDataType;

	public PushFieldAction() {
		this.actionType = "pushField";
	}

	public long getmMultiMatch() {
		return mMultiMatch;
	}

	public void setmMultiMatch(long mMultiMatch) {
		this.mMultiMatch = mMultiMatch;
	}

	public long getmNoMatch() {
		return mNoMatch;
	}

	public void setmNoMatch(long mNoMatch) {
		this.mNoMatch = mNoMatch;
	}

	public String getmQualifier() {
		return mQualifier;
	}

	public void setmQualifier(String mQualifier) {
		this.mQualifier = mQualifier;
	}

	public String getmServer() {
		return mServer;
	}

	public void setmServer(String mServer) {
		this.mServer = mServer;
	}

	public String getmSchema() {
		return mSchema;
	}

	public void setmSchema(String mSchema) {
		this.mSchema = mSchema;
	}

	public Set getQualFieldIds() {
		return qualFieldIds;
	}

	public void setQualFieldIds(Set qualFieldIds) {
		this.qualFieldIds = qualFieldIds;
	}

	public Map<Integer, Expression> getFieldMapping() {
		return fieldMapping;
	}

	public void setFieldMapping(Map<Integer, Expression> fieldMapping) {
		this.fieldMapping = fieldMapping;
	}

	public Map<Integer, Integer> getFieldMappingDataType() {
		return fieldMappingDataType;
	}

	public void setFieldMappingDataType(
			Map<Integer, Integer> fieldMappingDataType) {
		this.fieldMappingDataType = fieldMappingDataType;
	}

	@Override
	public String toString() {
		// Each label is joined directly to its value, so mMultiMatch = 2 and mNoMatch = 1 render
		// as "mMultiMatch2mNoMatch1". sequence is an inherited field.
		StringBuilder buffer = new StringBuilder("PushFieldAction [mMultiMatch"
				+ mMultiMatch + "mNoMatch" + mNoMatch + "mQualifier"
				+ mQualifier + "qualFieldIds" + qualFieldIds + "mServer"
				+ mServer + "mSchema" + mSchema + ", sequence=" + sequence
				+ ", actionType=" + actionType + ", fieldMapping= ");

		// A null map contributes nothing, which leaves "fieldMapping= ]" in the output.
		if (fieldMapping != null && fieldMapping.keySet() != null) {
			for (Map.Entry<Integer, Expression> entry : fieldMapping.entrySet()) {
				Integer key = entry.getKey();
				Object value = entry.getValue();
				buffer.append("{ " + key + ":" + value + " }");
			}
		}

		// Closes the expression map part and opens the data type part, so the order of the two
		// loops fixes the layout of the output.
		buffer.append("], fieldMappingDataType=[");

		if (fieldMappingDataType != null && fieldMappingDataType.keySet() != null) {
			for (Map.Entry<Integer, Integer> entry : fieldMappingDataType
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
