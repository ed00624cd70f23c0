/*
 * Turns a shared-content link into a redirect to the reporting server. doRequest asks
 * getRedirectURL for a URL and redirects only when it is non-empty, because every failure path has
 * already written an HTML error page through generateErrorResponse and returned "". getRedirectURL
 * parses the raw query string with getQueryParameters and reads the reporting settings from the
 * tenant's Configuration. It then picks the AR server, asks the web-service client for a user
 * token and appends the entry parameters from getReportQueryString. acquireSessionData and
 * releaseSessionData share the SESSION_DATA_ACQUIRED flag, so a request decrements the session's
 * form-request count only if it incremented it.
 */
package com.prilevel.arsys.aryfreport;

import com.zaldetra.arsys.util.ARUtilEgcp;
import com.zaldetra.inapp.reporting.tools.srwsclient.SmartReportingWSClient;
import com.zaldetra.inapp.reporting.tools.srwsclient.SmartReportingWSClientException;
import com.prilevel.arsys.config.Configuration;
import com.prilevel.arsys.goat.GoatException;
import com.prilevel.arsys.log.Log;
import com.prilevel.arsys.reporting.common.ReportException;
import com.prilevel.arsys.reporting.common.ReportMessageTranslator;
import com.prilevel.arsys.share.JSWriter;
import com.prilevel.arsys.share.TenantUtil;
import com.prilevel.arsys.share.WebWriter;
import com.prilevel.arsys.stubs.GoatServlet;
import com.prilevel.arsys.stubs.ServerLogin;
import com.prilevel.arsys.stubs.SessionData;
import com.prilevel.arsys.support.Validator;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;

/**
 * Servlet used to launch shared Smart Reporting content.
 * 
 * The servlet main work is to create a redirect URL for
 * Smart Reporting and redirect user.
 * This implementation is similar to YellowFinReportServlet for crosslaunch,
 * but that uses {@link SmartReportingWSClient#getCrosslaunchUrl}
 * while this (for report share) uses {@link SmartReportingWSClient#getUserToken(String, String)}
 */
public class ReportShareServlet extends GoatServlet{
	
	private static final long serialVersionUID = 428632188139612848L;
	
	private static Log mLog = Log.get( 0 );
	
	/**
	 * No setup happens here; every setting is read from Configuration on each request inside
	 * getRedirectURL.
	 */
	public void init() throws ServletException {}

	@Override
	protected final void acquireSessionData( SessionData data ) {
		// The lock makes the logged-out check and the increment one step; for a logged-out session
		// nothing is counted and the flag stays unset, which tells releaseSessionData to skip the
		// decrement.
		synchronized (data) {
			if (!data.isLoggedOut()) {
				data.incrFormRequestCount(); // one more request in the air
				SESSION_DATA_ACQUIRED.set( true );
			}
		}
	}

	@Override
	protected final void releaseSessionData( SessionData data ) {
		// The flag is read and cleared before any decrement, so a true left from this request
		// cannot trigger a second decrement; null or false means nothing was counted.
		Boolean acquired = SESSION_DATA_ACQUIRED.get();
		SESSION_DATA_ACQUIRED.set( null );
		if ((acquired != null) && acquired) {
			data.decrFormRequestCount(); // request is done
		}
	}
	
