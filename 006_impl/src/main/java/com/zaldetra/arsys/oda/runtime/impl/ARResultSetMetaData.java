package com.zaldetra.arsys.oda.runtime.impl;

import com.zaldetra.arsys.api.FieldLimit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.datatools.connectivity.oda.IResultSetMetaData;
import org.eclipse.datatools.connectivity.oda.OdaException;

public class ARResultSetMetaData implements IResultSetMetaData {
	private final int vuiId;
	private final String form;
	private final List<ARFieldMetaData> fields;
	private final Map<String, Integer> fieldsNameToIndexMap;

	/**
	 * parameterized constructor
	 * 
	 * @param form
	 *            AR form/schema name
	 * @param fields
	 * @param vuiId
	 */
	public ARResultSetMetaData(String form, List<com.zaldetra.arsys.api.Field> fields, int vuiId) {
		this.form = form;
		this.vuiId = vuiId;
		this.fields = new ArrayList<ARFieldMetaData>();
		fieldsNameToIndexMap = new HashMap<String, Integer>();

		int index = 0;
		// Each AR field becomes one or more ODA columns, numbered from 1 in list order, and the
		// map keeps name to position. With two input fields of types 4 and 12, the first takes
		// position 1 and the second takes positions 2, 3 and 4.
		for (com.zaldetra.arsys.api.Field field : fields) {

			// A data type 12 field expands into three columns, with sub-parts 0, 1 and 3 in that
			// order. All three share the field id.
			if (field.getDataType() == 12) {
				// for data type 12, create three sub-part fields
				// one for VALUE
				ARFieldMetaData fieldMetaDataValue = new ARFieldMetaData(field, 0);
				this.fields.add(fieldMetaDataValue);
				// If two columns have the same name, the later put replaces the earlier one, so
				// getColumnIndex returns the last position.
				fieldsNameToIndexMap.put(fieldMetaDataValue.getName(), new Integer(++index));

				// one for TYPE
				ARFieldMetaData fieldMetaDataType = new ARFieldMetaData(field, 1);
				this.fields.add(fieldMetaDataType);
				fieldsNameToIndexMap.put(fieldMetaDataType.getName(), new Integer(++index));

				// one for OBJECT
				ARFieldMetaData fieldMetaDataObject = new ARFieldMetaData(field, 3);
				this.fields.add(fieldMetaDataObject);
				fieldsNameToIndexMap.put(fieldMetaDataObject.getName(), new Integer(++index));
			} else {
				ARFieldMetaData fieldMetaData = new ARFieldMetaData(field);
				this.fields.add(fieldMetaData);
				fieldsNameToIndexMap.put(fieldMetaData.getName(), new Integer(++index));
			}
		}
	}

	/**
	 * Get AR field id at Field index
	 * 
	 * @param index
	 *            field index starts from 1
	 * @return AR Field id
	 */
	public int getFieldId(int index) {
		ARFieldMetaData fld = getField(index);
		return fld.getFieldID();
	}

	/**
	 * Get total number of fields
	 * 
	 * @return number of fields
	 * @throws OdaException
	 */
	@Override
	public int getColumnCount() throws OdaException {
		return fields.size();
	}

	/**
	 * Get name of field at specific index
	 * 
	 * @param index
	 *            field index
	 * @return field name
	 */
	@Override
	public String getColumnName(int index) throws OdaException {
		ARFieldMetaData field = getField(index);
		return field.getName();
	}

	/**
	 * Get ODA field index for give name
	 * 
	 * @param columnName
	 *            ODA field name
	 * @return number of field Returns -1 if there is exception because of null
	 *         pointer or columnName does not exist
	 */
	public int getColumnIndex(String columnName) {
		int index = -1;
		try {
			// A null or unknown name gives -1. Any other result is a 1-based position.
			index = (fieldsNameToIndexMap.get(columnName) == null ? -1 : fieldsNameToIndexMap.get(columnName).intValue());
		} catch (Exception ex) {
			// ignore exception and return -1 as index
		}
		return index;
	}

	/**
	 * Get field meta data class for give column index
	 * 
	 * @param index
	 *            ODA field index
	 * @return Field meta data class
	 */
	public ARFieldMetaData getField(int index) {
		// ODA indexes start at 1, so 0 or a value above getColumnCount makes List.get throw
		// IndexOutOfBoundsException.
		return fields.get(index - 1);
	}

	/**
	 * Get field with given field id and sub-part type
	 * 
	 * @param fieldId
	 * @param fieldSubPart
	 * @return matching field, or null if none
	 */
	public ARFieldMetaData getFieldSubPart(int fieldId, int fieldSubPart) {
		for (ARFieldMetaData fld : fields) {
			// Returns the first match in column order.
			if (fld.getFieldID() == fieldId && fld.getSubPartType() == fieldSubPart) {
				return fld;
			}
		}
		return null;
	}

