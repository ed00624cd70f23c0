/*
 * Answers an ODA host's questions about the data source: fixed capability flags and a fixed
 * product name, plus version numbers read from the connection. versionPart parses the connection's
 * version string on every call and supplies both the major and the minor version.
 */
package com.zaldetra.arsys.oda.runtime.impl;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.datatools.connectivity.oda.IConnection;
import org.eclipse.datatools.connectivity.oda.IDataSetMetaData;
import org.eclipse.datatools.connectivity.oda.IResultSet;
import org.eclipse.datatools.connectivity.oda.OdaException;

/**
 * What the data source supports: named input parameters only, one result set, no sorting by the
 * host (ARQuery.setSortSpec refuses it).
 */
public class ARDataSetMetaData implements IDataSetMetaData
{
	/**
	 * The connection whose version string supplies the product version and its numbers.
	 */
	private final ARConnection connection;

	public ARDataSetMetaData( ARConnection connection )
	{
		this.connection = connection;
	}

	public IConnection getConnection() throws OdaException
	{
		return connection;
	}

	public IResultSet getDataSourceObjects( String catalog, String schema, String object, String version )
			throws OdaException
	{
		// UnsupportedOperationException is unchecked, so it leaves through the throws OdaException
		// clause without a wrapper.
		throw new UnsupportedOperationException();
	}

	public int getDataSourceMajorVersion() throws OdaException
	{
		return versionPart( 1 );
	}

	public int getDataSourceMinorVersion() throws OdaException
	{
		return versionPart( 2 );
	}

	/**
	 * The first (1) or second (2) number of the server's version string, e.g. 9 and 1 of
	 * 9.1.10.002; 0 when the string has no such numbers.
	 */
	private int versionPart( int group ) throws OdaException
	{
		// String.valueOf turns a null version into "null", which holds no digits, so the result is
		// 0 rather than a NullPointerException. The pattern is compiled on each call.
		Matcher version = Pattern.compile( "(\\d+)\\.(\\d+)" ).matcher( String.valueOf( connection.getVersionString() ) );
		return version.find() ? Integer.parseInt( version.group( group ) ) : 0;
	}

	public String getDataSourceProductName() throws OdaException
	{
		return "AR Server"; //$NON-NLS-1$
	}

	public String getDataSourceProductVersion() throws OdaException
	{
		return connection.getVersionString();
	}

	public int getSQLStateType() throws OdaException
	{
		// SQLSTATE codes are declared in SQL:1999 style.
		return IDataSetMetaData.sqlStateSQL99;
	}

	public boolean supportsMultipleResultSets() throws OdaException
	{
		return false;
	}

	public boolean supportsMultipleOpenResults() throws OdaException
	{
		return false;
	}

	public boolean supportsNamedResultSets() throws OdaException
	{
		return false;
	}

	public boolean supportsNamedParameters() throws OdaException
	{
		// Parameters can be addressed by name, and ARDriverTest also looks them up by name and
		// index.
		return true;
	}

	public boolean supportsInParameters() throws OdaException
	{
		return true;
	}

	public boolean supportsOutParameters() throws OdaException
	{
		return false;
	}

	public int getSortMode()
	{
		// The host is told not to sort; ordering comes from the sortInfo line of the query text.
		return IDataSetMetaData.sortModeNone;
	}
}
