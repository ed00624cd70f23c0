/*
 * Holds query parameters by name in a map and records their first-insertion order in a list, so
 * ODA's 1-based positions translate to names and then to ARParameterInfo. Each typed getter
 * resolves position to name and name to info, returning a fixed default when no info is stored
 * under that name. Package-private methods let code in the same package fill, clear and read the
 * collection directly.
 */
package com.zaldetra.arsys.oda.runtime.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.datatools.connectivity.oda.IParameterMetaData;
import org.eclipse.datatools.connectivity.oda.OdaException;

public class ARParameterMetaData implements IParameterMetaData
{

	private final List<String> parameterIndexList = new ArrayList<String>();
	private final Map<String, ARParameterInfo> parameterMap = new HashMap<String, ARParameterInfo>();

	public int getParameterCount() throws OdaException
	{
		// Matches the list size because setParameter adds each new key to both and clear empties
		// both.
		return parameterMap.size();
	}

	public int getParameterMode( int param ) throws OdaException
	{
		// Every parameter is reported with mode 1, the ODA input mode.
		return 1;
	}

	public String getParameterName( int param ) throws OdaException
	{
		// Positions are 1-based; 0 or a value past the count throws IndexOutOfBoundsException from
		// the list.
		return parameterIndexList.get( param - 1 );

	}

	public int getParameterType( int param ) throws OdaException
	{
		String paramName = getParameterName( param );
		if( paramName != null )
		{
			ARParameterInfo param1 = getParameter( paramName );
			if( param1 != null )
			{
				return param1.getDataType();
			}
		}
		// Native type code 4 is the fallback when the name maps to null info.
		return 4;
	}

	public String getParameterTypeName( int param ) throws OdaException
	{
		int nativeTypeCode = getParameterType( param );
		// The numeric code is turned into a name by ARDriver, so the fallback 4 also yields a
		// name.
		return ARDriver.getNativeDataTypeName( nativeTypeCode );
	}

	public int getPrecision( int param ) throws OdaException
	{
		String paramName = getParameterName( param );
		if( paramName != null )
		{
			ARParameterInfo param1 = getParameter( paramName );
			if( param1 != null )
			{
				return param1.getPrecision();
			}

		}
		// -1 signals unknown precision; getScale uses the same fallback.
		return -1;
	}

	public int getScale( int param ) throws OdaException
	{
		String paramName = getParameterName( param );
		if( paramName != null )
		{
			ARParameterInfo param1 = getParameter( paramName );
			if( param1 != null )
			{
				return param1.getScale();
			}
		}
		return -1;
	}

	public int isNullable( int param ) throws OdaException
	{
		String paramName = getParameterName( param );
		if( paramName != null )
		{
			ARParameterInfo param1 = getParameter( paramName );
			if( param1 != null )
			{
				return param1.isNullable();
			}
		}
		// Returns 0 when no info is stored under the name.
		return 0;
	}

	void setParameter( String paramKey, ARParameterInfo param )
	{
		// order is important: parameters are looked up by index
		if(!parameterIndexList.contains( paramKey )){
			parameterIndexList.add(paramKey);
		}
		
		parameterMap.put( paramKey, param );
	}

	void clear()
	{
		parameterIndexList.clear();
		parameterMap.clear();
	}

	Map<String, ARParameterInfo> getParameterMap()
	{
		// Returns the live map, so changes by callers affect this object.
		return parameterMap;
	}
	
	int getParameterIndex(String name){
		// Returns a 0-based index, or -1 when absent, unlike the 1-based public getters.
		return parameterIndexList.indexOf(name);
	}
	ARParameterInfo getParameter(String paramKey){
		return parameterMap.get(paramKey );
	}

	

}
