/*
 * Holds one parameter's value and native type, both replaceable, and a nullability fixed at
 * construction; precision and scale are always -1.
 */
package com.zaldetra.arsys.oda.runtime.impl;

/**
 * Value and native data type of one query parameter, kept by ARParameterMetaData under its name.
 */
class ARParameterInfo
{
	private Object value;
	private int dataType;
	/**
	 * Set only by the constructor, unlike value and dataType.
	 */
	private final int nullable;

	ARParameterInfo( Object value, int dataType, int nullable )
	{
		this.value = value;
		this.dataType = dataType;
		this.nullable = nullable;
	}

	Object getValue()
	{
		return value;
	}

	void setValue( Object value )
	{
		this.value = value;
	}

	int getDataType()
	{
		return dataType;
	}

	void setDataType( int dataType )
	{
		this.dataType = dataType;
	}

	int getPrecision()
	{
		return -1;
	}

	int getScale()
	{
		return -1;
	}

	int isNullable()
	{
		return nullable;
	}
}