	@Override
	protected boolean redirectToLogin( HttpServletRequest request ) {
		String[] pathelements;
		try {
			pathelements = getI18nFriendlyPathElements( request );
		} catch (GoatException e) {
			return true;
		}
		if (pathelements != null) {
			for (int j = pathelements.length - 1; j >= 0; j--) {
				if (pathelements[j].equalsIgnoreCase( "form.js" )
						|| pathelements[j].equalsIgnoreCase( "uds.js" ) || pathelements[j].equalsIgnoreCase( "udd.js" )
						|| pathelements[j].equalsIgnoreCase( "AppList.html" )) {
					return false;
				}
			}
		}
		return true;
	}
	
	
	/**
	 * Picks the error format from the request path. If any element is AppList.html, an HTML page
	 * defines the message in the script variable Msg. Otherwise a plain-text script sets
	 * jsPageException and calls LogAndAlert only if that function exists on the page.
	 */
	protected void errorScript(HttpServletRequest request, HttpServletResponse response, GoatException e ) throws IOException{
		String[] pathelements = null;
		// A failure to read the path is swallowed and leaves pathelements null, which falls
		// through to the script format.
		try {
			pathelements = getI18nFriendlyPathElements( request );
		} catch (GoatException e1) {
		}
				
		if (pathelements != null)
		{
			for (int j = pathelements.length - 1; j >= 0; j--) {
				if ( pathelements[j].equalsIgnoreCase ( "AppList.html" ))
				{
					String msg = e.toString();
					response.setContentType( "text/html;charset=UTF-8" );
					PrintWriter writer = response.getWriter();
					writer.print( "<html><head><script>var Msg=" );
					writer.print( WebWriter.escapeString( msg ) );
					writer.println( ";</script></head><body></body></html>" );
					
					// Returning here keeps the script-format body from being appended after the
					// HTML page.
					return; 
				}
			}
		}
		
		try {
			// Disable caching
			response.setHeader( "Cache-Control", "no-cache" );
			response.setHeader( "Pragma", "no-cache" );
			response.setDateHeader( "Last-Modified", new Date().getTime() );
			response.setContentType( "text/plain; charset=UTF-8" );
			JSWriter jswriter = new JSWriter();
			jswriter.statement( "var jsPageException = " + JSWriter.escapeString( e.toString() ) );
			jswriter.statement( "if(typeof LogAndAlert==\"function\")" + "LogAndAlert(jsPageException);" );
			response.getWriter().print( jswriter );
		} catch (IOException se) {
			mLog.log( Level.SEVERE, "Caught IO exception sending script error", se );
		}	
	}	
	

	@Override
	protected void invalidSession( HttpServletRequest req, HttpServletResponse res, String appendedText ) throws GoatException, IOException {
		// Report the invalid session as a script error
		errorScript(req, res, new GoatException(9201, appendedText));
	}

	@Override
	protected void doRequest( HttpServletRequest request, HttpServletResponse response ) throws GoatException, IOException, ServletException {
		mLog.fine( "ReportShareServlet: URI=" + request.getRequestURI() );
		
		String redirectUrl = getRedirectURL(request, response);
		mLog.fine( "Redirect URL =" + redirectUrl );
		// An empty URL means an error response has already been written
		if ( StringUtils.isNotEmpty( redirectUrl ) ) {
			// The URL passes through Validator.sanitizeCRandLF before it becomes the redirect
			// target.
			response.sendRedirect( Validator.sanitizeCRandLF( redirectUrl ) );
		}
	}
	
