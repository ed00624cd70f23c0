/*
 * Opens and manages a session with the server through one ARServerUser context, built either from
 * the ODA connection properties in open or from an application-context map in setAppContext.
 * Because open only builds a context when none exists, a context installed by setAppContext before
 * open is the one that logs in, and the property credentials are then ignored. close logs out but
 * keeps the context, so a later open reuses it with a fresh login. Every query from newQuery
 * shares this context. getVersionString asks the server once and caches the answer.
 */
package com.zaldetra.arsys.oda.runtime.impl;

import com.zaldetra.arsys.api.ARException;
import com.zaldetra.arsys.api.ARServerUser;
import com.zaldetra.arsys.api.ServerInfoMap;
import com.zaldetra.arsys.api.Value;
import com.ibm.icu.util.ULocale;

import java.util.HashMap;
import java.util.Properties;

import org.eclipse.datatools.connectivity.oda.IConnection;
import org.eclipse.datatools.connectivity.oda.IDataSetMetaData;
import org.eclipse.datatools.connectivity.oda.IQuery;
import org.eclipse.datatools.connectivity.oda.OdaException;

public class ARConnection implements IConnection
{
	private static final String AUTHENTICATION = "authentication"; //$NON-NLS-1$
	private static final String LOCALE = "locale"; //$NON-NLS-1$
	private static final String TIMEZONE = "timezone"; //$NON-NLS-1$
	private static final String PORT = "port"; //$NON-NLS-1$
	private static final String SERVER = "server"; //$NON-NLS-1$
	private static final String PASSWORD = "password"; //$NON-NLS-1$
	private static final String USER = "user"; //$NON-NLS-1$
	/**
	 * Set to true only when setAppContext builds the context from an application-context map.
	 */
	private boolean appContextConnection = false;
	private static final String IMPERSONATED_USER = "impersonatedUser"; //$NON-NLS-1$
	private static final String AR_SYSTEM_APP_CONTEXT = "AR_SYSTEM_APP_CONTEXT"; //$NON-NLS-1$

	/**
	 * Null until open or setAppContext builds it; each ARQuery returned by newQuery receives this
	 * same object.
	 */
	private ARServerUser context = null;
	private boolean m_isOpen = false;

	private String versionString = null;

	public void open( Properties connProperties ) throws OdaException
	{
		// Skipping construction when a context exists keeps one installed by setAppContext or an
		// earlier open, so reopening after close logs the same context in again.
		if( context == null )
		{
			String user = connProperties.getProperty( USER );
			String password = connProperties.getProperty( PASSWORD );
			String server = connProperties.getProperty( SERVER );
            String portString = connProperties.getProperty(PORT);
            String timezoneString = connProperties.getProperty(TIMEZONE);
            String localeString = connProperties.getProperty(LOCALE);

            // A missing or empty port stays 0; a non-numeric value makes parseInt throw
            // NumberFormatException, which is not wrapped in OdaException.
            int port = 0;
            if (portString != null && portString.length() > 0) {
                port = Integer.parseInt(portString);
            }
			String authentication = connProperties.getProperty( AUTHENTICATION );

			// An empty locale is passed as null, so "" and a missing property reach the
			// constructor the same way.
			if (localeString != null && localeString.length() == 0) {
                localeString = null;
            }
			context = new ARServerUser(user, password, authentication, localeString, server,
					port);

			if (timezoneString != null && timezoneString.length() > 0) {
                context.setTimeZone(timezoneString);
            }
			context.setClientType(60);

		}
		// Impersonation is read on every open, including when the context is reused.
		String impersonateUser = connProperties.getProperty( IMPERSONATED_USER );
		try
		{
			// Blank or whitespace-only names are ignored, so any impersonated user already set on
			// the context stays in place.
			if( ( impersonateUser != null ) && ( !impersonateUser.trim().equals( "" ) ) )
            {
                context.setImpersonatedUser( impersonateUser );
            }
			context.login();
		}
		catch( ARException e )
		{
			// Clearing impersonation after a failed login stops a retried open on the same context
			// from carrying it over; m_isOpen stays false because the exception skips the
			// assignment below.
			if(context.getImpersonatedUser() !=null)
            {
                context.setImpersonatedUser( null );
            }
            throw( new OdaException( e ) );
		}

		// Reached only after login succeeded.
		m_isOpen = true;
	}