	/**
	 * Get column label
	 * 
	 * @param index
	 *            column index
	 * @throws OdaException
	 */
	@Override
	public String getColumnLabel(int index) throws OdaException {
		return getColumnName(index);
	}

	/**
	 * Get column type
	 * 
	 * @param index
	 *            of column
	 * @throws OdaException
	 */
	@Override
	public int getColumnType(int index) throws OdaException {
		ARFieldMetaData field = getField(index);

		/**
		 * for temporary field return default data type 4
		 */
		return (field == null ? 4 : field.getDataType());
	}

	/**
	 * Get column display length
	 * 
	 * @param index
	 *            of column
	 * @throws OdaException
	 */
	@Override
	public int getColumnDisplayLength(int index) throws OdaException {
		return 8;
	}

	/**
	 * Get column precision
	 * 
	 * @param index
	 *            of column
	 * @throws OdaException
	 */
	@Override
	public int getPrecision(int index) throws OdaException {
		return -1;
	}

	/**
	 * Get column scale
	 * 
	 * @param index
	 *            of column
	 * @throws OdaException
	 */
	@Override
	public int getScale(int index) throws OdaException {
		return -1;
	}

	/**
	 * Get column isNullable
	 * 
	 * @param index
	 *            of column
	 * @throws OdaException
	 */
	@Override
	public int isNullable(int index) throws OdaException {
		switch (getField(index).getFieldOption()) {
		case 1:
			return IResultSetMetaData.columnNoNulls;
		case 2:
			return IResultSetMetaData.columnNullable;
		default:
			return IResultSetMetaData.columnNullableUnknown;
		}
	}

	/**
	 * return all field ids as an array, leaving out field id 15
	 * 
	 * @return field ids
	 */
	public int[] getFieldIdArray() {
		List<Integer> idList = new ArrayList<Integer>();
		for (ARFieldMetaData fld : fields) {
			// Fields with id 15 are left out. A type 12 field puts its id in the array once for
			// each of its three columns.
			if (fld.getFieldID() != 15) {
				idList.add(Integer.valueOf(fld.getFieldID()));
			}
		}
		int[] ret = new int[idList.size()];
		for (int iLoop = 0; iLoop < idList.size(); iLoop++) {
			ret[iLoop] = idList.get(iLoop).intValue();
		}
		return ret;
	}

	/**
	 * return schema
	 * 
	 * @return form schema
	 */
	public String getForm() {
		return form;
	}

	/**
	 * Get column type name
	 * 
	 * @param index
	 *            of column
	 * @throws OdaException
	 */
	@Override
	public String getColumnTypeName(int index) throws OdaException {
		int nativeTypeCode = getColumnType(index);
		return ARDriver.getNativeDataTypeName(nativeTypeCode);
	}

	/**
	 * Get field using field id
	 * 
	 * @param fieldId
	 * @return matching field, or null if none
	 */
	public ARFieldMetaData getFieldById(int fieldId) {
		for (ARFieldMetaData fld : fields) {
			// For a type 12 field this returns the first of its sub-part columns in list order.
			if (fld.getFieldID() == fieldId) {
				return fld;
			}
		}
		return null;
	}

	public int getVuiId() {
		return vuiId;
	}

	/**
	 * Adds Temporary field to fields list
	 * 
	 * @param index
	 * @param fieldID
	 * @param fieldName
	 * @param dataType
	 * @param fieldLimit
	 * @param fieldOption
	 */
	public void addField(int index, int fieldID, String fieldName, int dataType, FieldLimit fieldLimit, int fieldOption) {
		String newFieldName;
		// Each insert at the same index pushes the previous one right, so the columns end up in
		// the order OBJECT, TYPE, VALUE. Columns already at or after the index move right by
		// three.
		if (dataType == 12) {
			newFieldName = fieldName + ".VALUE";
			fields.add(index,
					new ARFieldMetaData(fieldID, newFieldName, dataType, fieldLimit, fieldOption, 0));
			newFieldName = fieldName + ".TYPE";
			fields.add(index,
					new ARFieldMetaData(fieldID, newFieldName, dataType, fieldLimit, fieldOption, 1));
			newFieldName = fieldName + ".OBJECT";
			fields.add(index,
					new ARFieldMetaData(fieldID, newFieldName, dataType, fieldLimit, fieldOption, 3));
		} else {
			// This is a 0-based List position, not a 1-based ODA index. Later columns move right
			// by one.
			fields.add(index, new ARFieldMetaData(fieldID, fieldName, dataType, fieldLimit, fieldOption,
					0));
		}
		fieldsNameToIndexMap.clear();
		for (int i = 0; i < fields.size(); i++) {
			fieldsNameToIndexMap.put(fields.get(i).getName(), Integer.valueOf(i + 1));
		}
	}
}
