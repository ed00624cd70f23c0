package com.prilevel.arsys.fbmidtier.servlet;

import com.zaldetra.arsys.api.ARServerUser;
import com.prilevel.arsys.config.Configuration;
import com.prilevel.arsys.fbmidtier.cache.ChartImageCache;
import com.prilevel.arsys.fbmidtier.html.HtmlFlashboardRenderer;
import com.prilevel.arsys.fbmidtier.render.FlashDataRenderer;
import com.prilevel.arsys.fbmidtier.render.Flashlet;
import com.prilevel.arsys.fbmidtier.render.IChartInfo;
import com.prilevel.arsys.fbmidtier.render.Renderer;
import com.prilevel.arsys.fbmidtier.util.CompressionHelper;
import com.prilevel.arsys.goat.FormContext;
import com.prilevel.arsys.goat.GoatException;
import com.prilevel.arsys.goat.StyleSheetEmitter;
import com.prilevel.arsys.log.Log;
import com.prilevel.arsys.plugincontainer.ARPluginContextEX;
import com.prilevel.arsys.plugincontainer.AuthenticationException;
import com.prilevel.arsys.plugincontainer.Definition;
import com.prilevel.arsys.plugincontainer.DefinitionFactory;
import com.prilevel.arsys.plugincontainer.DefinitionKey;
import com.prilevel.arsys.plugincontainer.NoPermissionException;
import com.prilevel.arsys.plugincontainer.Plugin;
import com.prilevel.arsys.plugincontainer.PluginConfig;
import com.prilevel.arsys.plugincontainer.PluginContext;
import com.prilevel.arsys.share.HTMLWriter;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/*!
 * \class FBImageUtil
 * \brief Plugin entry point for flashboard requests and events from front-end browsers.
 */
public class FBImageUtil implements Plugin
{
	/**
	 * Errors from "get-data" are wrapped in this envelope, so the client parses them the same way
	 * as variable data.
	 */
	private static final String variableStartMessage = "<variables><messages>";
	private static final String variableEndMessage = "</messages></variables>";

	private FlashletParameters.Factory mFlashletFactory = new FlashletParameters.Factory();
	private FlashboardVariable.Factory mVariableFactory = new FlashboardVariable.Factory();
	
	//Needed to satisfy plugin interface
	public DefinitionFactory getDefinitionFactory() 
	{
		return mDefFactory;
	}
	
	private DefinitionFactory mDefFactory = new DefinitionFactory() 
	{

		// The key type selects the factory. Any type other than FLASHBOARD or VARIABLE yields
		// null.
		public Definition createFromStream(PluginContext pc, DefinitionKey key,
				InputStream is) throws IOException {
			if("FLASHBOARD".equals(key.getType()))
				return mFlashletFactory.createFromStream(pc,key,is);
			if("VARIABLE".equals(key.getType()))
				return mVariableFactory.createFromStream(pc,key,is);
			return null;
		}

		public Definition createFromString(PluginContext pc, DefinitionKey key,
				String str) throws IOException {
			if("FLASHBOARD".equals(key.getType()))
				return mFlashletFactory.createFromString(pc,key,str);
			if("VARIABLE".equals(key.getType()))
				return mVariableFactory.createFromString(pc,key,str);
			return null;
		}
	};

	private static final boolean PERF_RECORDER = true;

	public void cleanup() {
	}

	public void init(PluginConfig config) {

	}
	// Private Fields

	private static Log mLog = Log.get(4);

	private static final String START_CSS_LINK_TAG = "\n<link rel=\"stylesheet\" href=\"";
	private static final String END_CSS_LINK_TAG = "\">\n";
	private static final String CLOSE_CSS_LINK_TAG = "</link>\n";
	private static final String DEFAULT_JS_PATH = "/resources/stylesheets/";
	private static final String SYSTEM_CSS = DEFAULT_JS_PATH + "Flashboards.css";
	private static final String HTML_CHARTS_CSS="/app/c3.min.css";
	private static final String APPLICATION_CSS = "Flashboards.css";
	private static final String FLASH_CONFIG_PARAMETER="flashboards.showgraphinflash";
	private static final int MIN_FLEX_WIDTH  = 260;	
	private static final int MIN_FLEX_HEIGHT = 200;
	
	// Constructor

	/*!
	 * \fn FBImageUtil()
	 * \brief Default constructor.
	 */
	public FBImageUtil()
	{
		//nothing
	}

	// Action Methods