	@SuppressWarnings("unchecked")
	public void setAppContext(Object appContext) throws OdaException {
		// Only a HashMap whose AR_SYSTEM_APP_CONTEXT entry is a map of strings is used; any other
		// object, or a missing entry, leaves the current context untouched.
		if(appContext!=null && appContext instanceof HashMap){
			HashMap<String, String> appContextMap = (HashMap<String, String>)((HashMap<?, ?>) appContext).get(AR_SYSTEM_APP_CONTEXT);
			if(appContextMap!=null){
				String user = appContextMap.get( USER );
				String password = appContextMap.get( PASSWORD );
				String server = appContextMap.get( SERVER );
	            String portString = appContextMap.get(PORT);
	            String timezoneString = appContextMap.get(TIMEZONE);
	            String localeString = appContextMap.get(LOCALE);

	            int port = 0;
	            if (portString != null && portString.length() > 0) {
	                port = Integer.parseInt(portString);
	            }
				String authentication = appContextMap.get( AUTHENTICATION );

				if (localeString != null && localeString.length() == 0) {
	                localeString = null;
	            }
				// A new context replaces the old one only when both user and server are non-empty;
				// otherwise nothing changes.
				if(user!=null && user.length() >0 && server!=null && server.length()>0){
					appContextConnection = true;
					context = new ARServerUser(user, password, authentication, localeString, server,
							port);
					context.setClientType(60);
					if (timezoneString != null && timezoneString.length() > 0) {
		                context.setTimeZone(timezoneString);
		            }
				}
			}
		}
	}

	public void close() throws OdaException
	{
		// The context is logged out but not cleared, so newQuery and getContext still return it
		// after close.
		if( context != null )
		{
			context.logout();
		}
		m_isOpen = false;
	}

	public boolean isOpen() throws OdaException
	{
		return (m_isOpen);
	}

	public IDataSetMetaData getMetaData( String dataSetType ) throws OdaException
	{
		return new ARDataSetMetaData( this );
	}

	public IQuery newQuery( String dataSourceType ) throws OdaException
	{
		// Before open or setAppContext the context is null and the query receives null.
		return new ARQuery( context );
	}

	public int getMaxQueries() throws OdaException
	{
		// ODA reads 0 as no limit or unknown.
		return 0;
	}

	public void commit() throws OdaException
	{
		// nothing to do
	}

	public void rollback() throws OdaException
	{
		// nothing to do
	}

	public String getVersionString() throws OdaException
	{
	    // Once a version is cached it is never refreshed; while it is null and a context exists,
	    // every call queries the server again.
	    if(versionString == null && context!=null)
	    {
	        try
	        {
	            // server info key 4: server version
	            ServerInfoMap infoMap = context.getServerInfo(new int[]{4});
	            if(infoMap != null && infoMap.size() > 0)
	            {
	                // Only the entry under key 4 is read, converted with Value.toString.
	                versionString=((Value)infoMap.get(4)).toString();
                }
            }
            catch (ARException e)
            {
                throw new OdaException(e);
            }
        }
        return versionString;
	}

	public ARServerUser getContext()
	{
		return context;
	}

	
	public void setLocale(ULocale locale) throws OdaException
	{
		if( locale != null )
		{
	        String localeId = locale.getBaseName();
            
            java.util.Locale iLocale = locale.toLocale();
            String lang = iLocale.getLanguage(); 
	        String country = iLocale.getCountry();
		    
            if(country != null)
            {
                int len = country.length();
            }
        }
	}
}
