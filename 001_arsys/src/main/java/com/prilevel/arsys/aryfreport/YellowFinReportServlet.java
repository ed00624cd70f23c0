/*
 * Launches the reporting server from the mid tier. doRequest reads parameters S, R and O through
 * RepServletParms and resolves the AR login for server S. It rejects servers whose numeric version
 * is below 90000, then builds a web-service client from tenant configuration. It redirects either
 * to a dashboard URL for the first client organisation or to a general cross-launch URL. Failures
 * write an HTML page through generateErrorResponse and return without redirecting, and a request
 * without S ends with nothing written.
 */
package com.prilevel.arsys.aryfreport;

import com.zaldetra.arsys.util.ARUtilEgcp;
import com.zaldetra.inapp.reporting.tools.srwsclient.SmartReportingWSClient;
import com.zaldetra.inapp.reporting.tools.srwsclient.SmartReportingWSClientException;
import com.zaldetra.inapp.reporting.tools.srwsclient.stubs.AdministrationClientOrg;
import com.prilevel.arsys.config.Configuration;
import com.prilevel.arsys.goat.GoatException;
import com.prilevel.arsys.log.Log;
import com.prilevel.arsys.reporting.common.RepServletParms;
import com.prilevel.arsys.reporting.common.ReportException;
import com.prilevel.arsys.reporting.common.ReportMessageTranslator;
import com.prilevel.arsys.share.ServerInfo;
import com.prilevel.arsys.share.TenantUtil;
import com.prilevel.arsys.stubs.GoatHttpServlet;
import com.prilevel.arsys.stubs.ServerLogin;
import com.prilevel.arsys.stubs.SessionData;
import com.prilevel.arsys.support.Validator;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet used to launch Smart Reporting from midtier.
 */
public class YellowFinReportServlet extends GoatHttpServlet{
	
	private static Log mLog = Log.get( 0 );

	private static final long serialVersionUID = -3691794996091561612L;
	
	/**
	 * No setup happens here; configuration is read per request inside doRequest.
	 */
	public void init() throws ServletException {}
		