	/**
	 * Prepare a redirect URL to Smart Reporting.
	 * Writes an error response and returns an empty string on failure.
	 */
	private String getRedirectURL(HttpServletRequest request, HttpServletResponse response) 
			throws GoatException, IOException, ServletException {
		
		mLog.fine( "ReportShareServlet - creating redirect URL" );
		
		ServerLogin context = null;
		// locale is never assigned in this method, so every error page written from here omits the
		// localized heading.
		String locale = null;
		Map<String, List<String>> queryParams = null;
		try
        {
			// A decoding failure writes the error page and returns "", so doRequest sends no
			// redirect.
			queryParams = getQueryParameters( request );
        }
        catch ( UnsupportedEncodingException uee )
        {
			mLog.severe( "Error in parsing query parameters." );
			generateErrorResponse( response, uee, locale );
			return "";
        }
        catch ( ReportException re )
        {
			mLog.severe( "Arhost query parameter not found" );
			generateErrorResponse( response, re, locale );
			return "";
        }
		
		// Prepare client
		String reportingURL = Configuration.getInstance( TenantUtil.getTenantFromContext() )
				.getProperty( "arsystem.reportingURL" );
		String adminUser = Configuration.getInstance( TenantUtil.getTenantFromContext() )
				.getProperty( "arsystem.radminuser" );
		String adminPassword = Configuration.getInstance( TenantUtil.getTenantFromContext() )
				.getProperty( "arsystem.radminpass" );
		String tenantID = Configuration.getInstance( TenantUtil.getTenantFromContext() )
				.getProperty( "arsystem.rtenantid" );

		// The first check guards the trim against null. A null or blank value becomes "".
		// Otherwise the funcDUtil result replaces the value when it is non-null, and when it is
		// null the configured text is used unchanged.
		if ( StringUtils.isNotEmpty( adminPassword ) && StringUtils.isNotEmpty( adminPassword.trim() ) )
		{
			String decryptedPassword = new ARUtilEgcp().funcDUtil( adminPassword, "PASSWORD_KEY_PLACEHOLDER" );
			if ( decryptedPassword != null )
			{
				adminPassword = decryptedPassword;
			}
		}
		else
		{
			adminPassword = "";
		}
		// A trailing slash is added when missing so that "logon.i4" appended later forms a path
		// under the reporting URL; a missing URL writes error 9432 and returns "".
		if ( reportingURL != null && !reportingURL.endsWith( "/" ) ) {
			reportingURL = reportingURL + "/";
		} else if ( reportingURL == null ) {
			mLog.severe( "Reporting URL not set in configuration." );
			ReportException re =  new ReportException( 9432 );
			generateErrorResponse( response, re, locale );
			return "";
		}
		// The password is left out of this log line.
		mLog.fine( "ReportShareServlet parameters : " + reportingURL + ", " + adminUser + ", " + tenantID );
		
		// Use this servlet's class loader as context class loader while calling the web service
		ClassLoader cl = null;
		ClassLoader thisCl = null;
		try
		{
			try
			{
				// The thread's context loader is saved before the swap so the finally block can
				// restore it, including on the early return "" for a missing arhost.
				cl = Thread.currentThread().getContextClassLoader();
				thisCl = this.getClass().getClassLoader();
				
				Thread.currentThread().setContextClassLoader( thisCl );
				
				Boolean sslEnabled = reportingURL.startsWith( "https://" ) ? Boolean.TRUE : Boolean.FALSE;
				SmartReportingWSClient client = new SmartReportingWSClient( reportingURL, adminUser,
						adminPassword, sslEnabled );

				String preferenceServerKey = Configuration.getInstance( TenantUtil.getTenantFromContext() )
						.getProperty( "arsystem.preference_servers_list" );
				// When the arhost key is present at all, the preference list is never consulted.
				// For example, "arhost=" yields a null value and leads to error 9433. Without the
				// key, a preference list of "srvA, srvB" gives "srvA".
				List<String> listKeys = queryParams.get( "arhost" );
				String arhost = null;
				if ( listKeys != null )
				{
					if ( listKeys.size() != 0 )
					{
						arhost = listKeys.get( 0 );
					}
				}
				else if ( StringUtils.isNotBlank( preferenceServerKey ) )
				{
					// the first server of the comma list
					arhost = preferenceServerKey.split( "," )[0].trim();
				}

				if ( null == arhost )
				{
					String msg = "arhost query parameter not found/preference server not set";
					ReportException reportException = new ReportException( 9433, msg );
					generateErrorResponse( response, reportException, locale );
					return "";
				}

				// The user name is the AR login user qualified with the configured tenant id, e.g.
				// user "demo" and tenant "t1" give "demo@t1".
				context = SessionData.get().getServerLogin( arhost );

				// Get unique user name ( user name qualified with tenant id )
				String userName = context.getUser() + "@" + tenantID;

				mLog.info( "Generating token for user " + userName );
				
				String token = client.getUserToken( userName, null );
				mLog.fine( "ReportShareServlet token generated" );
				
				// Construct redirect URL with  user token and other parameters
				String url = reportingURL + "logon.i4?LoginWebserviceId=" + token + getReportQueryString( queryParams );
				
				mLog.fine( "Leave ReportShareServlet" );
				
				return url;
			}
			finally
			{
				if ( cl != null )
				{
					Thread.currentThread().setContextClassLoader( cl );
				}
			}
		}
		catch ( SmartReportingWSClientException e )
        {
			// The client's message is carried into ReportException 9430 so it appears on the error
			// page.
			mLog.severe( "Error in generating report direct URL : " + e.getMessage() );
			ReportException re =  new ReportException( 9430,
					e.getMessage() );
			generateErrorResponse( response, re, locale );
			return "";
        }
	}
	