	/*!
	 * \fn void processRequest( PluginContext pctxt )
	 * \param pctxt the plugin context of the request, must not be null
	 * \exception IOException
	 * \brief Writes the requested resource or the flashboard output to the browser
	 */
	public void processRequest( PluginContext pctxt )
		throws IOException
	{	
		Flashlet flashlet=null;
		ARPluginContextEX pc = (ARPluginContextEX)pctxt;
		long tt3=0,tt4=0;
		
		// Get needed parameters out of the Servlet's parameters		
		HttpServletResponse response = pc.getResponse();
		HttpServletRequest request = pc.getRequest();

		// .js and .swf requests are served as static resources before any URL parameters are read.
		// They need no flashboard parameters.
		if(ifFile(request))
		{
			String path = request.getPathInfo();
			path = stripPluginPrefix(path);

			if(path.endsWith(".swf"))
				ResourceLoader.loadBinaryResourceIntoResponse(path,"application/x-shockwave-flash",request,response);
			else {
				ResourceLoader.loadTextResourceIntoResponse(path,"text/javascript",request,response);
			}
			
			return;
		}

		URLParameters urlProps = URLParameters.getInstance(pc.getRequest(), pc.getServletContext());

		// next line reads config param and URLParam and returns a display mode
		int flashboardDisplayConfig = getFlashboardDisplayConfig(urlProps);
		try{

			String key = urlProps.getProperty("key");
			// A key means the output was rendered and cached earlier. Failures are logged and not
			// rethrown, so the caller sees no exception.
			if(key != null){
				try { 
					Renderer.writeFromCache(key, pc.getResponse());
					return;
				}catch(GoatException e) {
					mLog.log(Level.WARNING,"Exception ignored.",e);
					return;
				}catch(IOException e) {
					mLog.log(Level.WARNING,"Exception ignored.",e);
					return;
				}
			}
			else {
				// Add locale for SimpleDateFormat
				urlProps.setProperty("locale", pc.getLocaleService().getLocale().toString());
				// Add timezone for the end user
                		urlProps.setProperty("timezone", pc.getLocaleService().getTimeZone().getID());
				// Runs before the mode 2 override. An AuthenticationException thrown here is
				// handled with the configured display mode.
				setCSSFileLinks(pc, urlProps);
				// Checked before parsing, so an absent width or height reports error 3607.
				// Otherwise it would surface as a NumberFormatException from parseInt(null).
				checkRequiredParameters(urlProps);
	
				// Validate that width and height are numeric
				Integer.parseInt(urlProps.getProperty("width"));
				Integer.parseInt(urlProps.getProperty("height"));
	
				// Server Group schema always uses display mode 2
				if (checkIfSchemaIsServerGroup(urlProps)) {
					// Must come before FBRequestContext is built. The mode is passed into it and
					// also decides how the catch below reports permission errors.
					flashboardDisplayConfig = 2;
				}
					
				// First create a request context out of the plugin context
				FBRequestContext frc = new FBRequestContext(pc,urlProps,flashboardDisplayConfig);
				// Now read the flashlet
				flashlet = frc.getFlashlet();
				tt3=System.currentTimeMillis();
				// Finally, write the flue! 
				Renderer renderer = new Renderer(frc);
				renderer.writeFlashletToOutputStream(frc,pc.getRequest(),response,flashlet,flashlet.getParameters());
			}
		} catch (NoPermissionException | AuthenticationException permEx) {
			// Only mode 2 turns permission and login errors into an HTML page. Every other mode
			// rethrows them as IOException.
			if (flashboardDisplayConfig != 2) {
				// Throw back this exception as User
				// is not logged in OR has no permission to that 
				// particular schema
				throw new IOException(permEx.getLocalizedMessage());
			} else {
				// Set the error message in a JavaScript object so that the HTML page can take care of displaying the same to end user
				StringBuffer errorMsgBuilder = new StringBuffer();
				
				errorMsgBuilder.append("<flashboard>");
				// The message is HTML-escaped before it is placed in the JSON embedded in the
				// page.
				errorMsgBuilder.append(HtmlFlashboardRenderer.createMessage(HTMLWriter.escape(permEx.getLocalizedMessage()), "error"));
				errorMsgBuilder.append("</flashboard>");
				
				String errorMessageJsonText = HtmlFlashboardRenderer.convertXmlToJsonString(errorMsgBuilder.toString(), false);
				String indexhtml = ResourceLoader.getResourceAsString("app/error.html");
				// The placeholder must match the token in app/error.html exactly.
				indexhtml = indexhtml.replace("${FLASHBOARD_JSON_DATA}", errorMessageJsonText);
                String charSet=request.getCharacterEncoding();	
                // A missing encoding and the Java name "UTF8" both become the standard header name
                // "UTF-8".
                if(charSet == null || "UTF8".equals(charSet))
                      charSet = "UTF-8";
                String contentType = "text/html; charset="+charSet;
                // The error page must not be cached, so that a later request after login gets the
                // real flashboard.
                response.setHeader("Cache-Control", "no-cache, must-revalidate, no-store, proxy-revalidate");
                response.setHeader("Pragma", "no-cache");
                response.setHeader("Expires", "0");
                response.setDateHeader("Last-Modified", new Date().getTime());
				response.setContentType(contentType);
				CompressionHelper.compressContents(indexhtml, request, response, false);
			}
		} catch ( GoatException wte ) {
			wte.printStackTrace();
			mLog.log(Level.FINE, "Exception Caught", wte);
			throw new IOException(wte.getLocalizedMessage());
		}
		tt4=System.currentTimeMillis();
		// Only the rendering step is timed.
		mLog.log(Level.FINER,"tt4-tt3="+(tt4-tt3));
	}

