/*
 * Finds the latest modification time among the data tied to a named flashboard: the flashboard
 * entries with that name, the variable-attribute entries that point at each flashboard's GUI ID,
 * and the variable entries that point at each attribute row's variable ID. getMostRecentModTimeFor
 * walks this three-level chain through checkVariableAttributesFormEntries and then
 * checkVariableFormEntries. A running maximum is passed into each call and returned from it, so
 * each level can only raise it. Every lookup goes through getEntries, which runs one equality
 * query per call, and server errors surface as GoatException.
 */
package com.prilevel.arsys.fbmidtier.cache;

import com.zaldetra.arsys.api.ARException;
import com.zaldetra.arsys.api.ARServerUser;
import com.zaldetra.arsys.api.ArithmeticOrRelationalOperand;
import com.zaldetra.arsys.api.Entry;
import com.zaldetra.arsys.api.OperandType;
import com.zaldetra.arsys.api.QualifierInfo;
import com.zaldetra.arsys.api.RelationalOperationInfo;
import com.zaldetra.arsys.api.Timestamp;
import com.zaldetra.arsys.api.Value;
import com.prilevel.arsys.fbmidtier.util.FormConstants;
import com.prilevel.arsys.goat.GoatException;
import com.prilevel.arsys.support.SchemaKeyFactory;

import java.util.ArrayList;
import java.util.List;

public class EntryDAO {
	/**
	 * Each field list limits which field values the server returns for a lookup, so a field read
	 * later from an entry has to be listed here as well.
	 */
	private static final int[] fbFieldsToGet = { FormConstants.MODIFIEDDATE_FIELD_ID, // modified date
			FormConstants.GUI_FIELD_ID // fbID
	};

	private static final int[] varAttrFieldsToGet = { FormConstants.MODIFIEDDATE_FIELD_ID, // modified date
			FormConstants.VA_VAR_FORM_ID_FIELD_ID // VarID
	};

	private static final String variableAttributesSchemaKey = FormConstants.VA_FORM_NAME;

	private static final int[] varFieldsToGet = { FormConstants.MODIFIEDDATE_FIELD_ID };

	private static final String variableSchemaKey = FormConstants.VAR_FORM_NAME;

	/**
	 * Unique-ID field array that SchemaKeyFactory uses to resolve the flashboard form's schema key
	 * on each call; the two other forms are named directly by constants instead.
	 */
	private static final int[] FB_SCHEMA_ID = { FormConstants.FB_FORM_UNIQUE_ID };

	public long getMostRecentModTimeFor(ARServerUser context,
			String flashboardName) throws GoatException {
		// Starts at 0, so the result is 0 when no linked attribute or variable entry carries a
		// modified date.
		long mostRecentModTime = 0;
		try {
			String fbSchemaKey = SchemaKeyFactory.getInstance().getSchemaKey(
					context, FB_SCHEMA_ID);
			Entry[] fbEntries = getEntriesByField(context, fbSchemaKey,
					FormConstants.NAME_FIELD_ID, flashboardName, fbFieldsToGet);
			// A name with no matching flashboard entry is an error. When several entries share the
			// name, every one is walked, and the maximum covers all of them.
			if (fbEntries == null || fbEntries.length == 0) {
				throw new GoatException(3601,
						flashboardName, context.getServer());
			} else {
				String flashboardID = null;
				for (int i = 0; i < fbEntries.length; i++) {
					Value fieldValue = (Value) fbEntries[i].get(FormConstants.GUI_FIELD_ID);

					// Entries without a GUI ID are skipped instead of failing.
					if (fieldValue != null) {
						flashboardID = (String) fieldValue.getValue();
						mostRecentModTime = checkVariableAttributesFormEntries(
								context, flashboardID, mostRecentModTime);
					}
				}
			}
		} catch (ARException are) {
			throw new GoatException(are);
		}
		return mostRecentModTime;
	}

	private long checkVariableAttributesFormEntries(ARServerUser context,
			String flashboardID, long mostRecentModTime) throws GoatException {
		Entry[] vaEntries = getEntriesByField(context,
				variableAttributesSchemaKey, FormConstants.VA_FB_FORM_ID_FIELD_ID,
				flashboardID, varAttrFieldsToGet);

		for (int i = 0; i < vaEntries.length; i++) {
			Entry entryItems = vaEntries[i];
			Value fieldValue = (Value) entryItems
					.get(FormConstants.MODIFIEDDATE_FIELD_ID);
			if (fieldValue != null) {
				Timestamp modTime = (Timestamp) fieldValue.getValue();
				// Keeps the larger value: with a running maximum of 500 and entry times of 300 and
				// 900, the result becomes 900.
				if (mostRecentModTime < modTime.getValue())
					mostRecentModTime = modTime.getValue();
			}
			
			fieldValue = (Value) entryItems.get(FormConstants.VA_VAR_FORM_ID_FIELD_ID);
			if (fieldValue != null) {
				String variableID = (String) fieldValue.getValue();
				mostRecentModTime = checkVariableFormEntries(context,
						variableID, mostRecentModTime);
			}
		}
		return mostRecentModTime;
	}

	private long checkVariableFormEntries(ARServerUser context,
			String variableID, long mostRecentModTime) throws GoatException {
		Entry[] varEntries = getEntriesByField(context, variableSchemaKey,
				FormConstants.GUI_FIELD_ID, variableID, varFieldsToGet);
		for (int i = 0; i < varEntries.length; i++) {
			Entry varEntryItems = varEntries[i];
			Value fieldValue = (Value) varEntryItems.get(FormConstants.MODIFIEDDATE_FIELD_ID);
			if (fieldValue != null) {
				Timestamp modTime = (Timestamp) fieldValue.getValue();
				if (mostRecentModTime < modTime.getValue())
					mostRecentModTime = modTime.getValue();
			}
		}
		return mostRecentModTime;
	}

	private Entry[] getEntriesByField(ARServerUser context,
			String schemaKey, int fieldID, String value, int[] fieldIds)
			throws GoatException {
		Entry[] entries = getEntries(context, schemaKey, fieldID, value,
				fieldIds);
		return entries;
	}

	private static Entry[] getEntries(ARServerUser context, String schemaKey,
			int fieldID, String value, int[] fieldIds) throws GoatException {
		ArithmeticOrRelationalOperand opField = new ArithmeticOrRelationalOperand(
				OperandType.FIELDID, fieldID);
		ArithmeticOrRelationalOperand opValue = new ArithmeticOrRelationalOperand(
				new Value(value));
		// <field> = <value>
		QualifierInfo qualifier = new QualifierInfo(
				new RelationalOperationInfo(
						RelationalOperationInfo.AR_REL_OP_EQUAL, opField,
						opValue));

		List<Entry> entries = null;
		try {
			// The qualifier is <fieldID> = value, with the value sent as a character Value, and
			// only the fields in fieldIds are requested.
			entries = context.getListEntryObjects(schemaKey, qualifier,
					0, 0, new ArrayList<>(), fieldIds, false, null);
		} catch (ARException e) {
			throw new GoatException(e);
		}

		return entries.toArray(new Entry[0]);
	}
}
