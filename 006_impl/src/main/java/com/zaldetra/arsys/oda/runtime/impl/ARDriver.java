/*
 * Hands the ODA host a new ARConnection on every getConnection call and names native data type
 * codes from the dataTypeMapping elements of plugin.xml. The name table is static: it is loaded
 * lazily under the class lock on the first lookup and shared by every later caller. The other
 * IDriver methods take their input and do nothing with it.
 */
package com.zaldetra.arsys.oda.runtime.impl;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.datatools.connectivity.oda.IConnection;
import org.eclipse.datatools.connectivity.oda.IDriver;
import org.eclipse.datatools.connectivity.oda.LogConfiguration;
import org.eclipse.datatools.connectivity.oda.OdaException;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The entry class the ODA host creates from the driverClass attribute of plugin.xml. Every
 * connection opens its own server session.
 */
public class ARDriver implements IDriver
{
	/**
	 * Stays null until a load has read the whole file, and only then is it set.
	 */
	private static Map<Integer, String> nativeDataTypeNames = null;

	public IConnection getConnection( String dataSourceType ) throws OdaException
	{
		// dataSourceType is not used; each call returns a separate connection.
		return new ARConnection();
	}

	public void setLogConfiguration( LogConfiguration logConfig ) throws OdaException
	{
		// nothing to do
	}

	public int getMaxConnections() throws OdaException
	{
		return 0;
	}

	public void setAppContext( Object context ) throws OdaException
	{
		// the host hands the context on to the connection and the query
	}

	/**
	 * Names an AR native data type code by the dataTypeMapping entries of this driver's own
	 * plugin.xml (read once, from beside the classes); an unknown code gives "".
	 */
	static synchronized String getNativeDataTypeName( int nativeTypeCode ) throws OdaException
	{
		if( nativeDataTypeNames == null )
		{
			Map<Integer, String> names = new HashMap<Integer, String>();
			try
			{
				// Resolving six ".." steps against the class file's URL climbs out of the six
				// package directories to the root of the same class path entry, so plugin.xml must
				// sit there. Moving the package changes the count.
				URL pluginXml = new URL( ARDriver.class.getResource( "ARDriver.class" ), "../../../../../../plugin.xml" ); //$NON-NLS-1$ //$NON-NLS-2$
				// try-with-resources closes the stream even when parsing fails.
				try( InputStream in = pluginXml.openStream() )
				{
					NodeList mappings = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse( in )
							.getElementsByTagName( "dataTypeMapping" ); //$NON-NLS-1$
					for( int i = 0; i < mappings.getLength(); i++ )
					{
						Element mapping = (Element)mappings.item( i );
						// A non-numeric code makes Integer.valueOf throw, which ends up as an
						// OdaException below. A later mapping with the same code replaces an
						// earlier one.
						names.put( Integer.valueOf( mapping.getAttribute( "nativeDataTypeCode" ) ), //$NON-NLS-1$
								mapping.getAttribute( "nativeDataType" ) ); //$NON-NLS-1$
					}
				}
			}
			catch( Exception e )
			{
				// Any I/O, parser or number failure is wrapped. The static table stays null, so
				// the next call tries the load again.
				throw new OdaException( e );
			}
			// The table is published only after the loop, so callers never see a half-filled map.
			nativeDataTypeNames = names;
		}
		String name = nativeDataTypeNames.get( nativeTypeCode );
		// Unknown codes give an empty name instead of null.
		return name == null ? "" : name; //$NON-NLS-1$
	}
}
