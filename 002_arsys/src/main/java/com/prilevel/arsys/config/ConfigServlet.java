/*
 * Serves the mid-tier configuration pages. Each GET or POST goes through postInternal, which
 * checks that the session holds BaseURI and verifies the stored AR credentials for every action
 * except logon. performOperation then dispatches on the "action" parameter to a handler, which
 * writes settings through the shared Configuration singleton and leaves a status message in the
 * session. Each handler names the next page in mFileName; doRequest turns that into
 * SND_REDIRECT_URL_STR, and postInternal sends the redirect after passing global changes to the
 * CCS service. Adding or editing a tenant and the CCS actions hold the CCS service lock while they
 * run. Per-request state lives in instance fields, and postInternal is synchronized so that one
 * request at a time uses them.
 */
package com.prilevel.arsys.config;

import com.zaldetra.arsys.api.ARException;
import com.zaldetra.arsys.api.ARServerUser;
import com.zaldetra.arsys.api.ProxyManager;
import com.zaldetra.arsys.util.ARUtilEgcp;
import com.zaldetra.arsys.util.FileDeployerUtil;
import com.zaldetra.inapp.reporting.tools.srwsclient.SmartReportingWSClient;
import com.zaldetra.inapp.reporting.tools.srwsclient.SmartReportingWSClientException;
import com.oreilly.servlet.multipart.FilePart;
import com.oreilly.servlet.multipart.MultipartParser;
import com.oreilly.servlet.multipart.ParamPart;
import com.oreilly.servlet.multipart.Part;
import com.prilevel.arsys.log.Log;
import com.prilevel.arsys.log.LogPrefixHandler;
import com.prilevel.arsys.session.UserCredentials;
import com.prilevel.arsys.support.PwdUtility;
import com.prilevel.arsys.support.SessionWrapper;
import com.prilevel.arsys.support.Validator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.regex.Pattern;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Each handler below leaves its result in a session attribute ("status", "status1" or "errorMsg")
 * and its next page in mFileName. The protected handlers and hooks can be overridden by a
 * subclass, which still goes through the same dispatch in performOperation.
 */
public class ConfigServlet extends HttpServlet {

	private static final int CONFIG_SAVED_OK = 0;
	private static final int CONFIG_SAVED_FAILED = -1;
	/**
	 * Separates the four fields of one wireless task entry built in addTask
	 * (task;view;taskAlias;viewAlias). Whole entries in the stored list are separated by commas
	 * instead.
	 */
	private static final String WIRELESS_TASK_SEPARATOR = ";";
	/**
	 * Values of the "type" parameter read by updateReportSettings. "report" takes the report-only
	 * path and "midtier" the mid-tier path; any other value, "combined" included, takes the
	 * combined path.
	 */
	private static final String MIDTIER_TYPE = "midtier";
	private static final String REPORT_TYPE = "report";
	private static final String COMBINED_TYPE = "combined";

	private static final String LOG_CLASSNAME = "com.prilevel.arsys.config.ConfigServlet";

	/**
	 * Global configuration shared by every request and, being static, by every instance of this
	 * servlet. Tenant settings are reached through Configuration.getInstance(tenantName) instead.
	 */
	protected static Configuration cfg = Configuration.getInstance();
	/**
	 * Page to redirect to after the current operation
	 */
	protected String mFileName = "config_general.jsp";

	/**
	 * Full redirect target for the current request, built by doRequest from the session's BaseURI
	 * and mFileName. An empty value tells postInternal not to redirect. Like mFileName it is an
	 * instance field, so it relies on postInternal being synchronized, which keeps it to one
	 * request at a time.
	 */
	public String SND_REDIRECT_URL_STR = "";

	protected static Log mLog = Log.get(3);
	
	/**
	 * These role labels appear in error messages. They are also stored in the in-use map built by
	 * isThisServerInUse, where a search for the label stops the same role from being added twice
	 * for one server.
	 */
	private static final String DVM_STR = "Data Visualization Module Server(s)";
	private static final String PREF_STR = "Preference Server(s)";

	/**
	 * GET and POST share one path, so every action can be requested either way and passes the same
	 * session, authentication and token checks.
	 */
	public final void doGet(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		postInternal(request, response);
	} // end of doGet

	public final void doPost(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		postInternal(request, response);
	} // end of doPost