	/**
	 * Creates an HTML error response
	 * 
	 * @param response
	 * @param e
	 * @param locale
	 * @throws IOException
	 */
	private void generateErrorResponse( HttpServletResponse response, Exception e, String locale ) throws IOException
	{
		// The caller must stop writing after this call because the writer is closed;
		// getRedirectURL returns "", so doRequest skips the redirect. The heading appears only for
		// a non-null locale, then the exception's localized message in h4 and its cause's toString
		// in h3.
		response.setContentType( "text/html; charset=UTF-8" );

		response.setHeader( "Cache-Control", "no-cache" );
		PrintWriter out = response.getWriter();
		out.print( "<html><body>" );
		if ( locale != null ) {
			out.println( "<h2>" + ReportMessageTranslator.getLocalizedText( locale, "Qualification Error:" ) + "</h2>" );
		}
		String locMsg = e.getLocalizedMessage();
		if ( locMsg != null ) {
			out.println( "<h4>" + locMsg + "</h4>" );
		}
		Throwable cause = e.getCause();
		if ( cause != null )
			out.println( "<h3>" + cause + "</h3>" );
		
		out.println( "</body></html>" );
		out.close();
	}
	
	/**
	 * Each recognised UUID key adds its own entry using only its first value, in the fixed order
	 * report, dashboard, storyboard, story, published story. If several keys are present, several
	 * entry parameters are appended. storyUUID and storyPublishUUID both map to contentUUID, and
	 * dashUUID is sent twice, also as dashboardUUID.
	 */
	private String getReportQueryString( Map<String, List<String>> queryParams ) {
		
		StringBuilder sb = new StringBuilder();
		
		if ( queryParams.get( "reportUUID" ) != null 
				&& queryParams.get( "reportUUID" ).size() > 0 ) {
			sb.append( "&entry=VIEWREPORT" + "&reportUUID=" + urlEncodeUTF8( String.valueOf( queryParams.get( "reportUUID" ).get( 0 ) ) ) );
		}
		
		if ( queryParams.get( "dashUUID" ) != null 
				&& queryParams.get( "dashUUID" ).size() > 0 ) {	
			sb.append( "&entry=VIEWONEDASHBOARD" + "&dashUUID=" + urlEncodeUTF8( String.valueOf( queryParams.get( "dashUUID" ).get( 0 ) ) ) );
			// Also pass the dashboard id as dashboardUUID
			sb.append( "&dashboardUUID=" + urlEncodeUTF8( String.valueOf( queryParams.get( "dashUUID" ).get( 0 ) ) ) ); 
		}
		
		if ( queryParams.get( "storyboardUUID" ) != null 
				&& queryParams.get( "storyboardUUID" ).size() > 0 ) {	
			sb.append( "&entry=VIEWSTORYBOARD" + "&storyboardUUID=" + urlEncodeUTF8( String.valueOf( queryParams.get( "storyboardUUID" ).get( 0 ) ) ) );
		}
		
		if ( queryParams.get( "storyUUID" ) != null 
				&& queryParams.get( "storyUUID" ).size() > 0 ) {	
			sb.append( "&entry=VIEWSTORY" + "&contentUUID=" + urlEncodeUTF8( String.valueOf( queryParams.get( "storyUUID" ).get( 0 ) ) ) );
		}
		
		if ( queryParams.get( "storyPublishUUID" ) != null 
				&& queryParams.get( "storyPublishUUID" ).size() > 0 ) {	
			sb.append( "&entry=VIEWSTORY" + "&contentUUID=" + urlEncodeUTF8( String.valueOf( queryParams.get( "storyPublishUUID" ).get( 0 ) ) ) );
		}
		
		if ( queryParams.get( "snapshotUUID" ) != null 
				&& queryParams.get( "snapshotUUID" ).size() > 0 ) {	
			sb.append( "&snapshotUUID=" + urlEncodeUTF8( String.valueOf( queryParams.get( "snapshotUUID" ).get( 0 ) ) ) );
		}
		
		if ( queryParams.get( "bookmarkUUID" ) != null 
				&& queryParams.get( "bookmarkUUID" ).size() > 0 ) {	
			sb.append( "&bookmarkUUID=" + urlEncodeUTF8( String.valueOf( queryParams.get( "bookmarkUUID" ).get( 0 ) ) ) );
		}
		
		if ( queryParams.get( "filterUUID" ) != null 
				&& queryParams.get( "filterUUID" ).size() > 0 ) {	
			sb.append( "&filterUUID=" + urlEncodeUTF8( String.valueOf( queryParams.get( "filterUUID" ).get( 0 ) ) ) );
		}
		
		// Append other query parameters, except reserved parameters,
		// which have been processed above (ex. dashboardUUID -> dashUUID)
		for (Map.Entry<String, List<String>> entry : queryParams.entrySet()) {
			if ((!"arhost".equals(entry.getKey()))
					&& (!"port".equals(entry.getKey()))
					&& (!"midtier".equals(entry.getKey()))
					&& (!"reportUUID".equals(entry.getKey()))
					&& (!"storyUUID".equals(entry.getKey()))
					&& (!"storyPublishUUID".equals(entry.getKey()))
					&& (!"storyboardUUID".equals(entry.getKey()))
					&& (!"dashUUID".equals(entry.getKey()))
					&& (!"dashboardUUID".equals(entry.getKey()))
					&& (!"snapshotUUID".equals(entry.getKey()))
					&& (!"bookmarkUUID".equals(entry.getKey()))
					&& (!"filterUUID".equals(entry.getKey()))) {
				// The result is appended after the token, so every parameter needs a separator
				sb.append("&");
				sb.append(String.format("%s=%s", urlEncodeUTF8(entry.getKey()), urlEncodeUTF8(StringUtils.defaultString(entry.getValue().get(0)))));
			}
		}
		
		return sb.toString();
	}
	
