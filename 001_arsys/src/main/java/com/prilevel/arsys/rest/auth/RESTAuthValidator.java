/*
 * Servlet filter that gates REST calls on a server-info flag and on an existing HTTP session. It
 * reads entry 643 from the home server through an admin login; if the value is missing or reads
 * false or f, the request gets 404. Otherwise login requests pass straight through, as do requests
 * with a JSESSIONID cookie and a session holding session data. The rest pass only if a non-default
 * authenticator can establish a session, else they get 401.
 */
package com.prilevel.arsys.rest.auth;

import com.zaldetra.arsys.api.ServerInfoMap;
import com.zaldetra.arsys.api.Value;
import com.prilevel.arsys.config.Configuration;
import com.prilevel.arsys.log.Log;
import com.prilevel.arsys.session.Login;
import com.prilevel.arsys.stubs.HomeServlet;
import com.prilevel.arsys.stubs.ServerLogin;

import java.io.IOException;
import java.util.Map;
import java.util.logging.Level;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * RESTAuthValidator validates authenticated user for REST services
 * 
 */
public class RESTAuthValidator implements Filter
{
	private static Log MLog = Log.get(10);
    /**
     * Matched with endsWith on the request URI, so any context path prefix is accepted.
     */
    private static final String LOGIN_URI = "/auth/login";

	public RESTAuthValidator()
	{

	}

	/**
	 * init does nothing
	 * 
	 * @param FilterConfig
	 */
	public void init(FilterConfig filterConfig) throws ServletException
	{
		
	}

	/**
	 * doFilter validates the authentication of the user. When REST is enabled on
	 * the home server, the request passes if the user has a session; otherwise a
	 * session is established through a configured custom authenticator, or the
	 * request is rejected as unauthorized. When REST is disabled, responds 404.
	 * 
	 * @param request
	 * @param response
	 * @param filterChain
	 */
	public void doFilter(ServletRequest request, ServletResponse response,
			FilterChain filterChain) throws IOException, ServletException {
        String pwaEnabled = null;

        try {
            // Any failure in this lookup is only logged; pwaEnabled then stays null and the
            // request falls into the 404 branch.
            ServerLogin context = ServerLogin.getAdmin(HomeServlet.getHomeServer());
            int[] reqList = {643};
            ServerInfoMap svrInfo = context.getServerInfo(reqList);
            if (svrInfo != null && svrInfo.size() > 0) {
                // Only one id is requested, so the value of the first map entry is taken as the
                // flag.
                pwaEnabled = ((Value) ((Map.Entry) svrInfo.entrySet().iterator().next()).getValue()).toString();
            }
        } catch (Exception ex) {
            MLog.log(Level.INFO, "Unable to get server info - 643, Error: " + ex, ex);
        }

        // The flag counts as enabled unless it trims to false or f, ignoring case. For example " F
        // " disables it, while "0" or "no" leave it enabled.
        if ((pwaEnabled != null) && !(pwaEnabled.trim().equalsIgnoreCase("false") || pwaEnabled.trim().equalsIgnoreCase("f"))){
            // The login URI must pass without a session, since it is where a session is obtained.
            if (((HttpServletRequest)request).getRequestURI().endsWith(LOGIN_URI)) {
                filterChain.doFilter(request, response);
                return;
            } else {
                Cookie cookies[] = ((HttpServletRequest)request).getCookies();
                String jsessionId = null;
                // Takes the first cookie named JSESSIONID; its value is only tested for presence.
                if(cookies!=null) {
                    for(int i=0; i < cookies.length; i++) {
                        String cookieName = cookies[i].getName();
                        if(cookieName != null && cookieName.equals("JSESSIONID")) {
                            jsessionId = cookies[i].getValue();
                            break;
                        }
                    }
                }
                // getSession(false) never creates a session, and all three checks must hold for
                // the request to pass.
                HttpSession session = ((HttpServletRequest)request).getSession(false);
                if ((session != null) && (session.getAttribute("com.prilevel.arsys.stubs.sessionData") != null) && jsessionId != null) {
                    filterChain.doFilter(request, response);
                    return;
                } else {
                    //need to check if custom authenticator is configured
                    String customAuthenticatorClassName =
                            Configuration.getInstance().getProperty(
                                    "arsystem.authenticator");
                    // A null property, or the default authenticator class name, skips this step
                    // and goes straight to 401.
                    if ((customAuthenticatorClassName != null) && !(customAuthenticatorClassName.trim().equals("com.prilevel.arsys.session.DefaultAuthenticator"))) {
                        try {
                            // If establishSession throws, the error is logged and the request
                            // falls through to 401.
                            Login.establishSession((HttpServletRequest)request, (HttpServletResponse)response);
                            filterChain.doFilter(request, response);
                            return;
                        } catch (Exception exception) {
                            MLog.log(Level.SEVERE, "Problem while establishing session, custom authenticator is configured. Error: " + exception, exception);
                        }
                    }

                    ((HttpServletResponse) response).setStatus(HttpServletResponse.SC_UNAUTHORIZED);
                    return;
                }
            }
        }else{
            ((HttpServletResponse) response).setStatus(HttpServletResponse.SC_NOT_FOUND);
            return;
        }
    }

	public void destroy()
	{

	}
}