	@Override
	protected void doRequest( HttpServletRequest request, HttpServletResponse response ) throws GoatException, IOException, ServletException {
		
		mLog.fine( "Enter YellowFinReportServlet" );
		
		ServerLogin context = null;
		String server = null;
		String locale = null;
		String dashboardFlag = null;
		String repOperation = null;

		// A null request leaves repParms empty, so S is null and the method does nothing but log.
		RepServletParms repParms = new RepServletParms();

		// Create RepServletParms
		//
		if ( request != null )
			repParms.addParams( request );

		server = repParms.getParameter( "S" );
		dashboardFlag = repParms.getParameter( "R" );
		repOperation = repParms.getParameter( "O" );
		
		mLog.fine( "YellowFinReportServlet for server: " + server );
        
        if ( server != null ) {
			context = SessionData.get().getServerLogin( server );
			try
			{
				// The numeric version decides support; for example 81000 throws ReportException
				// 9431 carrying that number, which the catch below renders as an error page.
				ServerInfo serverInfo = ServerInfo.get( context.getServer(), true );
				int version = serverInfo.getVersionAsNumber();
				
				mLog.fine( "YellowFinReportServlet server version: " + version );

				if ( version < 90000 )
				{
					mLog.severe( "Smart Reporting is not supported on current AR version : " + version );
					throw new ReportException( 9431, version );
				}

				// Prepare client
				String reportingURL = Configuration.getInstance( TenantUtil.getTenantFromContext() )
						.getProperty( "arsystem.reportingURL" );
				String adminUser = Configuration.getInstance( TenantUtil.getTenantFromContext() )
						.getProperty( "arsystem.radminuser" );
				String adminPassword = Configuration.getInstance( TenantUtil.getTenantFromContext() )
						.getProperty( "arsystem.radminpass" );
				// Only whether a password is configured is logged, masked as "****".
				mLog.fine( "YellowFinReportServlet adminPassword : " + ( adminPassword != null ? "****" : null ) );
				String tenantID = Configuration.getInstance( TenantUtil.getTenantFromContext() )
						.getProperty( "arsystem.rtenantid" );
				// A null or blank value becomes ""; otherwise a non-null funcDUtil result replaces
				// it, and a null result keeps the configured text.
				if ( adminPassword != null && !adminPassword.trim().isEmpty() ) {
					String decryptedPassword = new ARUtilEgcp().funcDUtil(
							adminPassword, "PASSWORD_KEY_PLACEHOLDER" );
					if ( decryptedPassword != null ) {
						adminPassword = decryptedPassword;
					}
				}
				else {
					adminPassword = "";
				}
				// The trailing slash is appended when missing; a missing URL writes error 9432 and
				// ends the request.
				if ( reportingURL != null && !reportingURL.endsWith( "/" ) ) {
					reportingURL = reportingURL + "/";
				} else if ( reportingURL == null ) {
					mLog.severe( "Reporting URL not set in configuration." );
					ReportException re = new ReportException( 9432 );
					generateErrorResponse( response, re, locale );
					return;
				}
				mLog.fine( "YellowFinReportServlet parameters : " + reportingURL + ", " + adminUser + ", " + tenantID );
				
				// Use this servlet's class loader as context class loader while calling the web service
				ClassLoader cl = null;
				ClassLoader thisCl = null;
				try {
					try {
						// The previous context loader is restored in finally after the client
						// calls, on success, early return or exception alike.
						cl = Thread.currentThread().getContextClassLoader();
						thisCl = this.getClass().getClassLoader();
						
						Thread.currentThread().setContextClassLoader( thisCl );

						Boolean sslEnabled = reportingURL.startsWith( "https://" ) ? Boolean.TRUE : Boolean.FALSE;

						// Start the webservice client
						SmartReportingWSClient client = new SmartReportingWSClient( reportingURL, adminUser, adminPassword, sslEnabled );
						
						// Construct login user name. Use '@' as token delimiter
						String userName = context.getUser() + "@" + tenantID;

						// Generate URL and redirect
						String redirectUrl;
						// The dashboard path is taken only when R is exactly "CMDB Dashboard" and
						// O is exactly "2"; the first organisation the user belongs to is used,
						// and a null or empty list writes error 9430.
						if ( ( dashboardFlag != null ) && "CMDB Dashboard".equals( dashboardFlag ) && "2".equals( repOperation ) ) {

							List<AdministrationClientOrg> clients = client.getClientOrgsForUser( userName );
							if ( null == clients || clients.size() <= 0 ) {
								mLog.severe( "User does not have access to any client organization on Smart Reporting Server" );
								ReportException re = new ReportException( 9430 );
								generateErrorResponse( response, re, locale );
								return;
							}
							redirectUrl = client.getDashboardUrl( userName, clients.get( 0 ).getClientName(),
									"CMDB Dashboard" );
						}
						else {
							// Every other combination of R and O, including absent ones, gets the
							// general cross-launch URL.
							redirectUrl = client.getCrosslaunchUrl( userName, "midtier" );
						}
						// Redirect using GET method
						response.sendRedirect( Validator.sanitizeCRandLF( redirectUrl ) );
					}
					finally {
						if ( cl != null ) {
							Thread.currentThread().setContextClassLoader( cl );
						}
					}
				}
				catch ( SmartReportingWSClientException e ) {
					mLog.severe( "Error in crosslaunch to Smart Reporting : " + e.getMessage() );
					// Unlike the version error, the client's message is not passed on; the page
					// shows only error 9430.
					ReportException re = new ReportException( 9430 );
					generateErrorResponse( response, re, locale );
					return;
				}
			}
			catch ( ReportException re )
			{
				// This catches the version check's exception; the next catch handles GoatException
				// from the login and server lookups.
				mLog.severe( re.getMessage() );
				generateErrorResponse( response, re, locale );
				return;
			}
			catch ( GoatException ge )
			{
				mLog.severe( ge.getMessage() );
				generateErrorResponse( response, ge, locale );
				return;
		    }
		}
		
		mLog.fine( "Leave YellowFinReportServlet" );
	}
	
	/**
	 * Creates an HTML error response
	 * 
	 * @param response
	 * @param e
	 * @param locale
	 * @throws IOException
	 */
	protected void generateErrorResponse( HttpServletResponse response, Exception e, String locale ) throws IOException
	{
		// The writer is closed at the end, so nothing can be written or redirected after this
		// call. The heading appears only for a non-null locale; the message goes in h4 and the
		// cause's toString in h3.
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
		if ( cause != null ) {
			out.println( "<h3>" + cause + "</h3>" );
		}
		
		out.println( "</body></html>" );
		out.close();
	}
	
	/**
	 * Creates an HTML response that loads the given URL as a script source.
	 * 
	 * @param response
	 * @param url
	 * @throws IOException
	 */
	protected void generateHtmlResponseForDashboard( HttpServletResponse response, String url ) throws IOException {
		// The URL is written into the script element's src attribute as given, inside an otherwise
		// empty page, and the writer is then closed.
		mLog.fine( "YellowFinReportServlet : generateHtmlResponseForDashboard URL : " + url );

		response.setContentType( "text/html; charset=UTF-8" );

		response.setHeader( "Cache-Control", "no-cache" );
		PrintWriter out = response.getWriter();
		out.print( "<html><body>" );
		
		out.print( "<script type=\"text/javascript\" src=\"" );
		out.print( url );
		out.print( "\"></script>" );
		
		out.println( "</body></html>" );
		out.close();
	}

}