	private boolean checkIfSchemaIsServerGroup(URLParameters urlProps)
	{
		// Exact, case-sensitive match on the schema name.
		if ("AR System Server Group Dashboard".equals(urlProps.getProperty("schema"))) {
			return true;
		}
		return false;
	}

	private void checkRequiredParameters(URLParameters urlProps)
			throws GoatException 
	{
		// An empty string means nothing is missing. Otherwise the list is carried in error 3607.
		String missingParams = urlProps.getMissingParameterKeys();
		if (missingParams.length() > 0) {
			throw new GoatException( 3607, missingParams) ;
		}
	}

	private void setCSSFileLinks(ARPluginContextEX pc, URLParameters urlProps) 
			throws GoatException,
			AuthenticationException 
	{
		HttpServletRequest httpRequest = pc.getRequest();
		
		// Links are absolute, built from the request's leading URL.
		String uriPrefix = Renderer.getLeadingURL(httpRequest).toString();
		String server = ((ARServerUser)pc.getServerUserObject()).getServer();
		
		StringBuilder sb = new StringBuilder(START_CSS_LINK_TAG);
		sb.append(uriPrefix);
		sb.append(SYSTEM_CSS);
		sb.append(END_CSS_LINK_TAG);
		sb.append(CLOSE_CSS_LINK_TAG);
				
		String appsAlias = urlProps.getProperty("appalias");
		if (appsAlias != null) 
		{
			// Set before the script tag and stylesheets below, which read FormContext.get() again.
			FormContext.get().setApplication(appsAlias);
			
			sb.append(START_CSS_LINK_TAG);
			sb.append(uriPrefix);
			sb.append("/apps/");
			// Server and alias become URL path segments. UTF-8 is always supported, so the raw
			// fallback does not occur in practice.
			try{ sb.append( URLEncoder.encode(server,"UTF-8") ); } catch ( UnsupportedEncodingException uuse ) { sb.append( server ); }
			sb.append('/');
			try{ sb.append( URLEncoder.encode(appsAlias,"UTF-8") ); } catch ( UnsupportedEncodingException uuse ) { sb.append( appsAlias ); }
			sb.append("/resources/stylesheets/");
			sb.append(APPLICATION_CSS);
			sb.append(END_CSS_LINK_TAG);
			sb.append(CLOSE_CSS_LINK_TAG);
		}
					
			HTMLWriter hw = new HTMLWriter();
			
			FormContext fctx = FormContext.get();
			hw.openTag("script")
				.attr("type", "text/javascript")
				.attr("src", fctx.getJSURL() + "9.1.10.002 202206080421" + "/" + "bootstrap.js")
				.endTag(false)
				.closeTag("script");
			
			new StyleSheetEmitter("Flashboards").emit(hw,server);
					
			sb.append(hw.toString());
		
		// Any cssfiledata sent with the request is replaced by the links built here.
		urlProps.remove("cssfiledata");
		urlProps.setProperty("cssfiledata", sb.toString());
	}
	
	private static class SessionTimeoutException extends Exception {}