	/**
	 * Form encoding is used, so a space becomes "+"; every Java platform supports UTF-8, so the
	 * checked exception is rethrown unchecked rather than declared.
	 */
	private String urlEncodeUTF8(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new UnsupportedOperationException(e);
		}
	}

	/**
	 * Parses the raw query string instead of the container's parameter map, which keeps
	 * first-appearance order and every repeated value. A null query string gives an empty map.
	 * StringUtils.split drops empty tokens, so "a=1&&b" yields two pairs. For example "a=1&a=2&b"
	 * gives {a:[1,2], b:[null]}.
	 */
	private Map<String, List<String>> getQueryParameters( HttpServletRequest request ) throws ReportException, UnsupportedEncodingException
	{
		Map<String, List<String>> queryPairs = new LinkedHashMap<String, List<String>>();
		String[] pairs = StringUtils.split( request.getQueryString(), "&" );
		if ( pairs != null ) {
			for (String pair : pairs ) {
				// The key is decoded only when '=' sits after position 0; "=x" keeps the whole
				// undecoded pair as its key, and a value is null when nothing follows '='.
				int index = pair.indexOf( "=" );
				String key = index > 0 ? URLDecoder.decode(pair.substring( 0,
						index ), "UTF-8" ) : pair;
				if ( !queryPairs.containsKey( key ) ) {
					queryPairs.put( key, new LinkedList<String>());
				}
				String value = index > 0 && pair.length() > index + 1 ? URLDecoder.decode(pair.substring( index + 1 ), "UTF-8" )
						: null;
				queryPairs.get( key ).add( value );
			}
		}
		return queryPairs;
	}
}
