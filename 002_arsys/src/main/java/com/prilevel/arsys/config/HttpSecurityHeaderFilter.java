/*
 * Servlet filter that adds security response headers before passing the request down the chain.
 * init copies every filter init parameter into paramMap, and doFilter reads that map on each
 * request, together with the iframe allow list from the Configuration singleton. Most header
 * families follow one rule. An enable flag set to yes turns the header on, and so does a value
 * parameter with no enable flag. Having neither also turns it on, using a built-in default. An
 * enable flag with any other value turns the header off.
 */
package com.prilevel.arsys.config;

import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;

public class HttpSecurityHeaderFilter implements Filter{

	/**
	 * Filled once in init and only read afterwards, so doFilter relies on init having run.
	 */
	HashMap<String, String> paramMap = new HashMap<String, String>();

	@Override
	public void destroy() {

	}

	@Override
	public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain) throws IOException, ServletException {

	    //enable xssProtect Header
	    if ((paramMap.containsKey("xssProtectEnable") && paramMap.get("xssProtectEnable").equalsIgnoreCase("yes"))
	      || (paramMap.containsKey("xssProtect") && !paramMap.containsKey("xssProtectEnable")) // for upgrade case
	      || (!paramMap.containsKey("xssProtectEnable") && !paramMap.containsKey("xssProtect"))) { //for new install
	      // Accepts "0" or "1" alone, or "1;" then an optional space and mode= or report= with
	      // anything after. E.g. "1; mode=block" is sent as given, while "2" fails and the header
	      // falls back to "1;mode=block".
	      String regex = "^(([1];\\s?(mode|report)=.*)|([0|1]$))";
	      if (paramMap.containsKey("xssProtect") && paramMap.get("xssProtect").matches(regex)) {
	          ((HttpServletResponse)res).setHeader("X-XSS-Protection", paramMap.get("xssProtect"));
	      } else {
	        //default value for new installation
	        ((HttpServletResponse)res).setHeader("X-XSS-Protection", "1;mode=block");
	      }
	    }

	    //check iframeAllowUrls first
	    String iframeallowurls = Configuration.getInstance().getIframeAllowUrls();    
	    // A non-empty allow list from Configuration takes precedence, and the clickjack settings
	    // are only an else branch, so at most one frame-ancestors header is set.
	    if (iframeallowurls != null && !iframeallowurls.isEmpty()) {            
	       // A list that holds neither 'self' nor none gets 'self' prefixed; e.g. "host1 host2"
	       // becomes "frame-ancestors 'self' host1 host2".
	       if (!iframeallowurls.toLowerCase().contains("'self'") && !iframeallowurls.contains("none")) { //add default 'self' for security
	           iframeallowurls = "'self' " + iframeallowurls;
	       }
	       ((HttpServletResponse)res).setHeader("CONTENT-SECURITY-POLICY", " frame-ancestors " + iframeallowurls);      
	    }    
	    //enable clickjackMode Header
	    else if((paramMap.containsKey("clickJackEnable") && paramMap.get("clickJackEnable").equalsIgnoreCase("yes"))
	      || (paramMap.containsKey("clickJackMode") && !paramMap.containsKey("clickJackEnable")) // for upgrade case
	      || (!paramMap.containsKey("clickJackMode") && !paramMap.containsKey("clickJackEnable"))) { //for new install
	        // A present but empty clickJackMode falls through to the 'self'-only default.
	        if (paramMap.containsKey("clickJackMode") && !paramMap.get("clickJackMode").isEmpty()) {
	            String allowurls = paramMap.get("clickJackMode");
	            if (!allowurls.toLowerCase().contains("'self'") && !allowurls.contains("none")) { //add default 'self' for security
	                allowurls = "'self' " + allowurls;
	            }
	            ((HttpServletResponse)res).setHeader("CONTENT-SECURITY-POLICY", " frame-ancestors " + allowurls);      
	        }
	        else {
	            //default value for new installation
	            ((HttpServletResponse)res).setHeader("CONTENT-SECURITY-POLICY", " frame-ancestors 'self'");      
	        }
	    }

	    //enable hstsMaxAge for Strict transport header
	    if ((paramMap.containsKey("hstsEnable") && paramMap.get("hstsEnable").equalsIgnoreCase("yes"))
	      || (paramMap.containsKey("hstsMaxAge") && !paramMap.containsKey("hstsEnable")) // for upgrade case
	      || (!paramMap.containsKey("hstsMaxAge") && !paramMap.containsKey("hstsEnable"))) { //for new install
	      if (paramMap.containsKey("hstsMaxAge")) {
	          String regex = "[0-9]+";
	          String maxAge = paramMap.get("hstsMaxAge");
	          // Anything but plain digits becomes 0; e.g. "1y" or "-5" sends "max-age=0;
	          // includeSubDomains". Only a wholly absent hstsMaxAge gets the fixed default below.
	          if (maxAge == null || maxAge.isEmpty() || !maxAge.matches(regex)) {
	              maxAge = "0";
	          }
	          ((HttpServletResponse)res).setHeader("Strict-Transport-Security", "max-age=" + maxAge + "; includeSubDomains");      
	      } else {
	          //default value for new installation
	          ((HttpServletResponse)res).setHeader("Strict-Transport-Security", "max-age="+ 31536000 + "; includeSubDomains");      
	      }
	    }

	    //enable contentsniff Header : it should be default in all cases except when its disabled
	    if ((paramMap.containsKey("contentSniffEnable") && paramMap.get("contentSniffEnable").equalsIgnoreCase("yes"))
	      || (!paramMap.containsKey("contentSniffEnable"))) { //for new install and upgrade.
	      ((HttpServletResponse)res).setHeader("X-Content-Type-Options", "nosniff");
	    }     

	    // Headers are set before the chain runs, so they are in place before downstream code can
	    // commit the response.
	    chain.doFilter(req, res);

	}

	@Override
	public void init(FilterConfig param) throws ServletException {
		//get filter parameter and populate them in HashMap

		Enumeration<String> paramEnum = param.getInitParameterNames();
        	while (paramEnum.hasMoreElements()){
        		String paraName = paramEnum.nextElement();
	        	// Values are stored verbatim and untrimmed, so "yes " would not match the
	        	// equalsIgnoreCase("yes") checks.
	        	paramMap.put(paraName,param.getInitParameter(paraName));

        	}
	}
}
