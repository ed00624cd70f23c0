package com.prilevel.arsys.config;

import com.prilevel.arsys.log.Log;
import com.prilevel.arsys.support.Validator;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet filter that answers 403 when a request has no Referer and its host is listed in the
 * protect-param init parameter, or when any request parameter matches an XSS pattern.
 */
public class XSSProtectFilterFromList implements Filter
{
   
  
  protected static Configuration cfg = Configuration.getInstance();
 // stores the hosts that need to be protected from index 0 onwards
  List<String> blockedHost                            = null;

  
  protected static Log  arLog =null;
  
    // The init method will check if there are any filtering hosts configured and run the filter against them during doFilter

    @Override
    public void destroy()
    {
      //Do Nothing
      }

  /**
 	 * <p>Description: Filter module to block requests when the referrer is null or when value is an XSS script
   */
    
    @Override
    public void doFilter( ServletRequest req, ServletResponse res, FilterChain chain ) throws IOException, ServletException
    {
      ( ( HttpServletRequest )req ).setCharacterEncoding( "UTF-8" );
      
      String queryString = ( ( HttpServletRequest ) req ).getQueryString();
 
      String url         = ( ( HttpServletRequest )req ).getRequestURL().toString();
      String requestUrl  = url;
      boolean isBadRequestUrl =false;
      arLog=Log.get(3);
      if ( queryString != null )
      {
        url =url+queryString;
      }  
      // Read the properties from Configuration
      
      List<String> excludeXSSFilterList = cfg.getXSSExcluePropertyList();
      
      Map<String,String[]> params=((HttpServletRequest)req).getParameterMap();
      String refURL = ( ( HttpServletRequest )req ).getHeader( "Referer" ); // Get the referer from the http header.
      
      arLog.fine("refURL url : "+Validator.sanitizeCRandLF(refURL));
      
      String refHost=null;
      if(url!= null)
      {
        //Always decode the URL so that the Validator can match XSS patterns.
        url = URLDecoder.decode(url, "UTF-8");
        String decodedRequestUrl = URLDecoder.decode(requestUrl, "UTF-8");
        boolean isFilterRequired= true; //True if filtering required : By default its true.
        //call isExceptionForAppliedFilter() to check is this url is match to one of the keys of exempt list 
        arLog.fine("call isExceptionForAppliedFilter with parameter queryString "+ Validator.sanitizeCRandLF(queryString)+ 
            ",url :"+ Validator.sanitizeCRandLF(decodedRequestUrl)+",excludeXSSFilterList :"+excludeXSSFilterList);
        // A match in the exclusion list turns filtering off, so the request passes through without
        // the host or parameter checks.
        isFilterRequired=isExceptionForAppliedFilter(queryString, decodedRequestUrl, excludeXSSFilterList, isFilterRequired);
        arLog.fine("return  isExceptionForAppliedFilter with responce isFilterRequired : "+isFilterRequired);
        if(isFilterRequired)
        {
          boolean xssValidator=Validator.URLParamHasXSSTag(params);
          int istart = url.indexOf("//");
          refHost = url.substring(istart+2,url.indexOf('/',istart+2));
          refHost = refHost.substring(0,refHost.indexOf(':') == -1 ? refHost.length() : refHost.indexOf(':')); //Get the host correctly without the port
          arLog.fine("Possible XSS  request detected by filter for value. refHost: "+refHost +" ,blockedHost " +blockedHost+", xssValidator :" +xssValidator);
          // A missing Referer blocks only listed hosts; an XSS match in the parameters blocks any
          // host.
          if ((refURL==null  && blockedHost !=null && blockedHost.contains(refHost)) || xssValidator) 
          {
            arLog.fine("Possible XSS Protect filter request detected by Remedy Midtier. Refusing request: " + url.toString() + " xssValidator: "+ xssValidator);
            ( ( HttpServletResponse )res ).sendError( HttpServletResponse.SC_FORBIDDEN	);
            isBadRequestUrl=true;
          }
        }
      }
      // After sendError the response is already answered, so the chain runs only for requests that
      // were not refused.
      if(!isBadRequestUrl)
        chain.doFilter( req, res );
    }

    /**
     * Returns false when the URL matches a trimmed exclusion entry, otherwise the passed-in value;
     * null entries are skipped.
     */
    private boolean isExceptionForAppliedFilter(String queryString, String url, List<String> excludeXSSFilterList, boolean isFilterRequired)
    {
      for (String excludedStr : excludeXSSFilterList)
      {
         if(excludedStr== null)
            continue;
          excludedStr=excludedStr.trim();          
          //check is this url is match to one of the keys of exempt list 
         if (url.trim().lastIndexOf(excludedStr) > -1 ) {                   
               // Present but blank query string: only entries with a slash after their first
               // character count, matched anywhere after dropping that first character.
               if(queryString!=null && queryString.trim().equals("")) //queryString is itself blank
               {  
                 if(excludedStr.indexOf("/") >0)
                 { 
                   //Drop the first character and match the rest against the url
                   excludedStr=excludedStr.substring(1,excludedStr.length());
                   if(url.indexOf(excludedStr) > -1 ) //Now check once more.
                   {
                     isFilterRequired=false;
                     break;                                         
                   }
                 }                  
               }               
               else
               {
                 // Otherwise the entry must end the URL: "/forms" exempts ".../arsys/forms" but
                 // not ".../forms/x".
                 String lastStringOfUrl = url.trim().substring(url.trim().lastIndexOf(excludedStr),url.trim().length());
                 if(excludedStr.equals(lastStringOfUrl))
                 {
                   //End is matching. Dont filter this.
                   isFilterRequired=false;
                   break;
                 }                       
               }
         }                                          
        }
      return isFilterRequired;
    }

    @Override
    public void init( FilterConfig param ) throws ServletException
    {
      String protactedParam = param.getInitParameter( "protect-param" );
      if(protactedParam!=null && protactedParam.length()>0)
      {
        // Entries are split on commas as given, and contains() compares them exactly with the
        // request host.
        blockedHost = Arrays.asList(protactedParam.split(","));
      }
    }

   
}