	/*!
	 * \fn String handleEvent(PluginContext pc, String event, String data) 
	 * \param pc The PluginContext to use as a basis for this event
	 * \param event The name of the event
	 * \param data Data related to the event
	 * \exception IOException
	 * \brief Returns variable data or messages to the client
	 */
	public String handleEvent( PluginContext pc, String event, String data )
		throws IOException 
        {
                String value = null;

                // Process "get key data" event.
                // This event gets the chart  data for a given key.  Used in conjunction
                //   with Cache implementation.
                if( event.equalsIgnoreCase("get-key") &&
                    data != null &&
                    data.length() > 0)
                {
                        // remove, not get: each key can be read once. A repeated "get-key" returns
                        // null, as do non-String values.
                        IChartInfo chInfo = ChartImageCache.getInstance().remove(data);
                        if(chInfo != null)
                        {
                            Object objValue = chInfo.getValue();
                            if(objValue instanceof java.lang.String)
                            {
                                value = (String)objValue;
                            }
                        }

                } else if( event.equalsIgnoreCase("get-data") && data != null) {
		        String errorMessage = null;
                        try {
			
                		ARPluginContextEX pctxt = (ARPluginContextEX)pc;

                                // event data is a list of the chart props to parse into the URL parameters
			        URLParameters urlProps = URLParameters.getInstance(pc.getRequest(), pc.getServletContext());
				urlProps.setProperty("locale", pc.getLocaleService().getLocale().toString());
				urlProps.setProperty("timezone", pc.getLocaleService().getTimeZone().getID());
				urlProps.parse(data);

                                // Check for subsequent calls for data
				String ovride = urlProps.getProperty("override");
				// Override is true unless the value is exactly "0". An absent parameter also
				// counts as true.
				boolean bOverride = (ovride == null || !ovride.equals("0"));

                                // First create a request context out of the plugin context
                                // Server Group schema always uses display mode 2, as in processRequest
                                FBRequestContext frc = new FBRequestContext(pctxt,urlProps,
                                        checkIfSchemaIsServerGroup(urlProps) ? 2 : getFlashboardDisplayConfig(urlProps));

                                // Now read the flashlet
                                Flashlet flashlet = frc.getFlashlet();

			        // Finally, get the flue!
                                value = (new Renderer(frc)).getFlashletData(frc,pc.getRequest(),pc.getResponse(),flashlet,flashlet.getParameters(),bOverride);
                        } catch ( GoatException wte ) {
				wte.printStackTrace();
                                mLog.log(Level.FINE, "Exception Caught", wte);
                                errorMessage = wte.getLocalizedMessage();
			} catch (AuthenticationException | NoPermissionException ae) {
				errorMessage = ae.getLocalizedMessage();
			}
			//Compose error message
                        if ( errorMessage != null ) {				
				value = variableStartMessage + FlashDataRenderer.createMessage(errorMessage, "error") + variableEndMessage;
                        }
       
                // Process "get message" event.
                // This event converts an ARERROR integer into a message for the client
                //   Again, event, data is the number
                } else if( event.equalsIgnoreCase("get-message") &&
			data != null ) {
                        // Non-numeric data throws NumberFormatException out of this method. -1
                        // yields a null message.
                        int errorCode = Integer.parseInt(data);
                        if (errorCode != -1) {
			        GoatException wte = new GoatException(errorCode);
			        value = wte.getLocalizedMessage();
                        }
                }
                // Null for unknown events, for missing data, and for empty "get-key" data.
                return value;
        }
    private int getFlashboardDisplayConfig( URLParameters urlProps ) {
        // Defaults to 1 when the setting is absent.
        int flashDisplayConfig = Configuration.getInstance().getIntProperty(FLASH_CONFIG_PARAMETER,1);
        String debugDisplayParam = urlProps.getProperty("debugflashdisplay");
        // "X999", after trimming, forces mode 1 whatever the configuration says.
        if(debugDisplayParam != null && debugDisplayParam.length() > 0 && debugDisplayParam.trim().equals("X999")) {
            flashDisplayConfig = 1;
        }
        return flashDisplayConfig;
    }

	/**
	 * The decision rests only on the file extension at the end of the path.
	 */
	private static boolean ifFile(HttpServletRequest request) {
		String path = request.getPathInfo();
		
		if(path.endsWith(".js") || path.endsWith(".swf")) 
			return true;

		return false;
	}

	private static String stripPluginPrefix(String resourcePath) {

		// The first "resources/" wins and is checked before "app/". For example,
		// "/x/resources/js/a.js" becomes "resources/js/a.js".
		int start = resourcePath.indexOf("resources/");

		if(start>=0)
			return resourcePath.substring(start);

		// Dashboard application resources are located under app/
        start = resourcePath.indexOf("app/");

        if(start>=0)  
            return resourcePath.substring(start);
		
		return resourcePath;
	}
}