	/**
	 * Wraps each action. It checks the session's BaseURI, authenticates all actions but logon,
	 * prepares the per-thread properties buffer for global actions and runs doRequest. It then
	 * pushes the collected global changes to the CCS service and sends the redirect the handler
	 * chose. Being synchronized, it serializes all requests to this servlet instance, which the
	 * shared mFileName and SND_REDIRECT_URL_STR fields depend on.
	 */
	protected synchronized void postInternal(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {

		try {
			// The encoding must be set before the first getParameter call. Otherwise the container
			// has already decoded the body with its default charset, and non-ASCII values such as
			// tenant or server names arrive garbled.
			request.setCharacterEncoding("UTF-8");
		} catch (UnsupportedEncodingException e) {
			// This will never occur, UTF-8 is a valid String
			assert (false);
		}

		// getSession(false) does not create a session. When no BaseURI attribute is found, the
		// request is sent to the authorization-failure page before any action is looked at.
		String baseURI = (String) SessionWrapper.getInstance().getAttribute(
				request.getSession(false), "BaseURI");
		if (baseURI == null) {
			String authFailedJSP = "../shared/config/config_auth_failed.jsp";
			response.sendRedirect(authFailedJSP);
			return;
		}

		// If the request cannot be the first one - authenticate
		String secName = request.getParameter("action");
		// Logon is the only action allowed without verified credentials, since it is the request
		// that creates them. A missing action also skips this check, and performOperation then
		// does nothing for it.
		if (secName != null && !secName.equalsIgnoreCase("logon")) {

			// isValidUser re-verifies the stored AR user against the server on every call, not
			// only at login.
			if (!isValidUser(request)) {
				String authFailedJSP = "../shared/config/config_auth_failed.jsp";
				response.sendRedirect(authFailedJSP);
				return;
			}
		}

		boolean glbOperation = true;

		// Adding or editing a tenant and the CCS settings page push their own changes to CCS. They
		// therefore run with a null buffer and skip the updateGlobalCfg call after doRequest.
		if (secName != null
				&& (secName.equalsIgnoreCase("add_tenant")
						|| secName.equalsIgnoreCase("edit_tenant") || secName
							.equalsIgnoreCase("ccs_settings"))) {
			glbOperation = false;
		}

		Properties properties = null;
		if (glbOperation) {
			properties = new Properties();
		}
		// The buffer, which is null for the non-global actions, is stored on the per-thread holder
		// before doRequest. It is read back from ConfigThreadLocal afterwards and handed to
		// updateGlobalCfg.
		new ConfigThreadLocal();
		ConfigThreadLocal.get().setProperties(properties);

		doRequest(request, response);

		if (glbOperation) {
			HttpSession session = request.getSession(false);
			// Runs after every global action, including logon and rejected requests. It passes
			// whatever the buffer holds to the CCS service together with the session.
			CCSConfigurationService.getInstance().updateGlobalCfg(session,
					ConfigThreadLocal.get().getProperties());

			// status1 is where handlers leave error and result text; the checks below look for the
			// code 91120 in it.
			String sessErrMsg = (String) SessionWrapper.getInstance()
					.getAttribute(session, "status1");

			// When the flag is set, the lock time for the tenant named in the "tenantname"
			// parameter is reset and the flag cleared, so one setting of the flag leads to exactly
			// one reset.
			if (cfg.bAllowCfgLckdAPICall) {
				cfg.resetCfgLockingTime(request.getParameter("tenantname"));
				cfg.bAllowCfgLckdAPICall = false;
			}

			// When status1 carries the code 91120, the local configuration is reloaded from CCS
			// through restoreFromCCS. That method replaces status1 with its own success text and
			// sets mFileName, so the original message is written back afterwards and the page
			// still shows it.
			if (sessErrMsg != null && !sessErrMsg.isEmpty()
					&& sessErrMsg.contains("91120")) {
				restoreFromCCS(request, session);

				if (sessErrMsg != null && !sessErrMsg.isEmpty()
						&& sessErrMsg.contains("91120")) {
					SessionWrapper.getInstance().setAttribute(session,
							"status1", sessErrMsg);
				}

				// For logon the request was forwarded to LoginServlet, which has already produced
				// the response. A redirect here would fail on the committed response.
				if ("logon".equalsIgnoreCase(secName)) {
					return;
				}

				// Outside logon, the handler's page becomes the redirect. The value passes through
				// sanitizeCRandLF again before it is used as the Location header.
				if (SND_REDIRECT_URL_STR.isEmpty()) {
					return;
				} else {
					response.sendRedirect(Validator
							.sanitizeCRandLF(SND_REDIRECT_URL_STR));
				}

			} else {
				// Same logon rule as above. The target doRequest built is discarded so that the
				// forwarded response is left alone.
				if ("logon".equalsIgnoreCase(secName)) {
					SND_REDIRECT_URL_STR = "";
					return;
				}

				// An empty target means performOperation returned false, for example after a
				// rejected token already sent a 400 error. In that case nothing more is written to
				// the response.
				if (!SND_REDIRECT_URL_STR.isEmpty()) {
					response.sendRedirect(SND_REDIRECT_URL_STR);
				}

				// Cleared after use so that no leftover target is carried into the next request;
				// doRequest sets it again in any case.
				SND_REDIRECT_URL_STR = "";
			}

		} else {
			// The non-global actions end the same way as the global branch without the 91120
			// check. Logon returns without a redirect; otherwise the chosen page is sent and the
			// target cleared.
			if ("logon".equalsIgnoreCase(secName)) {
				SND_REDIRECT_URL_STR = "";
				return;
			}

			if (!SND_REDIRECT_URL_STR.isEmpty()) {
				response.sendRedirect(SND_REDIRECT_URL_STR);
			}

			SND_REDIRECT_URL_STR = "";
		}

	} // end of postInternal

	/**
	 * Logs the request line to standard output, runs the action and, when it was processed, turns
	 * mFileName into the redirect target. For example, BaseURI "/base" and mFileName
	 * "config_logs.jsp" give "/base/config_logs.jsp". The result passes through sanitizeCRandLF
	 * before it is used as a header value.
	 */
	protected void doRequest(HttpServletRequest request,
			HttpServletResponse response) throws IOException {

		System.out.println(Log.sdf.format(new Date()) + " " + "INFO "
				+ "ConfigServlet " + request.getRequestURI() + "?"
				+ request.getQueryString() + " " + LOG_CLASSNAME);

		if (performOperation(request, response)) {
			String baseURI = (String) SessionWrapper.getInstance()
					.getAttribute(request.getSession(false), "BaseURI");
			// A null page falls back to the general settings page, so the redirect never ends in
			// "null".
			if (mFileName == null)
				mFileName = "config_general.jsp";
			SND_REDIRECT_URL_STR = (Validator
					.sanitizeCRandLF(baseURI + "/" + mFileName));
		} else {
			SND_REDIRECT_URL_STR = "";
		}
	} // end of doRequest

	/**
	 * Dispatches the configuration action named by the "action" parameter.
	 * 
	 * @param request
	 *            HttpServletRequest
	 * @param response
	 *            HttpServletResponse
	 * @return true if the action was processed
	 * @throws IOException
	 *             ioException
	 */
	protected boolean performOperation(HttpServletRequest request,
			HttpServletResponse response) throws IOException {

		// A false return makes doRequest clear the redirect target. That happens for a missing
		// action, for a session isValidSession rejects with -1, and for a failed token check.
		// Every other action, unknown names included, returns true and redirects to whatever
		// mFileName holds.
		HttpSession session = request.getSession(false);
		String secName = request.getParameter("action");

		if (secName == null
				|| Configuration.isValidSession(session, request, response,
						secName) == -1)
			return false;

		// When security tokens are enabled, every action except logon and add_tenant must carry a
		// cfgStok value that isTokenSecured accepts. add_tenant posts multipart form data, whose
		// fields getParameter does not expose, so addTenant checks the token itself while parsing
		// the parts.
		if ((Configuration.getInstance().getSecurityToken())
				&& (!secName.equalsIgnoreCase("logon"))
				&& (!secName.equalsIgnoreCase("add_tenant"))) {
			String cStok = request.getParameter("cfgStok");

			if ((cStok == null)
					|| (!Configuration.getInstance().isTokenSecured(cStok,
							request))) {

				mLog.fineAndConsole("CSRF Attack:ConfigServlet:performOperation");
				// Rejects the request with status 400 and returns false, so no action runs and no
				// redirect is sent.
				response.sendError(HttpServletResponse.SC_BAD_REQUEST);
				return false;
			}
		}

		// Both maps are keyed by lowercase name and hold the configured spelling, one for long
		// names and one for short names. Handlers use them for case-insensitive lookups, and the
		// delete operations remove entries from them before rebuilding the stored server list.
		Hashtable serversHashList = new Hashtable();
		loadARServers(serversHashList);

		Hashtable shortServers = new Hashtable();
		loadShortARServers(shortServers);

		// Only one handler runs per request, so this single enumeration of parameter names is
		// consumed by at most one of the bulk handlers.
		Enumeration e = request.getParameterNames();
		if (secName.equalsIgnoreCase("logon")) {

			// The forward hands the request to LoginServlet within the same response. A failure is
			// only logged, and the method still returns true.
			try {
				String urlRequestString = "LoginServlet";
				RequestDispatcher rd = request
						.getRequestDispatcher(urlRequestString);
				rd.forward(request, response);
			} catch (IOException ioe) {
				mLog.log(Level.SEVERE, "ConfigServlet: IOException prevented "
						+ "Redirection ", ioe);
			} catch (ServletException se) {
				mLog.log(Level.SEVERE,
						"ConfigServlet: ServletException prevented "
								+ "Redirection ", se);
			}
		} else if (secName.equalsIgnoreCase("change_password")) {
			changePassword(request, response, session);
		} else if (secName.equalsIgnoreCase("General")) {
			updateGeneralSettings(request, session, e, serversHashList,
					shortServers);
		} else if (secName.equalsIgnoreCase("add_server")) {
			addServer(request, session, serversHashList, shortServers, false);
		} else if (secName.equalsIgnoreCase("edit_server")) {
			editServer(request, session, serversHashList, shortServers);
		} else if (secName.equalsIgnoreCase("arslist")) {
			arsListOperation(request, session, serversHashList, shortServers);
		} else if (secName.equalsIgnoreCase("add_tenant")) {
			addTenant(request, session, false);
		} else if (secName.equalsIgnoreCase("edit_tenant")) {
			editTenant(request, session);
		} else if (secName.equalsIgnoreCase("tenant")) {
			tenantOperation(request, session);
		} else if (secName.equalsIgnoreCase("ccs_settings")) {
			ccsOperation(request, session);
		} else if (secName.equalsIgnoreCase("add_task")) {
			addTask(request, session, serversHashList, shortServers);
		} else if (secName.equalsIgnoreCase("Cache")) {
			updateCacheSettings(request, session, e, serversHashList);
		} else if (secName.equalsIgnoreCase("Report")) {
			updateReportSettings(request, session, e);
		} else if (secName.equalsIgnoreCase("WebServiceAuthentication")) {
			updateWebServiceSettings(request, session);
		} else if (secName.equalsIgnoreCase("wireless")) {
			updateWirelessSettings(request, session, serversHashList,
					shortServers);
		} else if (secName.equalsIgnoreCase("log")) {
			updateLogSettings(request, session, e);
		} else if (secName.equalsIgnoreCase("loadbalance")) {
			// The value "1" starts an immediate rebalance through balanceNow; any other value, or
			// none, saves the settings instead.
			String bbclick = request
					.getParameter("balance_button_click");
			if (bbclick != null && bbclick.equals("1")) {
				balanceNow(request, session, e);
			} else {
				loadbalanceSettings(request, session, e);
			}
		} else if (secName.equalsIgnoreCase("fileDeployer_settings")) {
			updateFileDeployerProperties(request, session, e);
		}
		return true;
	} // end of performOperation

	/**
	 * To save the File Deployer Settings to config.properties file
	 * 
	 * @param request
	 * @param session
	 * @param e
	 */
	protected void updateFileDeployerProperties(HttpServletRequest request,
			HttpSession session, Enumeration e) {
		String hostName = null;
		String port = null;
		String password = null;
		try {
			hostName = request.getParameter("servername");
			port = request.getParameter("port");
			password = request.getParameter("password");

			// Restore file deloyer password, so that password is not passed as
			// *******
			if ("*********".equals(password)) {
				Properties fileDeployerProp = cfg.loadFileDeployerProperties();
				password = fileDeployerProp
						.getProperty("arserver.password");
			}

			// Host, port and password are checked in that order. The first missing one sets
			// errorMsg and returns, and the finally block still sets the file deployer page.
			if (hostName == null || hostName.trim().length() == 0) {
				SessionWrapper.getInstance().setAttribute(session, "errorMsg",
						"Host name is missing.");
				return;
			}
			if (port == null || port.trim().length() == 0) {
				SessionWrapper.getInstance().setAttribute(session, "errorMsg",
						"Port is missing.");
				return;
			}
			if (password == null || password.trim().length() == 0) {
				SessionWrapper.getInstance().setAttribute(session, "errorMsg",
						"Midtier Password is missing.");
				return;
			}

			// mkdir creates only the last level of the path, so this assumes the parent
			// directories already exist.
			File fileDeployerDir = new File(cfg.getFileDeployerParentDir());

			if (!fileDeployerDir.isDirectory()) {
				fileDeployerDir.mkdir();
			}

			// The deployer properties are written before the CCS copy, so a failure in
			// setARProperties leaves CCS unchanged. A port that is not an integer fails in
			// parseInt before either step runs. The AR user is fixed to "MidTier Service", the
			// same user validatePassword logs in as.
			FileDeployerUtil.setARProperties(fileDeployerDir.getAbsolutePath(),
					hostName, Integer.parseInt(port),
					"MidTier Service", password);

			cfg.setCCSFiledeployerProperties(hostName, port, password);

			SessionWrapper.getInstance().setAttribute(session, "status",
					"Successfully submitted.");

		} catch (Exception ex) {
			// Exceptions are mapped to messages by type. AR errors point to wrong details or an
			// unavailable server, I/O errors to file access, and anything else, such as a
			// non-numeric port, shows its own message.
			if (ex instanceof ARException) {
				SessionWrapper
						.getInstance()
						.setAttribute(
								session,
								"errorMsg",
								"Error occured while trying to save the details. Either the details provided is wrong or AR Server is unavailable.  "
										+ ex.getMessage());

			} else if (ex instanceof IOException) {
				SessionWrapper.getInstance().setAttribute(session, "errorMsg",
						"Error occured while trying to access file : "
								+ ex.getMessage());

			} else {
				SessionWrapper.getInstance().setAttribute(session, "errorMsg",
						ex.getMessage());
			}

		} finally {
			mFileName = "config_file_deployer.jsp";
		}

	}

	/**
	 * Rebalances connections now. The flag and interval come from the request or, when absent,
	 * from the stored properties. The connection lifespan is cut to five minutes at once, and a
	 * timer applies the configured interval ten minutes later.
	 */
	protected void balanceNow(HttpServletRequest request, HttpSession session,
			Enumeration e) throws IOException {

		String load_balance_interval_flag = request
				.getParameter("load_balance_interval_flag");

		if (load_balance_interval_flag == null) {
			load_balance_interval_flag = cfg
					.getProperty("arsystem.use_loadbalanceinterval");
		}

		String load_balance_interval = request
				.getParameter("load_balance_interval");

		if (load_balance_interval == null) {
			load_balance_interval = cfg
					.getProperty("arsystem.use_loadbalanceinterval_limit");
		}

		int lifespanMinutes = 5;
		int delay = 10; // minutes

		int intervalSave = 0;
		// Any flag value other than "false" enables the interval, and a missing or non-numeric
		// interval is stored as 0. For example, flag "true" with interval " 30 " stores "true" and
		// "30".
		if (load_balance_interval_flag != null
				&& (!load_balance_interval_flag.equals("false"))) {

			cfg
					.setProperty("arsystem.use_loadbalanceinterval",
							String.valueOf("true"));

			if ((load_balance_interval != null)
					&& (load_balance_interval.length() != 0)) {
				try {
					intervalSave = Integer.parseInt(load_balance_interval
							.trim());
				} catch (NumberFormatException nfe) {
					intervalSave = 0;
				}
			}

			cfg.setProperty(
					"arsystem.use_loadbalanceinterval_limit",
					String.valueOf(intervalSave));
		} else {
			cfg.setProperty("arsystem.use_loadbalanceinterval", "false");
			cfg.setProperty("arsystem.use_loadbalanceinterval_limit", "0");
		}

		// With an interval of 30, the lifespan becomes 5 × 60 × 1000 = 300000 ms now. After 10 ×
		// 60 × 1000 = 600000 ms, the task sets it to 30 × 60000 = 1800000 ms. With the interval
		// off, intervalSave stays 0 and the task later sets a lifespan of 0. Each call starts a
		// new Timer for this single task.
		ProxyManager.setConnectionLifespan(lifespanMinutes * 60L * 1000L, null);
		Timer t = new Timer();
		TimerTask st = new simpleTask(intervalSave);
		t.schedule(st, delay * 60 * 1000);

		mFileName = "config_loadbalance.jsp";

	}

	/**
	 * Timer task that applies a connection lifespan given in minutes. It converts to milliseconds
	 * with long arithmetic, so large minute values do not overflow an int.
	 */
	private class simpleTask extends TimerTask {
		private int _cls = 0;

		public simpleTask(int cls) {
			_cls = cls;
		}

		public void run() {
			ProxyManager.setConnectionLifespan(_cls * 60L * 1000L, null);
		}
	}

	/**
	 * Saves the load-balance and pooling settings and applies them to ProxyManager at once. Unlike
	 * balanceNow, a missing interval flag is read as an unchecked box and turns the interval off.
	 * Missing limit fields keep their stored values.
	 */
	protected void loadbalanceSettings(HttpServletRequest request,
			HttpSession session, Enumeration e) throws IOException {

		String load_balance_interval_flag = request
				.getParameter("load_balance_interval_flag");
		if (load_balance_interval_flag == null) {
			load_balance_interval_flag = "false";
		}

		String load_balance_interval = request
				.getParameter("load_balance_interval");
		if (load_balance_interval == null) {
			load_balance_interval = cfg
					.getProperty("arsystem.use_loadbalanceinterval_limit");
		}

		String connection_pooling_flag = request
				.getParameter("connection_pooling_flag");
		if (connection_pooling_flag == null) {
			connection_pooling_flag = cfg
					.getProperty("arsystem.use_connectionpooling");
		}

		String connection_pooling_limit1 = request
				.getParameter("connection_pooling_limit1");
		if (connection_pooling_limit1 == null) {
			connection_pooling_limit1 = cfg
					.getProperty("arsystem.pooling_max_connections_per_server");
		}
		String connection_pooling_limit2 = request
				.getParameter("connection_pooling_limit2");

		if (connection_pooling_limit2 == null) {
			connection_pooling_limit2 = cfg
					.getProperty("arsystem.pooling_min_connections_per_server");
		}

		String connection_pooling_limit3 = request
				.getParameter("connection_pooling_limit3");

		if (connection_pooling_limit3 == null) {
			connection_pooling_limit3 = cfg
					.getProperty("arsystem.proxy_idle_time_per_server");
		}

		long intervalLimit = 0;

		if (load_balance_interval_flag.equals("false")) {
			cfg.setProperty("arsystem.use_loadbalanceinterval", "false");
			cfg.setProperty("arsystem.use_loadbalanceinterval_limit", "0");
		} else {
			cfg.setProperty("arsystem.use_loadbalanceinterval", "true");
			if ((load_balance_interval != null)
					&& (load_balance_interval.length() != 0)) {
				try {
					intervalLimit = Long
							.parseLong(load_balance_interval.trim());
				} catch (NumberFormatException nfe) {
					intervalLimit = 0;
				}
			}
			cfg.setProperty(
					"arsystem.use_loadbalanceinterval_limit",
					String.valueOf(intervalLimit));
		}

		/*
		 * Always set the connection pooling flag, do not honor user input
		 * as it always should be set to true.
		 */
		connection_pooling_flag = "true";
		cfg.setProperty("arsystem.use_connectionpooling", "true");

		int maxConnections = 0;
		// Limits that are blank or not numbers become 0 for ProxyManager. The stored properties
		// receive the strings as they arrived.
		if ((connection_pooling_limit1 != null)
				&& (connection_pooling_limit1.length() != 0)) {
			try {
				maxConnections = Integer.parseInt(connection_pooling_limit1
						.trim());
			} catch (NumberFormatException nfe) {
				maxConnections = 0;
			}
		}

		int minConnections = 0;
		if ((connection_pooling_limit2 != null)
				&& (connection_pooling_limit2.length() != 0)) {
			try {
				minConnections = Integer.parseInt(connection_pooling_limit2
						.trim());
			} catch (NumberFormatException nfe) {
				minConnections = 0;
			}
		}

		long idleTime = 0;
		if ((connection_pooling_limit3 != null)
				&& (connection_pooling_limit3.length() != 0)) {
			try {
				idleTime = Long.parseLong(connection_pooling_limit3.trim());
			} catch (NumberFormatException nfe) {
				idleTime = 0;
			}
		}

		cfg.setProperty("arsystem.pooling_max_connections_per_server",
				String.valueOf(connection_pooling_limit1));
		cfg.setProperty("arsystem.pooling_min_connections_per_server",
				String.valueOf(connection_pooling_limit2));
		cfg.setProperty("arsystem.proxy_idle_time_per_server",
				String.valueOf(connection_pooling_limit3));

		// An interval of 15 minutes gives a lifespan of 15 × 60 × 1000 = 900000 ms; with the flag
		// off the lifespan is 0.
		if (load_balance_interval_flag != null
				&& load_balance_interval_flag.equals("true")) {
			ProxyManager.setConnectionLifespan(intervalLimit * 60L * 1000L,
					null);
		} else {
			ProxyManager.setConnectionLifespan(0L, null);
		}

		if (connection_pooling_flag != null
				&& connection_pooling_flag.equals("true")) {
			ProxyManager.setUseConnectionPooling(true);
			// Pooling is always on here, so the pool is resized on every save. The idle time is
			// given in minutes and converted, so 10 becomes 600000 ms.
			ProxyManager.PoolInfo polinfo = new ProxyManager.PoolInfo(
					maxConnections, minConnections, idleTime * 60L * 1000L, null);
			ProxyManager.adjustConnectionPoolVariables(polinfo);
		} else {
			ProxyManager.setUseConnectionPooling(false);
		}

		mFileName = "config_loadbalance.jsp";

	}

	/**
	 * To validate the login information
	 * 
	 * @param request
	 *            HttpServletRequest
	 * @param session
	 *            HttpSession
	 */
	protected boolean login(HttpServletRequest request, HttpSession session)
			throws IOException {

		// On success, the session's inactivity limit is set from the configured timeout. It is
		// converted from minutes to the seconds setMaxInactiveInterval expects, so 30 becomes
		// 1800, and auth.authenticated becomes "Y". On failure, auth.authenticated is "N" and
		// cfgLogin_Error is set for the login page.
		String pwd = request.getParameter("password");
		if (cfg.login(pwd)) {
			// If password is proper, allow the person
			int sessionTimeOut = cfg.getSessionTimeoutInMinutes();
			sessionTimeOut = sessionTimeOut * 60;
			session.setMaxInactiveInterval(sessionTimeOut);

			SessionWrapper.getInstance().removeAttribute(session,
					"cfgLogin_Error");
			SessionWrapper.getInstance().setAttribute(session,
					"auth.authenticated", "Y");
		} else {
			SessionWrapper.getInstance().setAttribute(session,
					"auth.authenticated", "N");
			SessionWrapper.getInstance().setAttribute(session,
					"cfgLogin_Error", "Failed");
			return false;
		}
		return true;
	} // end of login

	/**
	 * To login and forward request based on the result
	 * 
	 * @param request
	 *            HttpServletRequest
	 * @param session
	 *            HttpSession
	 */
	protected void doLogin(HttpServletRequest request, HttpSession session)
			throws IOException {

		// A successful login goes to the overview page; a failed one goes back to the login page.
		mFileName = (login(request, session)) ? "config_overview.jsp"
				: "config.jsp";
	} // end of doLogin

	/**
	 * To change the password according to the value sent by the user in the
	 * database
	 * 
	 * @param request
	 *            HttpServletRequest
	 * @param session
	 *            HttpSession
	 */
	protected void changePassword(HttpServletRequest request,
			HttpServletResponse response, HttpSession session)
			throws IOException {

		// Nothing changes unless oldpass is present and cfg.login accepts it. The new password
		// must be 5 to 21 characters long, measured before trimming; outside that range nothing is
		// stored and no status is set. Accepted passwords are stored encrypted by ECPUtil.
		String pwd = request.getParameter("oldpass");
		String encryptedPwd = null;
		if (pwd != null) {
			if (cfg.login(pwd)) {
				pwd = request.getParameter("newpass");
				if (pwd != null && pwd.length() >= 5 && pwd.length() <= 21) {
					encryptedPwd = new ARUtilEgcp().ECPUtil(pwd.trim());
					try {
						cfg.setProperty("arsystem.password", encryptedPwd);
						SessionWrapper.getInstance().setAttribute(session,
								"status", "Successfully modified the password.");
					} catch (IOException e) {
						System.out.println(Log.sdf.format(new Date()) + " "
								+ "SEVERE " + " Error occured while setting the password."
								+ " " + LOG_CLASSNAME);
						SessionWrapper.getInstance().setAttribute(session,
								"status", "Failed to modify the password.");
					}
				}
			} else {
				// A wrong old password keeps the escaped new password in the session as
				// resetNewPass so the page can fill it in again. It also sets cfgPassword_Error.
				SessionWrapper.getInstance().setAttribute(session,
						"cfgPassword_Error", "0");
				SessionWrapper.getInstance().setAttribute(session,
						"resetNewPass", Validator.escape(request.getParameter("newpass")));
				SessionWrapper.getInstance().setAttribute(session, "status",
						"Failed to modify the password.");
			}
		}
		mFileName = "config_password.jsp";
	} // end of changePassword

	/**
	 * To add a task to the server whose name is given in the parameter's list
	 * 
	 * @param request
	 *            HttpServletRequest
	 * @param session
	 *            HttpSession
	 */
	protected void addTask(HttpServletRequest request, HttpSession session,
			Hashtable serversHashList, Hashtable shortServers) {
		// Collects the task fields and the target server. The server name is looked up
		// case-insensitively among both the long and the short configured names.
		String taskName = request.getParameter("taskname");
		String taskAlias = request.getParameter("taskalias");
		String viewName = request.getParameter("viewname");
		String viewAlias = request.getParameter("viewalias");
		String s = request.getParameter("servername");

		String key = "arsystem.wireless." + s;
		String svrName = (String) serversHashList.get(String.valueOf(s).toLowerCase());
		String ssvrName = (String) shortServers.get(String.valueOf(s).toLowerCase());
		// A server that matches neither map sets an "ARERR:" status with the escaped name, and
		// nothing is stored.
		if (s != null
				&& (!s.equalsIgnoreCase(svrName) && !s
						.equalsIgnoreCase(ssvrName)))
			SessionWrapper.getInstance().setAttribute(session, "status",
					"ARERR:" + Validator.escape(s));
		else {
			// The fields are always joined with three separators, even when empty, so each value
			// keeps its position. Task "T1" and view "V1" without aliases give "T1;V1;;".
			StringBuilder taskEntryBuff = new StringBuilder();
			if (taskName != null) {
				taskName = taskName.trim();
				taskEntryBuff.append(taskName);
			}
			taskEntryBuff.append(WIRELESS_TASK_SEPARATOR);
			if (viewName != null) {
				taskEntryBuff.append(viewName);
			}
			taskEntryBuff.append(WIRELESS_TASK_SEPARATOR);
			if (taskAlias != null) {
				taskAlias = taskAlias.trim();
				taskEntryBuff.append(taskAlias);
			}
			taskEntryBuff.append(WIRELESS_TASK_SEPARATOR);
			if (viewAlias != null) {
				taskEntryBuff.append(viewAlias);
			}
			// The entry is appended to the server's existing list with a comma, or becomes the
			// list when none exists. For example, "T1;V1;;" followed by "T2;V2;A;" gives
			// "T1;V1;;,T2;V2;A;".
			String taskList = cfg.getProperty(key);
			if (taskList == null) {
				taskList = taskEntryBuff.toString();
			} else {
				StringBuilder taskListBuilder = new StringBuilder().append(
						taskList).append(",");
				taskList = taskListBuilder.append(taskEntryBuff.toString())
						.toString();
			}
			try {
				cfg.setProperty(key, taskList);
			} catch (IOException e) {
				mLog.log(Level.SEVERE,
						"Exception in adding task: " + e.getMessage(), e);
				SessionWrapper.getInstance().setAttribute(session, "status",
						"Failed to add task.");
			}
		}
		// The task list page is reopened with its s, p and r parameters URL-encoded; a missing one
		// becomes the text "null" through urlParam.
		mFileName = "config_tasklist.jsp?s=" + urlParam(request.getParameter("s")) + "&p="
				+ urlParam(request.getParameter("p")) + "&r="
				+ urlParam(request.getParameter("r"));
	} // end of addTask

	/**
	 * Stores the server's port and password (parameters servername, port, password) under
	 * arsystem.arservers.<server>, and appends a new server to arsystem.arservers_list. Unless the
	 * caller has validated it, the password is first tested by logging in as the service user.
	 */
	protected void addServer(HttpServletRequest request, HttpSession session,
			Hashtable serversHashList, Hashtable shortServers, boolean validated) {
		// The page is set first, so every return, a failed validation included, goes back to the
		// server list. The posted name is reduced to its short form before lookup.
		mFileName = "config_arslist.jsp?" + getTenantOnboardingFlag(request);
		String name = cfg.getShortName(request.getParameter("servername").trim());
		String port = request.getParameter("port").trim();
		String password = request.getParameter("password");
		// A configured server keeps the spelling it is configured with.
		boolean configured = shortServers.containsKey(name.toLowerCase());
		if (configured) {
			name = (String) shortServers.get(name.toLowerCase());
		}
		// The mask keeps the stored password. Any other is stored encrypted, as
		// Configuration.getARServerPassword decrypts it.
		password = "*********".equals(password) ? cfg.getServerAdminPassword(name)
				: new ARUtilEgcp().ECPUtil(password.trim());
		// validatePassword receives the encrypted password and decrypts it itself. editServer also
		// passes false, so edits are always tested against the server.
		if (!validated) {
			String message = validatePassword(name, password, port);
			if (message.length() > 0) {
				SessionWrapper.getInstance().setAttribute(session, "status",
						"ARServer (" + Validator.escape(name) + "): \n" + message);
				return;
			}
		}
		// A known server gets notification 3 with its long name. A new one is appended to
		// arsystem.arservers_list, so "srv1" becomes "srv1,srv2", or just "srv2" when the list is
		// blank. In both cases the port and password are stored next and notification 2 is sent.
		try {
			if (configured) {
				cfg.sendNotify(3, cfg.getLongName(name));
			} else {
				String servers = cfg.getProperty("arsystem.arservers_list", "");
				cfg.setProperty("arsystem.arservers_list",
						servers.trim().length() == 0 ? name : servers + "," + name);
			}
			cfg.setProperty("arsystem.arservers." + name + ".port", port);
			cfg.setProperty("arsystem.arservers." + name + ".password", password);
			cfg.sendNotify(2, name);
			SessionWrapper.getInstance().setAttribute(session, "status",
					"Successfully saved AR Server " + Validator.escape(name) + ".");
		} catch (IOException ioe) {
			mLog.log(Level.SEVERE, "Exception in saving AR server: "
					+ ioe.getMessage(), ioe);
			SessionWrapper.getInstance().setAttribute(session, "status",
					"Failed to save AR Server.");
		}
		// Change the footer message, if changed the server settings
		SessionWrapper.getInstance().removeAttribute(session, "footerMsg");
	} // end of addServer

	/**
	 * Stores the posted port and password of a server as addServer does; the page returns to the
	 * list.
	 */
	protected void editServer(HttpServletRequest request, HttpSession session,
			Hashtable serversHashList, Hashtable shortServers) {
		addServer(request, session, serversHashList, shortServers, false);
	} // end of editServer

	/**
	 * Handles the Edit and Delete buttons of the server list. Edit opens the edit page for the
	 * checked server. Delete removes each checked server unless a tenant uses it or it holds a
	 * role, then rewrites the stored list.
	 */
	protected void arsListOperation(HttpServletRequest request,
			HttpSession session, Hashtable serversHashList, Hashtable shortServers) {

		String operation = request.getParameter("op_type");
		if (operation == null) {
			return;
		}
		operation = operation.trim();
		String name = null;
		String fullName = null;
		if (operation.equals("Edit")) {
			// getParameter returns the first checked value, so only one server is edited even when
			// several are checked.
			name = request.getParameter("serverCheckbox");
			if (name != null) {
				mFileName = "config_edit_arservers.jsp?" + getTenantOnboardingFlag(request) + "name="
						+ urlParam(name);
			}
		} else if (operation.equals("Delete")) {
			boolean isAnyARServerInUse = false;
			Hashtable serverInUseList = new Hashtable();
			String[] serverNames = request.getParameterValues("serverCheckbox");
			if (serverNames != null && serverNames.length > 0) {
				for (int i = 0; i < serverNames.length; i++) {
					if (serverNames[i] == null) {
						continue;
					}
					// A server mapped to a tenant, or used as a tenant config server, is skipped
					// with an error in status1. The loop goes on with the remaining names, and a
					// later skipped server writes the same message again.
					if (isTenantMappedServer(serverNames[i])) {
						SessionWrapper
								.getInstance()
								.setAttribute(
										session,
										"status1",
										"ARERR: Selected server cannot be deleted as it is mapped to a tenant or is a tenant config server. Delete the tenant first and then delete the server.");
					} else {
						fullName = cfg.getLongName(serverNames[i]);
						// A server that holds a role is recorded in serverInUseList and left in
						// place. Any other server is deleted from the configuration and from both
						// lookup maps, so the rebuilt list below omits it.
						if (isThisServerInUse(serverNames[i], serverInUseList)) {
							isAnyARServerInUse = true;
							continue;
						}
						cfg.deleteServer(serverNames[i], true);
						serversHashList.remove(fullName.toLowerCase());
						shortServers.remove(serverNames[i].toLowerCase());
						unregisterD2PListener(request, session,
								serverNames[i].toLowerCase());
					}
				}

			}
			// The stored list is rebuilt from the configured names that remain. Hashtable order is
			// not the original order.
			StringBuilder serversList = new StringBuilder();
			Enumeration e = shortServers.elements();
			while (e.hasMoreElements()) {
				serversList.append((String) e.nextElement());
				if (e.hasMoreElements()) {
					serversList.append(",");
				}
			}
			// deleteProperty followed by setProperty replaces the list; with no servers left, the
			// stored list is an empty string.
			try {
				cfg.deleteProperty("arsystem.arservers_list");
				cfg.setProperty("arsystem.arservers_list", serversList
						.toString().trim());
			} catch (IOException ioe) {
				mLog.log(Level.SEVERE,
						"Exception in editing midtier servers list: "
								+ ioe.getMessage(), ioe);
				SessionWrapper.getInstance().setAttribute(session, "status",
						"Operation failed");

			}
			// Set whether some servers are in use and thus could not be
			// deleted.

			if (isAnyARServerInUse) {
				StringBuilder inUseARServers = new StringBuilder("");
				String value = "";
				String key = "";
				// Each stored value starts with "null," because isThisServerInUse appends a
				// missing map entry as the text "null". Cutting off everything up to the first
				// comma leaves only the roles, so server S with two roles shows as "S(Preference
				// Server(s),Home Page) ".
				for (e = serverInUseList.keys(); e.hasMoreElements();) {
					key = (String) e.nextElement();
					value = (String) serverInUseList.get(key);
					value = value.substring(value.indexOf(",") + 1, value
							.length());
					// value format is as: SERV1,Authentication
					inUseARServers.append(key + "(" + value + ") ");
				}
				SessionWrapper
						.getInstance()
						.setAttribute(session, "status",
								inUseARServers.toString());
			}

			// Change the footer message, if changed the server settings
			SessionWrapper.getInstance().removeAttribute(session, "footerMsg");

			mFileName = "config_arslist.jsp?" + getTenantOnboardingFlag(request);
		}

	} // end of arsListOperation

	/**
	 * Only sets the next page to the server list; the server name is not used.
	 */
	protected void unregisterD2PListener(HttpServletRequest request,
			HttpSession session, String serverName) {
		mFileName = "config_arslist.jsp?" + getTenantOnboardingFlag(request);
	} // end of unregisterD2PListener

	/**
	 * Creates a tenant from a multipart form that may include an uploaded properties file. It
	 * parses the parts, checks the token, tests the reporting settings, validates the names and
	 * writes tenants/config_<name>.properties. It then registers the tenant in the global
	 * configuration and in CCS and builds its in-memory configuration. The CCS lock is held
	 * throughout, and the uploaded temp file is removed in finally.
	 */
	protected void addTenant(HttpServletRequest request, HttpSession session,
			boolean validated) {

		FileOutputStream outputStream = null;
		InputStream inputStream = null;
		FileOutputStream tempOutputStream = null;
		String tenantName = null;
		String virtualHostName = null;
		String tenantBaseUrl = null;
		String cfgFilePath = null;
		String ccsServer = null;
		String addToList = null;
		String filePath = null;
		File file = null;
		String tempFileName = null;
		String onboardTenant = getTenantOnboardingFlag(request);
		String rtenantID=null;

		try {
			// The lock is taken first and released in finally, so every early return below still
			// releases it.
			CCSConfigurationService.getInstance().lock();
			String path = cfg.getFilePath("config.properties");
			if (path == null) {
				SessionWrapper
						.getInstance()
						.setAttribute(session,
								"status1",
								"ARERR: configuration properties file not found.");
				return;
			}
			// Tenant files live in a "tenants" directory next to config.properties; the path is
			// derived by replacing the file name in the full path.
			filePath = path.replace("config.properties", "tenants");
			String reportingURL =null;
			String radminUser =null;
			String radminPass =null;
			String radminPassClear =null;			
			String cStok = null;
			tempFileName = "config_temp.properties";
			String contentType = request.getContentType();

			if ((contentType != null)
					&& (contentType.toLowerCase()
							.indexOf("multipart/form-data")) != -1) {
				// The parser caps the request at 1073741824 bytes (2^30), buffers it, limits the
				// stream and decodes field values as UTF-8. Parts are read in form order, and a
				// rejected token returns at once, so later parts are never read.
				MultipartParser mp = new MultipartParser(
						request, 1073741824, true, true, "UTF-8");
				Part pa = mp.readNextPart();

				File tempFile = null;
				FilePart fpa = null;
				ParamPart ppa = null;

				while (pa != null) {
					if (pa.isParam()) {
						ppa = (ParamPart) pa;
						if (pa.getName().equals("tenantname")) {
							tenantName = ppa.getStringValue();
						} else if (pa.getName().equals("virtualip")) {
							virtualHostName = ppa.getStringValue();
						} else if (pa.getName().equals(TenantConfiguration.TENANT_BASE_URL)) {
							tenantBaseUrl = ppa.getStringValue();
						} else if (pa.getName().equals("cfgFileLocation")) {
							cfgFilePath = ppa.getStringValue();
						} else if (pa.getName().equals("ccsServer")) {
							ccsServer = ppa.getStringValue();
						} else if (pa.getName().equals("addccsToList")) {
							addToList = ppa.getStringValue();
						} 
						else if(pa.getName().equals("reportingURL") ) {
							reportingURL=ppa.getStringValue();
						} else if (pa.getName().equals("radminuser")) {
							radminUser=ppa.getStringValue();
						} 
						else if (pa.getName().equals("radminpass")) {
							radminPass=ppa.getStringValue();
							// The clear text is kept for the reporting test below, while the value
							// stored in the tenant file is encrypted by funcEUtil. A blank
							// password is stored as an empty string.
							radminPassClear=radminPass;
							if(null != radminPass && !radminPass.trim().isEmpty()){
								radminPass = new ARUtilEgcp().funcEUtil(radminPass.trim(), "<RADMIN_PWD_KEY>");
							}
							else {
								radminPass = "";
							}
							
						}
						else if (pa.getName().equals("rtenantid")) {
							rtenantID=ppa.getStringValue();
						}
						else if (pa.getName().equals("cfgStok")) {
							cStok = ppa.getStringValue();
							// A token that isTokenSecured rejects ends the request at once; this
							// takes the place of the check performOperation skips for add_tenant.
							if ((cStok == null)
									|| (!Configuration.getInstance()
											.isTokenSecured(cStok, request))) {
								mLog.fineAndConsole("CSRF Attack:ConfigServlet:Add Tenant");
								SessionWrapper
										.getInstance()
										.setAttribute(session, "status1","ARERR: Failed to add tenant. Check log for more info.");
								return;
							}
						}
					} else if (pa.isFile()) {
						fpa = (FilePart) pa;
						if (fpa != null) {
							// The uploaded file is copied to tenants/temp/config_temp.properties,
							// creating the temp directory if needed. It is read back later only
							// when cfgFileLocation is non-blank.
							inputStream = fpa.getInputStream();
							tempFile = new File(filePath + File.separator
									+ "temp");
							if (!tempFile.exists()) {

								tempFile.mkdirs();
							}
							tempOutputStream = new FileOutputStream(filePath
									+ File.separator + "temp" + File.separator
									+ tempFileName);
							fpa.writeTo(tempOutputStream);
							if (inputStream != null) {
								inputStream.close();
							}
						}
					}
					pa = mp.readNextPart();
				}
			}

			// A form without a cfgStok part is rejected as well. This also covers requests that
			// are not multipart, where no part is read and cStok stays null.
			if (cStok == null) {
				mLog.fineAndConsole("CSRF Attack:ConfigServlet:Add Tenant");

				SessionWrapper
						.getInstance()
						.setAttribute(session, "status1",
								"ARERR: Failed to add tenant. Check log for more info.");
				return;
			}

			if (tenantName == null) {
				SessionWrapper.getInstance().setAttribute(session, "status1",
						"ARERR: Tenant name is not specified");
				return;
			}

			// The add page with the entered values is set before validation, so each error return
			// below reopens the form filled in. Returns inside the try block skip the code after
			// finally and keep this page.
			mFileName = "config_add_tenant.jsp?" + onboardTenant
					+ "tenantName=" + urlParam(tenantName) + "&virtualHost="
					+ urlParam(virtualHostName) + "&baseUrl=" + urlParam(tenantBaseUrl)
					+ "&configServer=" + urlParam(ccsServer);
			
			if(null != reportingURL && !reportingURL.isEmpty() ) {
				// The reporting server is tested with the clear password. On failure, the page
				// also carries the URL, user and tenant id, but not the password.
				if(!testReportingServerConfig(reportingURL, radminUser, radminPassClear, rtenantID, session, "status1") ) {
					mFileName = mFileName + "&" + "reportingURL" +
							"=" + URLEncoder.encode(reportingURL, "UTF-8") + "&" + "radminuser"
							+ "=" + urlParam(radminUser) + "&" + "rtenantid" + "=" + urlParam(rtenantID);
					return;
				}
			}
	
			// The name is lowercased and trimmed only after the reporting test, so the tenant
			// list, file name and property keys all use the lowercase form.
			tenantName = tenantName.toLowerCase().trim();

			if (!validateTenantName(session, tenantName)
					|| !validateVirtualHost(session, virtualHostName)
					|| !validateBaseURL(session, tenantBaseUrl)) {
				return;
			}

			TenantConfigurationService service = TenantConfigurationService
					.getInstance(tenantName);

			if (ccsServer != null && !ccsServer.trim().equals("")) {
				String status = service.validateServer(ccsServer);
				if (status != null) {
					SessionWrapper.getInstance().setAttribute(session,
							"status1", "ARERR: " + status);
					return;
				}
			}

			// The new name is appended with a comma, so list "t1" with new tenant "t2" becomes
			// "t1,t2". The duplicate check compares against cfg.getTenants() using the lowercased
			// name.
			String tenants = cfg.getProperty("arsystem.tenants_list", "");
			List lstTenants = cfg.getTenants();
			if (lstTenants != null && lstTenants.contains(tenantName)) {
				SessionWrapper.getInstance().setAttribute(session, "status1",
						"ARERR: Tenant already exists");
				return;
			}

			tenants = tenants + "," + tenantName;

			if (lstTenants != null && lstTenants.size() > 0) {
				// Virtual hosts are checked only when other tenants exist. The helper returns the
				// clashing names, each followed by a comma, and the last comma is cut off for the
				// message.
				StringBuffer mappedVirtualHosts = getDuplicateVirtualHostName(
						tenantName, virtualHostName);

				if (!mappedVirtualHosts.toString().equals("")) {
					SessionWrapper.getInstance().setAttribute(session,
							"status1",
							"ARERR: Cannot Add Tenant as : "
									+ mappedVirtualHosts.substring(0,
											mappedVirtualHosts.length() - 1)
									+ " virtual host names are already mapped.");
					return;
				}
			}

			// Now check if the given tenant server is already mapped to any
			// tenant and if found, do not allow to proceed
			if (addToList != null && addToList.equals("on")
					&& isServerMappedToAnotherTenant(ccsServer, null)) {
				// Reached when addccsToList is "on" and the config server already belongs to
				// another tenant. The config server would also become a tenant server, and the
				// null tenant argument makes any existing mapping count.
				SessionWrapper
						.getInstance()
						.setAttribute(
								session,
								"status1",
								"ARERR: Cannot Add Tenant as : "
										+ ccsServer
										+ " server is already mapped to another tenant. "
										+ "You can still use this server as a Tenant Config Server, however you cannot select the checkbox for adding this as a tenant server.");
				return;
			}

			Hashtable<String, String> arTenantList = new Hashtable<String, String>();
			arTenantList.put("arsystem.tenants_list", tenants);

			// Both property sets are SortedProperties. The upload fills only keys known in
			// TenantConfiguration.TENANT_PROPERTIES; any other key in the uploaded file is
			// ignored.
			Properties tenantProps = new SortedProperties();
			Properties uploadedTenantProps = new SortedProperties();
			// Take in the existing properties and set it
			if ((cfgFilePath != null) && (!cfgFilePath.trim().equals(""))) {

				inputStream = new FileInputStream(filePath + File.separator
						+ "temp" + File.separator + tempFileName);
				uploadedTenantProps.load(inputStream);
			}

			Properties tc = TenantConfiguration.TENANT_PROPERTIES;
			Set<Object> keys = tc.keySet();
			String value = null;
			// For each known key the uploaded value wins, then the property's default, then an
			// empty string, so every known key appears in the new file.
			for (Object key : keys) {
				value = "";
				if (uploadedTenantProps.getProperty(key.toString()) != null) {
					value = uploadedTenantProps.getProperty(key.toString());
				} else if (tc.get(key.toString()) != null
						&& ((TenantProperty) tc.get(key.toString())).getValue() != null) {
					value = ((TenantProperty) tc.get(key.toString()))
							.getValue();
				}

				tenantProps.setProperty(key.toString(), value);
			}

			// set the virtual address and base URL given in the request
			tenantProps.setProperty(TenantConfiguration.TENANT_VIRTUAL_ADD,
					virtualHostName);
			tenantProps.setProperty(TenantConfiguration.TENANT_BASE_URL,
					tenantBaseUrl);
						
			// Request values override the upload for virtual host, base URL and the reporting
			// settings; the reporting password goes in its encrypted form.
			tenantProps.setProperty("arsystem.reportingURL", reportingURL);
			tenantProps.setProperty("arsystem.radminuser", radminUser);
			tenantProps.setProperty("arsystem.radminpass", radminPass);
			tenantProps.setProperty("arsystem.rtenantid", rtenantID);

			if (ccsServer != null && !ccsServer.trim().equals("")) {
				if (addToList != null && addToList.equals("on")) {
					// The server list is stored with a leading comma, the same ",a,b" form
					// storeModifiedTenantProperties writes, and the config server becomes the
					// primary server.
					tenantProps.setProperty("arsystem.arservers_list", ","
							+ ccsServer);
					tenantProps.put(TenantConfiguration.TENANT_PRIMARY_SERVER,
							ccsServer);
				}
			}

			// The steps run in this order: the tenant file, the tenant's config_server entry, then
			// the tenant list. A failure part way leaves the earlier steps in place and is
			// reported as "Failed to add tenant".
			String fileName = "config_" + tenantName + ".properties";

			file = new File(filePath);
			if (!file.exists()) {
				file.mkdir();
			}

			outputStream = new FileOutputStream(filePath + File.separator
					+ fileName);
			tenantProps.store(outputStream, null);
			cfg.setProperty("arsystem.tenants." + tenantName + ".config_server",
					ccsServer);
			cfg.setProperty(arTenantList);

			if ((ccsServer != null) && (!ccsServer.trim().equals(""))) {
				// When the service has no global component id, the new tenant configuration is
				// published to the config server. When it has one, the configuration already in
				// CCS is loaded and stored locally, replacing the entered values, and status1
				// warns about that.
				String guid = service.getGlobalComponentId();
				if (guid == null) {
					service.publishTenantCfg(ccsServer,
							cfg.getARServerPassword(ccsServer), tenantProps,
							tenantName);
				} else {
					service.loadAndStoreTenantCfg(tenantName);
					SessionWrapper
							.getInstance()
							.setAttribute(
									session,
									"status1",
									"CAUTION: Existing tenant configuration was found in the tenant config server matching the tenant name you are trying to add. Latest tenant configuration is fetched on this midtier instance and stored locally. This may have overwritten any inputs you provided including virtual host name. Please review the tenant configuration and make any changes again, if required.");
				}
				ConfigurationChangeListener.registerListener(service);
			}

			// The global entries changed here are pushed to CCS directly, because add_tenant runs
			// without the global properties buffer in postInternal.
			Properties cfgProperties = new Properties();
			cfgProperties.put("arsystem.arservers_list",
					cfg.mProperties.get("arsystem.arservers_list"));
			cfgProperties.put("arsystem.tenants." + tenantName
					+ ".config_server", ccsServer);
			cfgProperties.put("arsystem.tenants_list", tenants);

			CCSConfigurationService.getInstance().updateGlobalCfg(
					request.getSession(false), cfgProperties);

			// The tenant is registered in memory only after its files and global entries exist.
			// The server-to-tenant mapping table is then rebuilt so that later mapping checks see
			// the new tenant.
			TenantConfiguration tenantConfiguration = new TenantConfiguration(
					tenantName);
			Configuration.mTenantInstances.put(tenantName, tenantConfiguration);

			cfg.buildTenantMappingTable(true);

			/*
			 * Initialize the log properties for the added tenant
			 */
			Log.initTenantLogs(
					tenantName,
					LogPrefixHandler.getHandler().getTeantLogData(tenantName));

			// An observer is added only when the tenant has a config server and the tenant service
			// has a config user.
			if (ccsServer != null && ccsServer.trim().length() != 0) {
				if (service.getConfigUser() != null) {
					tenantConfiguration.addConfigObserver(service
							.getConfigObserver());
					mLog.info("Successfully added new observer for: "
							+ service.getTenantName());
				}
			}

			cfg.sendNotify(4, tenantName);

		} catch (Exception e) {
			// Any exception, file I/O included, is logged and reported. The method then continues
			// after finally and redirects to the tenant list.
			mLog.log(Level.SEVERE,
					"Exception caught in ConfigServlet: " + e.getMessage(), e);
			SessionWrapper.getInstance().setAttribute(session, "status1",
					"Failed to add tenant");
		} finally {
			// The lock is released first, then the streams are closed. The temp file is deleted,
			// then its temp directory, which File.delete removes only when it is empty.
			CCSConfigurationService.getInstance().unlock();
			try {
				if (outputStream != null) {
					outputStream.close();
				}
				if (inputStream != null) {
					inputStream.close();
				}
				if (tempOutputStream != null) {
					tempOutputStream.close();
				}
				file = new File(filePath + File.separator + "temp"
						+ File.separator + tempFileName);
				if (file.exists()) {
					file.delete();
					file = new File(filePath + File.separator + "temp");
					file.delete();
				}
			} catch (IOException e) {
				mLog.log(Level.SEVERE, "Exception in deleting the uploaded file: " + e.getMessage(), e);
			}
		}

		// Change the footer message, if changed the server settings

		SessionWrapper.getInstance().removeAttribute(session, "footerMsg");

		// Reached after success and after a caught exception, but not after an early return inside
		// the try block.
		mFileName = "config_tenant.jsp?" + onboardTenant;

	}

	/**
	 * Returns true if the server is mapped to a tenant other than the given
	 * one.
	 */
	private boolean isServerMappedToAnotherTenant(String server, String tenant) {

		// With server "s1" mapped to tenant "t1", the call for "t1" returns false and the call for
		// "t2" or null returns true. An unmapped server always returns false. The lookup is by
		// exact key.
		String existingTenant = Configuration.SERVER_TENANT_MAPPING_TABLE
				.get(server);
		if (existingTenant != null && !existingTenant.equals(tenant)) {
			return true;
		}
		return false;
	}

	/**
	 * Validates the tenant base URL, setting an error in the session if it is
	 * invalid.
	 */
	private boolean validateBaseURL(HttpSession session, String tenantBaseUrl) {
		String regex = "^(https?)://[-a-zA-Z0-9.:]*/";
		if (!Pattern.matches(regex, tenantBaseUrl)) {

			SessionWrapper
					.getInstance()
					.setAttribute(
							session,
							"status1",
							"ARERR: Base URL should start with \"http://\" or \"https://\" and end with \"/\" "
									+ "and should be alpha-numeric with only valid special characters as "
									+ "\".\" (dot), \"-\" (hyphen) and \":\" (colon)");
			return false;
		}
		return true;
	}

	/**
	 * Validates the virtual host name, setting an error in the session if it
	 * is invalid.
	 */
	private boolean validateVirtualHost(HttpSession session,
			String virtualHostName) {
		// The whole value must consist of letters, digits, dots and hyphens. Because of "*", an
		// empty value also passes; a comma makes it fail.
		String regex = "[-a-zA-Z0-9.]*";
		if (!Pattern.matches(regex, virtualHostName)) {

			SessionWrapper
					.getInstance()
					.setAttribute(
							session,
							"status1",
							"ARERR: Virtual Host Name should be alpha-numeric "
									+ "with only valid special characters as "
									+ "\".\" (dot) and \"-\" (hyphen)");
			return false;
		}
		return true;
	}

	/**
	 * Validates the tenant name, setting an error in the session if it is
	 * invalid.
	 */
	private boolean validateTenantName(HttpSession session, String tenantName) {

		// Letters and digits only; an empty string matches too, because "*" allows zero
		// characters.
		String regex = "[a-zA-Z0-9]*";
		if (!Pattern.matches(regex, tenantName)) {

			SessionWrapper.getInstance().setAttribute(session, "status1",
					"ARERR: Tenant Name should be alpha-numeric only with no special characters");
			return false;
		}
		return true;
	}

	/**
	 * Returns the given virtual hosts that are already mapped to other
	 * tenants, each followed by a comma.
	 */
	private StringBuffer getDuplicateVirtualHostName(String tenantName,
			String virtualHostName) {

		// Splits the given hosts on commas, collects the hosts of every other tenant, and returns
		// the given hosts that another tenant already has. Given "a,b" and another tenant with
		// "b,c", it returns "b,". Hosts are compared case-sensitively, while the tenant's own
		// entry is excluded by name ignoring case. A null tenant name collects no hosts.
		StringTokenizer stk = new StringTokenizer(virtualHostName, ",");
		List<String> virtualHostsList = new ArrayList<String>(
				stk.countTokens());
		while (stk.hasMoreElements()) {
			String sname = stk.nextToken().trim();
			if (sname.length() > 0) {
				virtualHostsList.add(sname);
			}
		}

		StringBuffer mappedVirtualHosts = new StringBuffer();
		List<TenantConfiguration> tenantCfgList = new ArrayList<TenantConfiguration>(
				Configuration.mTenantInstances.values());

		for (TenantConfiguration tenantCfg : tenantCfgList) {
			if (tenantName != null
					&& !tenantName.equalsIgnoreCase(tenantCfg.getTenantName())) {
				mappedVirtualHosts.append("," + tenantCfg.getVirtualAdd());
			}
		}

		stk = new StringTokenizer(mappedVirtualHosts.toString(), ",");
		List<String> mappedVirtualAddList = new ArrayList<String>(
				stk.countTokens());
		while (stk.hasMoreElements()) {
			String sname = stk.nextToken().trim();
			if (sname.length() > 0) {
				mappedVirtualAddList.add(sname);
			}
		}

		mappedVirtualHosts = new StringBuffer();
		for (String virtualHost : virtualHostsList) {
			if (mappedVirtualAddList.contains(virtualHost)) {
				mappedVirtualHosts.append(virtualHost + ",");
			}
		}

		return mappedVirtualHosts;
	}

	/**
	 * Either saves the edit page of one tenant (op_type "edit_tenant") or removes servers from it
	 * (op_type "delete_tenant_servers"), under the CCS lock. Afterwards it sends data
	 * visualization notifications that compare the tenant's plugin servers before and after.
	 */
	protected void editTenant(HttpServletRequest request, HttpSession session) {
		String tenantName = request.getParameter("tenantname");
		if (tenantName == null) {
			SessionWrapper.getInstance().setAttribute(session, "status1",
					"ARERR: Tenant name is not specified");
			return;
		}
		tenantName = tenantName.toLowerCase().trim();
		// The edit page is set before the lock is taken, so every return, validation errors
		// included, reopens it.
		mFileName = "config_edit_tenants.jsp?" + getTenantOnboardingFlag(request) + "name=" + urlParam(tenantName);

		try {
			CCSConfigurationService.getInstance().lock();

			TenantConfiguration tenCfg = (TenantConfiguration) Configuration
					.getInstance(tenantName);

			if (tenCfg == null) {
				SessionWrapper.getInstance().setAttribute(session, "status1",
						"ARERR: Tenant configuration does not exist: "
								+ tenantName);
				return;
			}

			/*
			 * Send notification when any one the server details has changed.
			 */
			String operation = request.getParameter("op_type");
			List<String> oldPluginServers = tenCfg != null ? tenCfg
					.getPluginServers() : null;
			List<String> newPluginServers = null;

			if (operation != null && operation.equals("edit_tenant")) {
				String virtualHostName = request
						.getParameter(TenantConfiguration.TENANT_VIRTUAL_ADD);
				if (virtualHostName == null) {
					// Take the existing virtual host which may have not changed
					virtualHostName = Configuration.getInstance(tenantName)
							.getProperty(
									TenantConfiguration.TENANT_VIRTUAL_ADD);
				}

				String tenantBaseUrl = request
						.getParameter(TenantConfiguration.TENANT_BASE_URL);
				if (tenantBaseUrl == null) {
					// Take the existing value which may have not changed
					tenantBaseUrl = Configuration.getInstance(tenantName)
							.getProperty(TenantConfiguration.TENANT_BASE_URL);
				}

				// Applies the same three format checks as addTenant, then checks the virtual hosts
				// against all other tenants.
				if (!validateTenantName(session, tenantName)
						|| !validateVirtualHost(session, virtualHostName)
						|| !validateBaseURL(session, tenantBaseUrl)) {
					return;
				}

				StringBuffer mappedVirtualHosts = getDuplicateVirtualHostName(
						tenantName, virtualHostName);

				if (!mappedVirtualHosts.toString().equals("")) {
					SessionWrapper.getInstance().setAttribute(session,
							"status1",
							"ARERR: Cannot save tenant as : "
									+ mappedVirtualHosts.substring(0,
											mappedVirtualHosts.length() - 1)
									+ " virtual host names are already mapped.");
					return;
				}
				
				// Each reporting field absent from the request keeps the tenant's stored value.
				// The page carries the stored encrypted password, so a posted value equal to it,
				// or none at all, means unchanged, and the stored value is decrypted for the test.
				String serverUrl = request.getParameter("arsystem.reportingURL");
				if(null == serverUrl) {
					serverUrl = Configuration.getInstance(tenantName).getProperty("arsystem.reportingURL");
				}
				String reportUserName = request.getParameter("arsystem.radminuser");
				if(null == reportUserName) {
					reportUserName = Configuration.getInstance(tenantName).getProperty("arsystem.radminuser");
				}
				String reportPassword = request.getParameter("arsystem.radminpass");
				String storedReportPassword = Configuration.getInstance(tenantName).getProperty("arsystem.radminpass");
				if(null == reportPassword || reportPassword.equals(storedReportPassword)) {
					reportPassword = plainReportPassword(storedReportPassword);
				}
				String reportTenantId = request.getParameter("arsystem.rtenantid");
				if(null == reportTenantId) {
					reportTenantId = Configuration.getInstance(tenantName).getProperty("arsystem.rtenantid");
				}
				
				if(null != serverUrl && !serverUrl.isEmpty() ) {
					if(!testReportingServerConfig(serverUrl, reportUserName, reportPassword, reportTenantId, session, "status1") ) {
						return;
					}
				}
				

				String newlyAddedServers = request.getParameter("selected_ar_servers");
				List<String> newServersList = null;
				String primaryServer = request
						.getParameter("primaryServer");

				Hashtable<String, String> tenantProperties = new Hashtable<String, String>();
				List<TenantProperty> TenantConfigList = cfg
						.getTenantCfgList(tenantName);
				String type = null;
				// Only displayed properties are taken from the form. For the two password
				// properties, a posted value that differs from the stored one is new and is
				// encrypted: Blowfish for the web service password, funcEUtil for the reporting
				// one. An equal value is kept as it is, and a blank one clears the property.
				for (TenantProperty tc : TenantConfigList) {
					String propName = tc.getName();
					// update only if display flag is set
					if (tc.isDisplayFlag()) {
						if (propName != null																							   
								 && (propName.equals("arsystem.ws_anonymous_pwd") || propName.equals("arsystem.radminpass"))) {
							String password = request.getParameter(propName);
							if (password != null
									&& password.trim().length() != 0) {

								if (propName.equals("arsystem.ws_anonymous_pwd")
										&& !password
												.equals(tenCfg
														.getProperty("arsystem.ws_anonymous_pwd"))) {
									tenantProperties
											.put(propName, PwdUtility
													.encryptPswdUsingBlowfish(password));
								} else if(propName.equals("arsystem.radminpass") && !password
										.equals(tenCfg
												.getProperty("arsystem.radminpass"))) {
									tenantProperties
									.put(propName, new ARUtilEgcp().funcEUtil(password.trim(), "<RADMIN_PWD_KEY>"));
								} else {
									tenantProperties.put(propName, password);
								}
								
							} else {
								tenantProperties.put(propName, "");
							}

						} else {
							type = tc.getType();
							String value = request.getParameter(propName);

							// An unchecked checkbox ("CB" type) is not posted, so a missing value
							// means "false". Other missing fields keep their current value.
							if (value == null && type != null
									&& type.equals("CB")) {
								value = "false";
							} else if (value == null) {
								// Take the existing value which may have not
								// changed
								value = tc.getValue();
							}

							tenantProperties.put(propName, value);
						}
					} else {
						// Among hidden properties, only the four server role lists are taken from
						// the request, defaulting to empty. Each listed name must be one of the
						// tenant's short server names; otherwise the whole save stops with an
						// error.
						if (propName != null
								&& (propName
										.equals("arsystem.preference_servers_list")
										|| propName
												.equals("arsystem.homepage_server")
										|| propName
												.equals("arsystem.authentication_server") || propName
										.equals("arsystem.plugin_servers_list"))) {
							
							String value = request.getParameter(propName);
							if (value == null) {
								value = "";
							}
							// Check if all configured servers are included in tenant servers only
							List<String> tenantServers = tenCfg.getShortServers();
							if (tenantServers != null) {
								StringTokenizer stk = new StringTokenizer(
										value, ",");
								while (stk.hasMoreElements()) {
									String sname = stk.nextToken().trim();
									if (sname.length() > 0
											&& !tenantServers.contains(sname)) {
										SessionWrapper
												.getInstance()
												.setAttribute(
														session,
														"status1",
														"Cannot save tenant properties, as "
																+ tc.getLabel()
																+ " ["
																+ sname
																+ "] is not present in the list of configured tenant"
																+ " servers or is not a short name.");
										return;
									}
								}

							}

							tenantProperties.put(propName, value);
						}
					}
				}
				// Check that the selected servers are currently not mapped to
				// another tenant
				if (tenantName.length() > 0 && newlyAddedServers != null
						&& newlyAddedServers.length() > 0) {
					// Newly selected servers must not belong to another tenant; a single conflict
					// stops the save before anything is stored.
					StringTokenizer stk = new StringTokenizer(
							newlyAddedServers, ",");
					newServersList = new ArrayList<String>(stk.countTokens());
					while (stk.hasMoreElements()) {
						String sname = stk.nextToken().trim();
						if (sname.length() > 0) {
							if (isServerMappedToAnotherTenant(sname, tenantName)) {
								SessionWrapper
										.getInstance()
										.setAttribute(
												session,
												"status1",
												"ARERR: Cannot Save Tenant as : "
														+ sname
														+ " server is already mapped to another tenant.");
								return;
							}
							newServersList.add(sname);
						}
					}
				}

				// The merged list keeps the existing servers in their order and appends the new
				// ones not already present.
				List<String> mappedServersList = new ArrayList<String>(tenCfg
						.getShortServers());
				if (mappedServersList != null && newServersList != null) {
					for (String newServer : newServersList) {
						if (!mappedServersList.contains(newServer)) {
							mappedServersList.add(newServer);
						}
					}
				}

				storeModifiedTenantProperties(session, tenantName, tenCfg,
						primaryServer, tenantProperties, mappedServersList);

			} else if (operation != null
					&& operation.equals("delete_tenant_servers")) {
				deleteTenantServer(request, session);
			}

			// Runs after either operation and after any other op_type, comparing the plugin server
			// lists taken before and after.
			newPluginServers = tenCfg.getPluginServers();
			ConfigUtil.sendDVFNotifications(tenantName, oldPluginServers,
					newPluginServers);
		} finally {
			CCSConfigurationService.getInstance().unlock();
		}

	} // end of editTenant

	/**
	 * Stores the given tenant properties and servers list in the tenant
	 * configuration and pushes them to the tenant config server, if any.
	 * 
	 * @param session
	 * @param tenantName
	 * @param tenCfg
	 * @param primaryServer
	 * @param tenantProperties
	 * @param mappedServersList
	 */
	private void storeModifiedTenantProperties(HttpSession session,
			String tenantName, TenantConfiguration tenCfg, String primaryServer,
			Hashtable<String, String> tenantProperties,
			List<String> mappedServersList) {
		// Servers [s1, s2] give ",s1,s2". When no primary server was posted, the first server, s1,
		// becomes primary.
		StringBuilder mappedServers = new StringBuilder();
		for (Object servers : mappedServersList) {
			mappedServers.append("," + servers.toString());
		}
		if ((primaryServer == null || primaryServer.equals(""))
				&& mappedServersList.size() > 0) {
			primaryServer = mappedServersList.get(0).toString();
		}
		
		// deleteTenantServer passes null, so in that case only the primary server and the server
		// list are changed.
		if (tenantProperties == null) {
			tenantProperties = new Hashtable<String, String>();
		}
		
		tenantProperties.put(TenantConfiguration.TENANT_PRIMARY_SERVER,
				primaryServer);
		tenantProperties.put("arsystem.arservers_list",
				mappedServers.toString());

		FileInputStream inputStream = null;
		try {
			// The values go to the tenant configuration first. For a tenant with a config server,
			// the tenant file is then read back from disk, and that saved copy is what is pushed
			// to CCS.
			tenCfg.setProperty(tenantProperties);

			String tenantConfigServer = cfg
					.getProperty("arsystem.tenants." + tenantName
							+ ".config_server");
			if (tenantConfigServer != null
					&& !tenantConfigServer.trim().equals("")) {
				String path = cfg.getFilePath("config.properties");
				if (path == null) {
					throw new Exception(
							"Configuration properties file not found. Unable to save tenant properties.");
				}
				String fileName = "config_" + tenantName + ".properties";
				String filePath = path.replace("config.properties", "tenants")
						+ File.separator + fileName;
				Properties tenantProps = new SortedProperties();
				inputStream = new FileInputStream(filePath);
				tenantProps.load(inputStream);

				TenantConfigurationService service = TenantConfigurationService
						.getInstance(tenantName);
				// Before updating the CCS, check that the CCS is reachable
				if (service != null && service.getConfigUser() != null
						&& service.validateServer(tenantConfigServer) == null) {
					service.updateGlobalCfg(session, tenantProps);
				}
			}

			// The mapping table is rebuilt so that server-to-tenant checks see the new server
			// lists.
			cfg.buildTenantMappingTable(true);

			SessionWrapper.getInstance().setAttribute(session, "status1",
					"Successfully saved tenant properties.");

		} catch (Exception e) {
			mLog.log(Level.SEVERE,
					"Exception in edit tenant: " + e.getMessage(), e);
			SessionWrapper.getInstance().setAttribute(session, "status",
					"Failed to edit tenant.");
		} finally {
			try {
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (IOException e) {
				mLog.log(Level.SEVERE,
						"Exception in closing input stream" + e.getMessage());
			}
		}
	}

	/**
	 * Delete the selected servers from the given tenant.
	 * 
	 * @param request
	 * @param session
	 */
	private void deleteTenantServer(HttpServletRequest request,
			HttpSession session) {
		String tenantName = request.getParameter("tenantname");
		if (tenantName == null) {
			SessionWrapper
					.getInstance()
					.setAttribute(session, "status1",
							"Tenant name not available in request, cannot delete tenant.");
			return;
		}
		tenantName = tenantName.toLowerCase().trim();
		TenantConfiguration tenCfg = (TenantConfiguration) Configuration
				.getInstance(tenantName);
		if (tenCfg == null) {
			SessionWrapper
					.getInstance()
					.setAttribute(session, "status1",
							"Tenant configuration not found, cannot delete tenant "
									+ tenantName);
			return;
		}
		List<String> delServersList = null;
		// delServers is a comma list. A server that holds any role for the tenant blocks the whole
		// deletion, and the message lists every role found.
		String primaryServer = request
				.getParameter("primaryServer");
		String deletedServers = request.getParameter("delServers");
		if (deletedServers != null && !deletedServers.trim().equals("")) {

			StringTokenizer stk = new StringTokenizer(deletedServers, ",");
			delServersList = new ArrayList<String>(stk.countTokens());
			String serverRoles = "";
			while (stk.hasMoreElements()) {
				String sname = stk.nextToken().trim();
				if (sname.length() > 0) {

					delServersList.add(sname);

					// Check if the server to be deleted is used as any of the
					// roles as Primary Server, Home Page Server and Preference
					// Server or as Data Visualization Module Server.
					if (sname.equals(tenCfg.getPrimaryServer())) {
						serverRoles += "Primary Server, ";
					}

					if (sname
							.equals(tenCfg.getProperty("arsystem.homepage_server"))) {
						serverRoles += "Home Page Server, ";
					}

					if (sname
							.equals(tenCfg
									.getProperty("arsystem.authentication_server"))) {
						serverRoles += "Authentication Server, ";
					}

					String property = tenCfg
							.getProperty("arsystem.preference_servers_list");
					// The preference and plugin lists are checked by a substring search in the
					// stored text.
					if (property != null && property.indexOf(sname) >= 0) {
						serverRoles += "Preference Server(s), ";
					}
					property = tenCfg
							.getProperty("arsystem.plugin_servers_list");
					if (property != null && property.indexOf(sname) >= 0) {
						serverRoles += "Data Visualization Module Server(s), ";
					}
				}
			}
			if (serverRoles != null && serverRoles.trim().length() != 0) {
				// Drops the trailing ", ", so "Primary Server, Home Page Server, " becomes
				// "Primary Server, Home Page Server".
				serverRoles = serverRoles.substring(0, serverRoles.length() - 2);
				SessionWrapper
						.getInstance()
						.setAttribute(
								session,
								"status1",
								"The servers you have selected are being used as "
										+ serverRoles
										+ " for this tenant. You must remove these servers before you can delete it from the servers list.");
				return;
			}

		}
		// The remaining servers are stored with null properties, so only the server list and the
		// primary server change.
		List<String> mappedServersList = new ArrayList<String>(tenCfg
				.getShortServers());
		if (mappedServersList != null && delServersList != null) {
			mappedServersList.removeAll(delServersList);
			
		}
		storeModifiedTenantProperties(session, tenantName, tenCfg,
				primaryServer, null, mappedServersList);
		SessionWrapper.getInstance().setAttribute(session, "status1",
				"Successfully deleted tenant server(s).");
	}

	protected void tenantOperation(HttpServletRequest request,
			HttpSession session) {

		// Handles the Edit and Delete buttons of the tenant list. The list page is set before the
		// op_type check, so a request without op_type returns to it.
		String onboardTenant = getTenantOnboardingFlag(request);
		String operation = request.getParameter("op_type");
		mFileName = "config_tenant.jsp?" + onboardTenant;
		if (operation == null) {
			return;
		}
		operation = operation.trim();
		String name = null;

		if (operation.equals("Edit")) {
			name = request.getParameter("tenantCheckbox");
			if (name != null) {
				mFileName = "config_edit_tenants.jsp?" + onboardTenant
						+ "name=" + urlParam(name);
			}
		} else if (operation.equals("Delete")) {

			String[] tenantNames = request.getParameterValues("tenantCheckbox");
			if (tenantNames != null && tenantNames.length > 0) {

				List tenantNameList = Arrays.asList(tenantNames);
				Iterator tenantIterator = tenantNameList.iterator();
				String errors = "";
				while (tenantIterator.hasNext()) {
					String tenantName = tenantIterator.next().toString();
					try {
						// The tenant's plugin servers are read before the tenant is deleted; each
						// of them then receives notification 6.
						List<String> tenantDVFServers = Configuration
								.getInstance(tenantName).getPluginServers();

						cfg.deleteTenant(tenantName);

						/*
						 * Notify to all servers if the deleted tenant has a
						 * DVF server
						 */
						for (String server : tenantDVFServers) {
							cfg.sendNotify(
									6,
									server);
						}

					} catch (IOException e) {
						mLog.log(Level.SEVERE,
								"Exception while deleting tenant[" + tenantName
										+ "] : " + e, e);
						// A tenant that fails is collected and the loop continues. Failures for t1
						// and t3 give "Exception while deleting tenants[t1,t3]".
						errors += tenantName + ",";
					}
				}
				if (errors != null && errors.trim().length() > 0) {
					SessionWrapper.getInstance().setAttribute(
							session,
							"status",
							"Exception while deleting tenants[" + errors.substring(0,errors.length()-1)
									+ "]");
				}
				// The mapping table is rebuilt once, after all deletions.
				cfg.buildTenantMappingTable(true);
			}

		}
	} // end of tenantOperation

	/**
	 * Edit opens the edit page for a checked tenant. Delete removes checked servers as
	 * arsListOperation does, but without the tenant mapping check and with the single-argument
	 * deleteServer.
	 */
	protected void arsTenantOperation(HttpServletRequest request,
			HttpSession session, Hashtable serversHashList, Hashtable shortServers) {

		String onboardTenant = getTenantOnboardingFlag(request);

		String operation = request.getParameter("op_type");
		if (operation == null) {
			return;
		}
		operation = operation.trim();
		String name = null;
		String fullName = null;
		if (operation.equals("Edit")) {
			name = request.getParameter("tenantCheckbox");
			if (name != null) {
				mFileName = "config_edit_tenants.jsp?" + onboardTenant
						+ "name=" + urlParam(name);
			}
		} else if (operation.equals("Delete")) {
			boolean isAnyARServerInUse = false;
			Hashtable serverInUseList = new Hashtable();
			String[] serverNames = request.getParameterValues("serverCheckbox");
			if (serverNames != null && serverNames.length > 0) {
				for (int i = 0; i < serverNames.length; i++) {
					if (serverNames[i] == null) {
						continue;
					}
					fullName = cfg.getLongName(serverNames[i]);
					if (isThisServerInUse(serverNames[i], serverInUseList)) {
						isAnyARServerInUse = true;
						continue;
					}
					cfg.deleteServer(serverNames[i]);
					serversHashList.remove(fullName.toLowerCase());
					shortServers.remove(serverNames[i].toLowerCase());

				}
			}
			StringBuilder serversList = new StringBuilder();
			// Unlike arsListOperation, this rebuilds the list from the map keys, which are the
			// lowercased names.
			Enumeration e = shortServers.keys();
			while (e.hasMoreElements()) {
				serversList.append((String) e.nextElement());
				if (e.hasMoreElements()) {
					serversList.append(",");
				}
			}
			try {
				cfg.deleteProperty("arsystem.arservers_list");
				cfg.setProperty("arsystem.arservers_list", serversList
						.toString().trim());
			} catch (IOException ioe) {
				mLog.log(Level.SEVERE, "Exception in the tenant operation: "
						+ ioe.getMessage(), ioe);
				SessionWrapper.getInstance().setAttribute(session, "status",
						"Operation failed");
			}
			// Set whether some servers are in use and thus could not be
			// deleted.

			if (isAnyARServerInUse) {
				StringBuilder inUseARServers = new StringBuilder("");
				String value = "";
				String key = "";
				for (e = serverInUseList.keys(); e.hasMoreElements();) {
					key = (String) e.nextElement();
					value = (String) serverInUseList.get(key);
					value = value.substring(value.indexOf(",") + 1, value
							.length());
					// value format is as: SERV1,Authentication
					inUseARServers.append(key + "(" + value + ") ");
				}
				SessionWrapper
						.getInstance()
						.setAttribute(session, "status",
								inUseARServers.toString());
			}

			// Change the footer message, if changed the server settings
			SessionWrapper.getInstance().removeAttribute(session, "footerMsg");

			mFileName = "config_tenant.jsp?" + onboardTenant;
		}
	}

	/**
	 * All three CCS actions run under the CCS lock, released in finally. Any op_type other than
	 * the two named saves the settings.
	 */
	protected void ccsOperation(HttpServletRequest request, HttpSession session) {
		try {
			CCSConfigurationService.getInstance().lock();
			String opType = request.getParameter("op_type");
			if (opType != null && opType.trim().equals("publishToCCS")) {
				publishToCCS(request, session);
			} else if (opType != null && opType.trim().equals("restoreFromCCS")) {
				restoreFromCCS(request, session);
			} else {
				saveCcsSettings(request, session);
			}
		} finally {
			CCSConfigurationService.getInstance().unlock();
		}

	}

	
	private void saveCcsSettings(HttpServletRequest request, HttpSession session) {   
		
		// Every field passes through XSSCleaner.cleanXSS before use. The page is set with the
		// entered values, but not the password, so each error returns to a filled form.
		XSSCleaner clean=new XSSCleaner();
		
		String adminPassword = clean.cleanXSS(request.getParameter("admin_password"));
		String clusterId = clean.cleanXSS(request.getParameter("clusterId"));
		String serverName = clean.cleanXSS(request.getParameter("servername"));
		String port = clean.cleanXSS(request.getParameter("port"));
		String rpc = clean.cleanXSS(request.getParameter("rpc"));
		String onboardTenant = getTenantOnboardingFlag(request);

		mFileName = "config_ccs.jsp?" + onboardTenant + "servername="
				+ urlParam(serverName) + "&clusterId=" + urlParam(clusterId) + "&port=" + urlParam(port)
				+ "&rpc=" + urlParam(rpc);

		// When every field is blank, the settings are cleared: empty values are saved and a
		// success message is shown.
		if ((serverName == null || serverName.trim().length() == 0)
				&& (clusterId == null || clusterId.trim().length() == 0)
				&& (adminPassword == null || adminPassword.trim().length() == 0)
				&& (port == null || port.trim().length() == 0)
				&& (rpc == null || rpc.trim().length() == 0)) { // All fields
																// empty

			saveCCSProperties(session, "", "", "", "", "");
			SessionWrapper.getInstance().setAttribute(session, "status1",
					"Successfully cleared CCS settings.");
			return;
		}

		if ((serverName == null || serverName.trim().length() == 0)) {
			SessionWrapper.getInstance().setAttribute(session, "status1",
					"ARERR: Server name is not specified");
			return;
		}

		// Server names longer than 64 characters are rejected.
		if ((serverName.length()) > 64) {
			SessionWrapper.getInstance().setAttribute(session, "status1",
					"ARERR: Server name (" + Validator.escape(serverName)
							+ ") length greater maximum server name length");
			return;
		}

		if ((clusterId == null || clusterId.trim().length() == 0)) {
			SessionWrapper.getInstance().setAttribute(session, "status1",
					"ARERR: Cluster ID is not specified");
			return;
		}

		// Port and RPC are optional but must be integers when present; a value such as "abc" stops
		// the save here with an error.
		if ((port != null) && (port.trim().length() != 0)) {
			try {
				Integer.parseInt(port);
			} catch (NumberFormatException nfe) {
				SessionWrapper.getInstance().setAttribute(session, "status1",
						"ARERR: Port must be specified as an integer");
				return;
			}
		}

		if ((rpc != null) && (rpc.trim().length() != 0)) {
			try {
				Integer.parseInt(rpc);
			} catch (NumberFormatException nfe) {
				SessionWrapper.getInstance().setAttribute(session, "status1",
						"ARERR: RPC must be specified as an integer");
				return;
			}
		}
		serverName = serverName.trim().toLowerCase();

		// encrypt the admin password before saving
		if (adminPassword != null && adminPassword.length() > 0
				&& adminPassword.length() <= 30) {
			adminPassword = new ARUtilEgcp().ECPUtil(adminPassword.trim());
		}

		// The admin password was encrypted above only when it had 1 to 30 characters. With evalPwd
		// "1", validatePassword logs in to the server with it, and an error keeps the form and
		// stops the save.
		String evalPwd = request.getParameter("evalPwd");

		if ((evalPwd != null) && evalPwd.equals("1")) {
			String message = validatePassword(serverName, adminPassword, port);
			if (message.length() > 0) {
				SessionWrapper
						.getInstance()
						.setAttribute(session, "status1",
								"ARServer ("
										+ Validator.escape(serverName)
										+ "): \n" + message);
				if (mFileName == null) {
					mFileName = "config_ccs.jsp?" + onboardTenant;
				}
				return;
			}
		}

		try {
			// The CCS check receives the decrypted password and the port, or 0 when no port was
			// given. A non-null message is turned into an exception, so both kinds of failure show
			// the same status text.
			int portNumber = 0;
			if ((port != null) && (port.trim().length() > 0)) {
				portNumber = new Integer(port).intValue();
			}
			CCSConfigurationService service = CCSConfigurationService
					.getInstance();
			String message = service.validateServer(serverName, new ARUtilEgcp().GCPUtil(adminPassword), portNumber);
			if (message != null) {
				throw new Exception(message);
			}

		} catch (Exception e) {
			mLog.log(Level.WARNING,
					"Exception while validating CCS server: " + serverName, e);
			SessionWrapper
					.getInstance()
					.setAttribute(
							session,
							"status1",
							"Specified server is not CCS compliant, please provide a server that is CCS compliant.");
			return;
		}

		// Only a server that passes the check is saved, and the footer message is then dropped.
		saveCCSProperties(session, adminPassword, clusterId, serverName, port,
				rpc);
		SessionWrapper.getInstance().removeAttribute(session, "footerMsg");
		return;

	} 

	/**
	 * Reloads the global and tenant configuration from CCS and shows a success message;
	 * postInternal also calls this when status1 contains 91120.
	 */
	private void restoreFromCCS(HttpServletRequest request, HttpSession session) {
		mFileName = "config_ccs.jsp?" + getTenantOnboardingFlag(request);
		cfg.loadGlobalAndTeantConfig(request.getSession(false));
		SessionWrapper
				.getInstance()
				.setAttribute(
						session,
						"status1",
						"Successfully restored configuration from CCS to local config.properties.");

	}

	/**
	 * Returns the onboarding and the offboarding request parameters that was
	 * already in the page that called this page
	 * 
	 * @param request
	 * @return
	 */
	protected String getTenantOnboardingFlag(HttpServletRequest request) {
		// onboardTenant=Y with offboardTenant=y gives "onboardTenant=y&offboardTenant=y&", and
		// neither gives "". The trailing "&" lets callers append further parameters directly after
		// it.
		String onboardTenant = request.getParameter("onboardTenant");
		if (onboardTenant != null
				&& onboardTenant.trim().equalsIgnoreCase("y")) {
			onboardTenant = "onboardTenant=y&";
		} else {
			onboardTenant = "";
		}
		String offboardTenant = request.getParameter("offboardTenant");
		if (offboardTenant != null
				&& offboardTenant.trim().equalsIgnoreCase("y")) {
			offboardTenant = "offboardTenant=y&";
		} else {
			offboardTenant = "";
		}
		return onboardTenant + offboardTenant;
	}

	/**
	 * String.valueOf turns null into "null" before encoding, so absent values appear as the text
	 * "null". A value such as "a b&c" becomes "a+b%26c".
	 */
	private static String urlParam(String value) {
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}

	/**
	 * Publishes the global configuration to CCS and shows the message that call returns.
	 */
	private void publishToCCS(HttpServletRequest request, HttpSession session) {
		mFileName = "config_ccs.jsp?" + getTenantOnboardingFlag(request);
		String message = cfg.publishGlobalConfig(session);
		SessionWrapper.getInstance().setAttribute(session, "status1", message);
	}

	private void saveCCSProperties(HttpSession session, String adminPassword,
			String clusterId, String serverName, String port, String rpc) {
		// Writes ccs.properties next to config.properties. Host, cluster id and admin password are
		// always written. Port and RPC are written only when their trimmed length exceeds 1, so
		// "80" is written and "8" is not.
		String path = cfg.getFilePath("config.properties");
		if (path == null) {
			SessionWrapper
					.getInstance()
					.setAttribute(session, "status",
							"Configuration properties file not found. Unable to save the properties.");
			return;
		}

		String filePath = path.replace("config.properties", "ccs.properties");
		String oldCCSName = Configuration.getInstance().getCCSProperty(
				"arsystem.ccs.host");
		Properties ccsProps = new SortedProperties();
		ccsProps.put("arsystem.ccs.host", serverName);
		ccsProps.put("arsystem.cluster.id", clusterId);
		StringBuilder serverListBuff = new StringBuilder();
		serverListBuff.append("arsystem.ccs.").append(
				"admin_password");

		ccsProps.put(serverListBuff.toString(), adminPassword);
		if (port != null && port.trim().length() > 1) {
			serverListBuff = new StringBuilder();
			serverListBuff.append("arsystem.ccs.").append(
					"port");
			ccsProps.put(serverListBuff.toString(), port);
		}
		if (rpc != null && rpc.trim().length() > 1) {
			serverListBuff = new StringBuilder();
			serverListBuff.append("arsystem.ccs.").append(
					"rpc");
			ccsProps.put(serverListBuff.toString(), rpc);
		}

		FileOutputStream outputStream = null;
		try {
			// A changed CCS host unregisters the listener of the old host. If the save then fails
			// with an I/O error, the listener is registered again in the catch below.
			if (oldCCSName != null && oldCCSName.trim().length() != 0
					&& !oldCCSName.equals(serverName)) {
				// If the CCS server name is changed, unregister the listener
				ConfigurationChangeListener.unregisterListener(CCSConfigurationService.getInstance());
			}
			// The in-memory CCS properties are replaced before the file is written, so the loads
			// below already use the new values.
			cfg.mCCSProperties = ccsProps;
			outputStream = new FileOutputStream(filePath);
			ccsProps.store(outputStream, null);
			
			/*
			 * Load these CCS mappings for the existing tenants
			 */
			
			cfg.loadGlobalAndTeantConfig(session);

			// After the tenant configuration is reloaded, the DST arrays are reset, timezone data
			// is sent to CCS and notification 5 is sent.
			cfg.resetDSTArrays();
			cfg.loadTimezoneInfoToCCS(session);
			cfg.sendNotify(5);

			SessionWrapper.getInstance().setAttribute(session, "status1",
					"Successfully modified CCS settings.");
			
			cfg.loadFileDeployerProperties();

		} catch (IOException ioe) {
			mLog.log(Level.SEVERE,
					"Exception in setting CCS server properties: "
							+ ioe.getMessage(), ioe);
			SessionWrapper.getInstance().setAttribute(session, "status",
					"Failed to add CCS settings.");
			ConfigurationChangeListener.registerListener(CCSConfigurationService.getInstance());
		} finally {
			
			try {
				if (outputStream != null) {
					outputStream.close();
				}
			} catch (IOException ioe) {
				mLog.log(Level.SEVERE,
						"Exception in closing outputstream: "
								+ ioe.getMessage());
			}
		}
	}

	/**
	 * This is to check whether any of the configured servers are currently in
	 * use and return that list as the server->list of servers as the
	 * "Preference Server" "homepage server", ...
	 * 
	 * @param serverName
	 * @param servers
	 * 
	 * @return
	 */
	protected boolean isThisServerInUse(String serverName, Hashtable servers) {
		// Checks the server, ignoring case, against the preference list, plugin list, home page
		// server and authentication server, and records each role in servers under the given name.
		// A first role is stored as "null," plus the label, because appending a missing entry
		// yields "null"; the callers strip that prefix. The preference and plugin labels are added
		// only once per server.
		boolean inUse = false;
		String keyValue = "";
		StringBuilder temp = new StringBuilder("");

		for (Iterator it = cfg.getPreferenceServers().iterator(); it.hasNext();) {

			keyValue = (String) it.next();
			if (keyValue.equalsIgnoreCase(serverName)) {
				inUse = true;
				temp = new StringBuilder("");
				temp.append((String) servers.get(serverName));
				if (temp.toString().indexOf(
						PREF_STR, 0) >= 0)
					continue;
				servers.put(serverName,
						temp.length() > 0 ? temp.append(",").append(
								PREF_STR).toString() : PREF_STR);
			}
		}

		for (Iterator it = cfg.getPluginServers().iterator(); it.hasNext();) {

			keyValue = (String) it.next();
			if (keyValue.equalsIgnoreCase(serverName)) {
				inUse = true;
				temp = new StringBuilder("");
				temp.append((String) servers.get(serverName));
				if (temp.toString().indexOf(
						DVM_STR, 0) >= 0)
					continue;
				servers
						.put(serverName,
								temp.length() > 0 ? temp.append(",")
										.append(
												DVM_STR)
										.toString()
										: DVM_STR);
			}
		}

		keyValue = cfg.getHomePageServer();
		if (keyValue != null && keyValue.equalsIgnoreCase(serverName)) {
			inUse = true;
			temp = new StringBuilder("");
			temp.append((String) servers.get(serverName));
			servers.put(serverName, temp.length() > 0 ? temp
					.append(",Home Page").toString()
					: "Home Page");
		}

		keyValue = cfg.getAuthServer();
		if (keyValue != null && keyValue.equalsIgnoreCase(serverName)) {
			inUse = true;
			temp = new StringBuilder("");
			temp.append((String) servers.get(serverName));
			servers.put(serverName, temp.length() > 0 ? temp.append(
					",Authentication").toString() : "Authentication");
		}
		return inUse;
	} // end of isThisServerInUse

	protected void updateGeneralSettings(HttpServletRequest request,
			HttpSession session, Enumeration e, Hashtable servers,
			Hashtable shortServers) {
		String key;
		String keyName;
		String enableSkinMessage = "";
		boolean bHomPrefAuthFlag=false;
		try {
			StringBuilder errStatus = new StringBuilder();
			// The six checkbox settings are set to false first, because an unchecked box is not
			// posted; the ones that are posted are set back to true in the loop.
			cfg.setProperty("arsystem.prefer_native_views", "false");
			cfg.setProperty("arsystem.objectlist", "false");
			cfg.setProperty("arsystem.enableSkins", "false");
			cfg.setProperty("arsystem.enableUserPrefTheme", "false");
			cfg.setProperty("arsystem.enableMidTierPerfMBean", "false");
			cfg.setProperty("arsystem.enableResTimeIndicator", "false");
			while (e.hasMoreElements()) {
				keyName = (String) e.nextElement();

				if ((keyName != null) && (!keyName.equals(""))) {
					keyName = keyName.trim();
					key = "arsystem." + keyName;

					if (key.equalsIgnoreCase("arsystem.session_timeout")) {
						cfg.setProperty(key, request.getParameter(keyName)
								.trim());
					} else if (key
							.equalsIgnoreCase("arsystem.licenserelease_timeout")) {
						// The licence release timeout must be 30 to 300; a value outside that
						// range stores "60". So 20 stores "60" and 120 stores "120". A non-numeric
						// value throws NumberFormatException out of this method.
						int i = Integer.parseInt(request.getParameter(keyName)
								.trim());
						if (i >= 30 && i <= 300) {
							cfg.setProperty(key, request
									.getParameter(keyName));
						} else {
							cfg.setProperty(key, "60");
						}
					} else if (key
							.equalsIgnoreCase("arsystem.preference_servers_list")) {
						addServerList(request, keyName, key, PREF_STR, servers,
								shortServers, errStatus);
						bHomPrefAuthFlag=true;
					}
					else if(key.equalsIgnoreCase("arsystem.plugin_servers_list")) {
						// The plugin list is read before and after it is rewritten, and both lists
						// go to updateResources, a hook a subclass can use to react to added or
						// removed servers.
						String dvfServers = cfg
						.getProperty("arsystem.plugin_servers_list");
                List<String> origDvfServersList = Configuration.convertStringToList(dvfServers);
                
						addServerList(request, keyName, key, DVM_STR, servers,
								shortServers, errStatus);

						dvfServers = cfg
								.getProperty("arsystem.plugin_servers_list");
						List<String> newDvfServersList = Configuration.convertStringToList(dvfServers);

						updateResources(origDvfServersList, newDvfServersList);
					}
					else if (key.equalsIgnoreCase("arsystem.homepage_server")) {
						String value = request.getParameter(keyName);
						value = (value != null) ? value.trim() : "";

						// The value "NONE" is stored as an empty string, which clears the server.
						if (value.equals("NONE")) {
							value = "";
						}

						cfg.setProperty(key, value);
						bHomPrefAuthFlag=true;
					} else if (key
							.equalsIgnoreCase("arsystem.authentication_server")) {
						String value = request.getParameter(keyName);
						value = (value != null) ? value.trim() : "";

						if (value.equals("NONE")) {
							value = "";
						}

						cfg.setProperty(key, value);
						cfg.setNewAuthenticationServer(true);
						bHomPrefAuthFlag=true;
					} else if (key
							.equalsIgnoreCase("arsystem.prefer_native_views")
							|| key.equalsIgnoreCase("arsystem.objectlist")
							|| key.equalsIgnoreCase("arsystem.enableSkins")
							|| key
									.equalsIgnoreCase("arsystem.enableMidTierPerfMBean")
							|| key
									.equalsIgnoreCase("arsystem.enableResTimeIndicator")
							|| key
									.equalsIgnoreCase("arsystem.enableUserPrefTheme")) {
						cfg.setProperty(key, "true");
					}
				}
			}
			// If the skin settings have changed, suggest flushing the cache.
			String skinConfMod = request.getParameter("skinConfMod");
			// skinConfMod "1" adds advice to flush the cache to the success message.
			if (skinConfMod != null && skinConfMod.equals("1")) {
				enableSkinMessage = "Examplesoft recommends flushing the Mid-Tier cache as the skins settings have changed";
			}
			// Unconfigured server names are reported in status1, while the accepted ones have
			// already been saved. The relogin note appears only on full success, and only when a
			// home page, preference or authentication server was posted.
			if (errStatus.length() > 0) {
				SessionWrapper
						.getInstance()
						.setAttribute(session, "status",
								"Modified General Settings with the following errors.");
				SessionWrapper.getInstance().setAttribute(session, "status1",
						errStatus.toString());
			} else
				{
				SessionWrapper.getInstance().setAttribute(session, "status",
						"Successfully modified General Settings."
								+ enableSkinMessage);
				if(bHomPrefAuthFlag)
				{
					SessionWrapper.getInstance().setAttribute(session, "status1",
							"Please relogin current AR session to reflect the new settings.");	
				}
			}
			// The file deployer properties are reloaded after the general settings are saved.
			cfg.loadFileDeployerProperties();
		} catch (IOException ioe) {
			mLog.log(Level.SEVERE,
					"Exception in modifying general settings: "
							+ ioe.getMessage(), ioe);
			SessionWrapper.getInstance().setAttribute(session, "status",
					"Failed to modify General Settings.");
		}
		mFileName = "config_general.jsp";
	} // end of updateGeneralSettings

	private void addServerList(HttpServletRequest req, String httpParam,
			String configKeyName, String serverType, Hashtable configuredServers,
			Hashtable shortServers, StringBuilder errorStatus) throws IOException {
		
		// Rewrites one server-list setting from a posted comma list. Each name is lowercased and
		// accepted if it is a configured long or short name. Accepted names are stored as short
		// names, with duplicates removed by long name; the rest are collected as errors.
		StringBuilder allowServersList = new StringBuilder();
		StringBuilder disallowedServersList = new StringBuilder();

		// This server list includes comma separated long names form the UI
		String value = req.getParameter(httpParam);
		// getParameter always returns non-null value now. But just in case
		// if it ever returns null.
		HashSet addedServers = new HashSet();
		if (value != null && value.length() > 0) {
			StringTokenizer st = new StringTokenizer(value, ",");
			while (st.hasMoreElements()) {
				String val = st.nextToken().trim();
				String lcVal = val.toLowerCase();
				val = cfg.getShortName(lcVal);
				// Two tokens that name the same server, one by its long name and one by its short
				// name, are stored once. A token matching neither map goes into the error text as
				// "Preference Server(s):x not present in the list of configured AR Servers.", with
				// "<br>" between entries for different lists.
				if (configuredServers.containsKey(lcVal) ){
                 if(shortServers.containsKey(lcVal) ) {
					lcVal = cfg.getLongName(lcVal);
                 }
                 if (!addedServers.contains(lcVal)) {
                     addedServers.add(lcVal);
                     if (allowServersList.length() > 0) {
                         allowServersList.append(",");
                     }
                     allowServersList.append(val);
                 }
				} else if (shortServers.containsKey(lcVal) ) {
					lcVal = cfg.getLongName(lcVal);
					if (!addedServers.contains(lcVal)) {
						addedServers.add(lcVal);
						if (allowServersList.length() > 0) {
							allowServersList.append(",");
						}
						allowServersList.append(val);
					}
				} else if (val.length() > 0) {
					if (disallowedServersList.length() > 0) {
						disallowedServersList.append(",");
					}
					disallowedServersList.append(val);
				}
			}
			cfg.setProperty(configKeyName, allowServersList.toString());
			if (disallowedServersList.length() > 0) {
               if( errorStatus.length() > 0 ) {
                 errorStatus.append("<br>");
               }
				errorStatus.append(serverType).append(":").append(disallowedServersList);
				errorStatus.append(" not present in the list of configured AR Servers.");
			}
		} else {
			// An empty or missing value clears the setting.
			cfg.setProperty(configKeyName, "");
		}
	}

	protected void updateCacheSettings(HttpServletRequest request,
			HttpSession session, Enumeration e, Map serversMapList) {
		// cache_update_needed is the checkbox; the other four keys are stored trimmed when posted.
		updateSettings(request, session, e, "Cache",
				"arsystem.cache_update_needed", "arsystem.cache_update_interval",
				"arsystem.resource_expiry_interval",
				"arsystem.formhtmljs_expiry_interval",
				"arsystem.ehcache.midTierCacheDir");
		mFileName = "config_cache.jsp?" + getTenantOnboardingFlag(request);
	} // end of updateCacheSettings

	protected void updateLogSettings(HttpServletRequest request,
			HttpSession session, Enumeration e) {
		// The log page has no checkbox; only category, level and user are stored.
		updateSettings(request, session, e, "Log", null,
				"arsystem.log_category", "arsystem.log_level", "arsystem.log_user");
		mFileName = "config_logs.jsp";
	} // end of updateLogSettings

	/**
	 * Stores, trimmed, each posted parameter whose key ("arsystem." + its name) is one of the
	 * keys. The checkbox key, if any, is reset to "false" first, because an unchecked box is not
	 * submitted, and set to "true" when posted.
	 */
	private void updateSettings(HttpServletRequest request,
			HttpSession session, Enumeration e, String page, String checkbox,
			String... keys) {
		// Keys are matched exactly, unlike updateGeneralSettings, which ignores case; posted
		// parameters outside the list are ignored.
		try {
			if (checkbox != null) {
				cfg.setProperty(checkbox, "false");
			}
			while (e.hasMoreElements()) {
				String keyName = ((String) e.nextElement()).trim();
				String key = "arsystem." + keyName;
				if (key.equals(checkbox)) {
					cfg.setProperty(key, "true");
				} else if (Arrays.asList(keys).contains(key)) {
					cfg.setProperty(key, request.getParameter(keyName).trim());
				}
			}
			SessionWrapper.getInstance().setAttribute(session, "status",
					"Successfully modified " + page + " Settings.");
		} catch (IOException ioe) {
			mLog.log(Level.SEVERE, "Exception in modifying " + page
					+ " settings: " + ioe.getMessage(), ioe);
			SessionWrapper.getInstance().setAttribute(session, "status",
					"Failed to modify " + page + " Settings.");
		}
	}

	/**
	 * Override this
	 * 
	 * @param origDVFServers
	 *            List<String>
	 * @param newDVFServers
	 *            List<String>
	 */
	protected void updateResources(List<String> origDVFServers,
			List<String> newDVFServers) {
	}

	protected boolean setMTOnlyReportSetting(HttpServletRequest request,
			String keyName) throws IOException {
		// Returns true when the parameter is one of the eight mid-tier report keys and was stored.
		// Otherwise it returns false, so a combined setup can pass the name on to
		// setReportOnlySetting.
		if (keyName == null || keyName.length() <= 0) {
			return false;
		}
		keyName = keyName.trim();

		String key = "arsystem." + keyName;
		String value = request.getParameter(keyName);
		if (value != null)
			value = value.trim();

		if (key.equalsIgnoreCase("arsystem.crt_working_dir")
				|| key.equalsIgnoreCase("arsystem.crtXI_location")
				|| key.equalsIgnoreCase("arsystem.crt_report_deploy")
				|| key.equalsIgnoreCase("arsystem.reportingURL")
				|| key.equalsIgnoreCase("arsystem.radminuser")
				|| key.equalsIgnoreCase("arsystem.radminpass") 
				|| key.equalsIgnoreCase("arsystem.rtenantid") 
				|| key.equalsIgnoreCase("arsystem.testReportingCheckbox")) {
			
			// The mask keeps the stored encrypted password, and any other value of up to 30
			// characters is encrypted by funcEUtil. A longer value is stored trimmed but not
			// encrypted.
			if (key.equalsIgnoreCase("arsystem.radminpass") 
					&& value != null && value.trim().length() <= 30) {
				if (value.equals("*********")) {
					value = cfg.getProperty("arsystem.radminpass");//retaining the stored pwd
				} else {
					value = new ARUtilEgcp().funcEUtil(value.trim(),
							"<RADMIN_PWD_KEY>");
				}
			}

			cfg.setProperty(key, (value == null) ? "" : value.trim());
			return true;
		} // end if associated keys found

		return false;
	}

	protected boolean setReportOnlySetting(HttpServletRequest request,
			String keyName) throws IOException {
		// Accepts every key and stores nothing; a subclass can replace it for report-only setups.
		return true;
	}

	private void updateMTOnlyReportSettings(HttpServletRequest request,
			HttpSession session, Enumeration e) throws IOException {

		// Passes every posted parameter name through; names that are not report keys are ignored.
		while (e.hasMoreElements())
			setMTOnlyReportSetting(request, (String) e.nextElement());
		mFileName = "config_report.jsp";
	}

	protected void updateReportOnlySettings(HttpServletRequest request,
			HttpSession session, Enumeration e) throws IOException {
		while (e.hasMoreElements())
			setReportOnlySetting(request, (String) e.nextElement());
		mFileName = "configreport_report.jsp";
	}

	private void updateCombinedReportSettings(HttpServletRequest request,
			HttpSession session, Enumeration e) throws IOException {

		while (e.hasMoreElements()) {
			String key = (String) e.nextElement();
			// Mid-tier keys are stored here, and every other name goes to the report-only hook.
			if (!setMTOnlyReportSetting(request, key))
				setReportOnlySetting(request, key);
		}
		mFileName = "config_report_combined.jsp";
	}

	protected void updateReportSettings(HttpServletRequest request,
			HttpSession session, Enumeration e) {
		try {
			// Without a type parameter nothing is saved and no status is set.
			String type = request.getParameter("type");

			if (type == null)
				return;

			if (type.equalsIgnoreCase(REPORT_TYPE))
				updateReportOnlySettings(request, session, e);
			else {
				//This is midtier/combined setup
				String serverUrl = request.getParameter("reportingURL");
				String userName = request.getParameter("radminuser");
				String rPwd = request.getParameter("radminpass");
				// The page shows the mask for a saved password. When the mask comes back, the
				// stored password is decrypted for the test.
				String password = ("*********".equals(rPwd)) ? plainReportPassword(cfg.getProperty("arsystem.radminpass")) : rPwd;
				String tenantId = request.getParameter("rtenantid");
				
				String testReporting = request.getParameter("testReportingCheckbox");
				
				// Without testReportingCheckbox, the stored checkbox property is removed and the
				// settings are saved without testing the server.
				if(null == testReporting) {
					//this is a delete case
					cfg.deleteProperty("arsystem.testReportingCheckbox");
				}
				else if(!testReportingServerConfig(serverUrl, userName, password, tenantId, session, "status"))
				{
					// A failed test reopens the matching page with the URL, user, tenant id and
					// checkbox, but not the password. The test has already put its error in
					// "status".
					if (type.equalsIgnoreCase(MIDTIER_TYPE))
					{
						mFileName = "config_report.jsp?";
					}
					else {
						mFileName = "config_report_combined.jsp?";
					}
					
					if ((serverUrl==null)) serverUrl="";
					
					mFileName += "reportingURL" + "=" +
							 URLEncoder.encode(serverUrl, "UTF-8") + "&" + "radminuser"
							+ "=" + urlParam(userName) + "&" + "rtenantid" + "=" + urlParam(tenantId) +
							"&" + "testReportingCheckbox" + "=" + urlParam(testReporting);

					return;
				}
				
				if (type.equalsIgnoreCase(MIDTIER_TYPE))
					updateMTOnlyReportSettings(request, session, e);
				else
					updateCombinedReportSettings(request, session, e);

			}

			SessionWrapper.getInstance().setAttribute(session, "status",
					"Successfully modified Report Settings.");

		} catch (IOException ioe) {
			mLog.log(Level.SEVERE,
					"Exception in modifying report settings: "
							+ ioe.getMessage(), ioe);
			SessionWrapper.getInstance().setAttribute(session, "status",
					"Failed to modify Report Settings.");
		}
	}// end of updateReportSettings
	
	/**
	 * The stored reporting administrator password in plain text. A value stored as entered, not
	 * encrypted, is returned as is.
	 */
	private static String plainReportPassword(String stored) {
		String plain = new ARUtilEgcp().funcDUtil(stored, "<RADMIN_PWD_KEY>");
		return plain == null ? stored : plain;
	}

protected Boolean testReportingServerConfig(String serverUrl,
		String userName, String password, String customerName, HttpSession session, String sessionErrorAttr) {

	// An https URL enables SSL in the client. The result is true only when the admin login
	// succeeds and the customer is onboarded; otherwise the reason is stored under
	// sessionErrorAttr. A null URL returns false with only a log entry.
	Boolean retStatus = false;
	
	try {

		if (serverUrl == null) {
			mLog.log(Level.SEVERE,
					"Error in testing Smart Reporting configuration: serverUrl is NULL");
			return false;
		}

		Boolean sslEnabled = serverUrl.startsWith("https://") ? true : false;

		SmartReportingWSClient client = new SmartReportingWSClient(serverUrl,
				userName, password, sslEnabled);

		if(client.isValidAdminUser(userName, password)) {
			if(client.isCustomerOnboarded(customerName))
			{
				return true;
			}
			else {
				SessionWrapper
				.getInstance()
				.setAttribute(session, sessionErrorAttr,
						"Provided customer is not onboarded in Smart Reporting. Please verify the inputs.");
			}
		}
		else {
			SessionWrapper
			.getInstance()
			.setAttribute(session, sessionErrorAttr,
					"Provided username or password is not valid for a Smart Reporting Administrator. Please verify the inputs.");
		}

	} catch (SmartReportingWSClientException e) {
		mLog.log(Level.SEVERE,
				"Error in testing Smart Reporting configuration: "
						+ e.getMessage(), e);
		SessionWrapper.getInstance().setAttribute(session, sessionErrorAttr,
				e.getMessage());
		retStatus = false;
	}

	return retStatus;
}

	protected void updateWebServiceSettings(HttpServletRequest request,
			HttpSession session) {
		String user = request.getParameter("ws_anonymous_user");
		String password = request.getParameter("ws_anonymous_pwd");
		// As in editTenant: a password that differs from the stored value is new and encrypted,
		// an unchanged one is already encrypted and kept, a blank one clears it.
		if (password == null || password.trim().length() == 0) {
			password = "";
		} else if (!password.equals(cfg.getProperty("arsystem.ws_anonymous_pwd"))) {
			password = PwdUtility.encryptPswdUsingBlowfish(password);
		}
		try {
			// A missing user parameter keeps the stored user, while the password is always
			// written.
			if (user != null) {
				cfg.setProperty("arsystem.ws_anonymous_user", user);
			}
			cfg.setProperty("arsystem.ws_anonymous_pwd", password);
			SessionWrapper.getInstance().setAttribute(session, "status",
					"Successfully modified Web Service Settings.");
		} catch (IOException ioe) {
			mLog.log(Level.SEVERE, "Exception in modifying web service settings: "
					+ ioe.getMessage(), ioe);
			SessionWrapper.getInstance().setAttribute(session, "status",
					"Failed to modify Web Service Settings.");
		}
		mFileName = "config_webservice.jsp";
	} // end of updateWebServiceSettings

	protected void updateWirelessSettings(HttpServletRequest request,
			HttpSession session, Hashtable serversHashList, Hashtable shortServers) {

		final String PREFS_FORM = "prefs_form";
		final String PREFS_SERVER = "prefs_server";
		final String PREFS_USER = "prefs_user";
		final String PREFS_PASSWD = "prefs_passwd";
		final String DEFAULT_USER = "default_user";
		final String QUERY_CHUNK = "query_chunk";
		final String FIELD_CHUNK = "field_chunk";
		final String DEVICE_ID = "device_id";
		final String SCREEN_SIZE = "screen_size";

		String prefsForm = request.getParameter(PREFS_FORM);
		String prefsServer = request.getParameter(PREFS_SERVER);
		String prefsUser = request.getParameter(PREFS_USER);
		String prefsPasswd = request.getParameter(PREFS_PASSWD);
		String defaultUser = request.getParameter(DEFAULT_USER);
		String queryChunk = request.getParameter(QUERY_CHUNK);
		String fieldChunk = request.getParameter(FIELD_CHUNK);
		String deviceID = request.getParameter(DEVICE_ID);
		String screenSize = request.getParameter(SCREEN_SIZE);

		String key_prefix = "arsystem.wireless.";
		String key = "";
		try {

			// Each posted field is stored trimmed under "arsystem.wireless." plus its parameter
			// name; missing fields keep their stored values. An I/O error stops at that field,
			// leaving the earlier ones saved.
			if (prefsForm != null) {
				key = key_prefix + PREFS_FORM;
				prefsForm = prefsForm.trim();
				cfg.setProperty(key, prefsForm);
			}
			if (prefsServer != null) {
				key = key_prefix + PREFS_SERVER;
				prefsServer = prefsServer.trim();
				cfg.setProperty(key, prefsServer);
			}
			if (prefsUser != null) {
				key = key_prefix + PREFS_USER;
				prefsUser = prefsUser.trim();
				cfg.setProperty(key, prefsUser);
			}
			if (prefsPasswd != null) {
				key = key_prefix + PREFS_PASSWD;
				prefsPasswd = prefsPasswd.trim();
				cfg.setProperty(key, prefsPasswd);
			}
			if (defaultUser != null) {
				key = key_prefix + DEFAULT_USER;
				defaultUser = defaultUser.trim();
				cfg.setProperty(key, defaultUser);
			}
			if (queryChunk != null) {
				key = key_prefix + QUERY_CHUNK;
				queryChunk = queryChunk.trim();
				cfg.setProperty(key, queryChunk);
			}
			if (fieldChunk != null) {
				key = key_prefix + FIELD_CHUNK;
				fieldChunk = fieldChunk.trim();
				cfg.setProperty(key, fieldChunk);
			}
			if (deviceID != null) {
				key = key_prefix + DEVICE_ID;
				deviceID = deviceID.trim();
				cfg.setProperty(key, deviceID);
			}
			if (screenSize != null) {
				key = key_prefix + SCREEN_SIZE;
				screenSize = screenSize.trim();
				cfg.setProperty(key, screenSize);
			}

		} catch (IOException e) {
			SessionWrapper.getInstance().setAttribute(session, "status",
					"Failed to modify Wireless Settings.");
		}
		mFileName = "config_wireless.jsp";
	} // end of updateWirelessSettings

	private void loadARServers(Hashtable ht) {
		// The key is the lowercased name and the value is the configured spelling; of two names
		// differing only in case, the later one is kept.
		Iterator it = cfg.getServers().iterator();
		String serverName;
		String key;
		while (it.hasNext()) {
			serverName = (String) it.next();
			key = serverName.toLowerCase();
			ht.put(key, serverName);
		}
	}

	private void loadShortARServers(Hashtable ht) {
		Iterator it = cfg.getShortServers().iterator();
		String serverName;
		String key;
		while (it.hasNext()) {
			serverName = (String) it.next();
			key = serverName.toLowerCase();
			ht.put(key, serverName);
		}
	}

	/**
	 * This is to test the password
	 * 
	 * @param svrName
	 *            AR server name
	 * @param pwd
	 *            encrypted password
	 * @param port
	 *            AR server port
	 * @return the error message, or an empty string on success
	 */
	protected String validatePassword(String svrName, String pwd, String port)

	{
		// Logs in as "MidTier Service". The mask means the stored admin password is used,
		// decrypted. Any other value is decrypted by GCPUtil, so callers must pass it encrypted.
		// An ARException returns its message.
		String adminPwd = cfg.getServerAdminPassword(svrName);
		ARServerUser adminContext = new ARServerUser();

		try {
			adminContext.setUser("MidTier Service");
			adminContext.setServer(svrName);
			if (pwd.equals("*********")) {
				adminPwd = new ARUtilEgcp().GCPUtil(adminPwd);
				adminContext.setPassword(adminPwd);
			} else {
				pwd = new ARUtilEgcp().GCPUtil(pwd);
				adminContext.setPassword(pwd);
			}
			adminContext.setLocale(null);
			if (port != null && port.length() > 0) {
				adminContext.setPort(new Integer(port));
			}

			adminContext.login();

		} catch (ARException ae) {
			return ae.getMessage();
		}
		// Logout runs only after a successful login, and the empty string then signals success.
		adminContext.logout();
		return "";
	} // end of validatePassword

	private boolean isTenantMappedServer(String serverName) {

		// Returns true when any tenant lists the name among its short servers or uses it as its
		// config server; the comparison is exact.
		boolean inUse = false;
		List tenantList = cfg.getTenants();
		Iterator tenantIterator = tenantList.iterator();
		List tenantServersList = null;
		TenantConfiguration tenantConfig = null;

		while (tenantIterator.hasNext()) {
			Object tenant = tenantIterator.next();
			tenantConfig = cfg.getTenantConfiguration(tenant.toString());
			tenantServersList = tenantConfig.getShortServers();

			String tenantConfigServer = cfg.getProperty("arsystem.tenants."
					+ tenant + ".config_server");

			if (tenantServersList.contains(serverName)
					|| (tenantConfigServer != null && tenantConfigServer
							.equals(serverName))) {
				inUse = true;
				break;
			}
		}
		return inUse;
	}

	/**
	 * This is to validate the User name and password
	 * 
	 * @param request
	 *            HttpServletRequest
	 * @return
	 */
	private boolean isValidUser(HttpServletRequest request) {
		// Rebuilds an AR user from the credentials, server and port stored in the session at
		// config login, checks it with verifyUser and logs out. Any exception, such as missing
		// credentials or a non-numeric port, yields false and a warning that names the user when
		// known. getSession() is called without false here, so it creates a session if none
		// exists.
		ARServerUser serverUser = null;
		UserCredentials creds = null;

		try {
			HttpSession session = request.getSession();
			creds = (UserCredentials) SessionWrapper.getInstance()
					.getAttribute(session, "usercredentials");

			String arServName = (String) SessionWrapper.getInstance()
					.getAttribute(session, "cfg_login_servname");
			String arPort = (String) SessionWrapper.getInstance()
					.getAttribute(session, "cfg_login_servportname");

			// Authenticate if the ARUser name and password is valid or not.

			serverUser = new ARServerUser();
			serverUser.setUser(creds.getUser());
			serverUser.setPassword(creds.getPassword());
			serverUser.setAuthentication(creds.getAuthentication());
			serverUser.setServer(arServName);
			serverUser.setPort(Integer.parseInt(arPort));

			serverUser.verifyUser();
			serverUser.logout();

			serverUser = null;
			return true;

		} catch (Exception e) {
			String message = "ConfigServlet: AR server user validation failed. ";
			if (creds != null && creds.getUser() != null) {
				message = message + "UserName: " + creds.getUser();
			}
			mLog.log(Level.WARNING, message, e);
			return false;
		}
	}

} // end of class ConfigServlet
