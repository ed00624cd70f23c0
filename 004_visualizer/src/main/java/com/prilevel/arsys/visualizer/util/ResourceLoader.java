/*
 * Serves classpath resources (scripts, stylesheets, images and other binaries) to HTTP responses.
 * Each loaded body is kept in a shared static cache keyed by resource path, together with its load
 * time and content type. Most requests go through updateAndSendResource: verifyIfResourceExists
 * answers a conditional GET with 304 from the cache; otherwise createNewResource reads and caches
 * the bytes and sendResponse writes them. Templates sent through
 * loadAndEvalTextResourceIntoResponse have their ${...} placeholders filled from the session
 * before the result is cached and sent. PluginSupport.js is served from a separate per-server
 * string cache, which initPluginSupportScript must fill before that script can be requested.
 */
package com.prilevel.arsys.visualizer.util;

import com.prilevel.arsys.log.Log;
import com.prilevel.arsys.plugincontainer.NoPermissionException;
import com.prilevel.arsys.plugincontainer.PluginContext;
import com.prilevel.arsys.visualizer.plugin.SessionInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringReader;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The one class responsible for loading all the js, css, gif and images for the
 * client.
 * 
 */
public class ResourceLoader {

	private static final String LOG_CLASSNAME = ResourceLoader.class.getName();

	/// PluginSupport.js - A generic script provided to set dependencies.
	///        It defines the ARController right now. 
	///        it also defined a main() entrypoint.
	public static final String PLUGIN_SUPPORT_SCRIPT =  "PluginSupport.js";
		
	/// BaseController.js - Provides the controller baseclass
	///        mostly all plugins should override this
	///        for providing functionality
	public static final String BASE_CONTROLLER_SCRIPT = "BaseController.js";
	
	private static final String VISUALIZER_RENDERER_PARAMETER = "visualizer.renderer";
	/**
	 * Default for the renderer setting; a configured value equal to this enables HTML rendering in
	 * templates.
	 */
	private static final int VISUALIZER_RENDERER_HTML = 0;
			
	//Binary resource types; when adding new images, just specify the extension & file type e.g. .tif
	private static final Map imageContentTypeMap = new HashMap();	
	static {
		// Keys include the leading dot, because loadImageIntoResponse looks them up with the
		// extension exactly as given, e.g. ".png".
		imageContentTypeMap.put(".gif", "image/gif");
		imageContentTypeMap.put(".jpg", "image/jpg");
		imageContentTypeMap.put(".png", "image/png");
		imageContentTypeMap.put(".svg", "image/svg+xml");
		
	}
	
	/**
	 * Shared cache of loaded bodies keyed by resource path; the lookup-and-304 step and every put
	 * lock on the map itself, so those steps are not interleaved.
	 */
	private static Map mResourceMap = Collections.synchronizedMap(new HashMap());
	
	/**
	 * Cached body: the raw bytes, the time in milliseconds they were loaded (sent as Last-Modified
	 * and compared against If-Modified-Since), and the content type to send.
	 */
	private static class Resource {
		private long mLastModified;
		private ByteArrayOutputStream mBAOS;
		private String mContentType;
		
		public Resource(long lastModified, ByteArrayOutputStream baos, String contentType) {
			mLastModified = lastModified;
			mBAOS = baos;
			mContentType = contentType;
		}
		
		public long getLastModified() {
			return mLastModified;
		}
		
		public void setLastModified(long val) {
			mLastModified = val;
		}
		
		public ByteArrayOutputStream getResource() {
			return mBAOS;
		}
		
		public void setResource(ByteArrayOutputStream baos) {
			mBAOS = baos;
		}
		
		public String getContentType() {
			return mContentType;
		}
		
		public void setContentType(String cType) {
			mContentType = cType;
		}
	}
	
	public static final String clientVersion = "7.5.00";	
	public static final String SETUP_SCRIPT = "Setup.js";
	public static final String INIT_SCRIPT_CALL = "initSetupScript();";
	/**
	 * Matches one placeholder such as ${SERVER}: a dollar sign, then braces around at least one
	 * non-brace character, captured as group 1.
	 */
	private static final Pattern REPPAT = Pattern.compile("(\\$\\{[^\\}]+\\})");

	/**
	 * Per-server event infrastructure script with its outer script tag removed, keyed by server
	 * name and read by the PluginSupport.js branch.
	 */
	private static Map MScriptMap = Collections.synchronizedMap(new HashMap());
	  
	/**
	 * Computes a server's script only when none is cached; a null server is ignored and an
	 * existing entry is kept, so later calls do not query the page service again.
	 */
	public static void initPluginSupportScript(PluginContext pc, String server) {
		if(server == null) {
			return;
		}
		
		String script = (String) MScriptMap.get(server);
		if(script == null) {
			script = stripWrapperScriptTag(pc.getPageService().getEventInfrastructureCode()); 
			MScriptMap.put(server, script);
		}
	}
	
	/**
	 * Serves a text resource: PluginSupport.js comes from the per-server script cache chosen by
	 * the request's server parameter, and anything else goes through the shared cache path.
	 */
	public static void loadTextResourceIntoResponse (String resource, String contentType, 
				HttpServletRequest request, HttpServletResponse response) throws IOException {

		response.setContentType(contentType);

		/// The PluginSupport.js is special it is generic code.
		/// we confine it's access right here.
		Reader reader = null;
		
		// Matched by suffix, so any path ending in the script name takes this branch.
		if(resource.endsWith(PLUGIN_SUPPORT_SCRIPT)) {
			// All should have parameter,
			// when it doesn't we cannot determine which
			// which JavaScript to load 
			String server = request.getParameter("server");
			
			if(server != null && server.length() > 0) {
				String script = (String) MScriptMap.get(server);
				if(script != null) {
		    		reader = new StringReader(script);
				}
			}

			// A missing or empty server parameter, or a server never passed to
			// initPluginSupportScript, ends in a 404.
			if(reader == null) {
	    	    System.err.println(Log.sdf.format(new Date()) + " "
	                    + "SEVERE Can't load resource: " + resource + " "
	                    + LOG_CLASSNAME);
	    	    response.sendError(HttpServletResponse.SC_NOT_FOUND);  
				return;	    	    
			}
			
			PrintWriter writer = null;

			int length = 1024;
			int count = 0;
			char[] buffer = new char[length];
			writer = response.getWriter();
			// Copies in 1024-character chunks until read returns -1; this path sets no
			// Last-Modified and never stores anything in the resource map.
			while ((count = reader.read(buffer)) > -1) {
				writer.write(buffer, 0, count);
			}
			
			reader.close();				
			return;
		}
		
		updateAndSendResource(resource, contentType, request, response);	
	}

		
	/**
	 * Reads the whole classpath resource as UTF-8 text and returns it without caching; the
	 * template path uses this before filling placeholders.
	 */
	public static String getResourceAsString(String resource) throws IOException {
		Reader reader = null;
		StringBuilder sb = new StringBuilder();
		
		// This matter,
		// cause different class loaders need to load
		// different resources.		
		ClassLoader loader = ResourceLoader.class.getClassLoader();		

		InputStream is = loader.getResourceAsStream(resource);
		reader = new InputStreamReader(is, "UTF-8");
		
		if (reader != null) {
			try {
				char[] buffer = new char[1024];
				int count = 0;
				while ((count = reader.read(buffer)) > -1) {
					sb.append(buffer, 0, count);
				}
			} finally {
				reader.close();
				is.close();
			}
		}
		
		return sb.toString();
	}
	
	//LoadAndEvalTextResourceIntoResponse replaces ${PLUGIN} with the name of the plugin, ${SERVER} with the name of the server,
	// ${RELEASENUMBER} with the client release number, ${USE_HTML_FLAG} with the rendering type and  ${USER_PREFERED_LOCALE} with the locale
	public static void loadAndEvalTextResourceIntoResponse (String resource, String contentType, 
			HttpServletRequest request, HttpServletResponse response, String serverName) throws IOException, NoPermissionException {
        response.setContentType(contentType);
        String resourceContent = getResourceAsString(resource);
        Matcher matcher = REPPAT.matcher(resourceContent);
        StringBuffer sb = new StringBuffer("");
        SessionInfo sessionInfo = SessionInfo.get();
        PluginContext pluginContext = sessionInfo.getContext();
        // The renderer setting defaults to 0 (HTML), so ${USE_HTML_FLAG} becomes "true" when the
        // setting is absent or 0, and "false" for any other value.
        int visualizerRendererConfig = com.prilevel.arsys.config.Configuration.getInstance().getIntProperty(VISUALIZER_RENDERER_PARAMETER,VISUALIZER_RENDERER_HTML);             
        boolean canUseHtmlRendering = (visualizerRendererConfig == VISUALIZER_RENDERER_HTML) ? true : false;

        // Each handled match is replaced in place via appendReplacement. A placeholder not handled
        // here, or ${SERVER} with a null server name, is not appended at that step, so it stays
        // verbatim in the text copied by the next appendReplacement or appendTail. Example:
        // "v=${RELEASENUMBER} ${X}" becomes "v=7.5.00 ${X}".
        while (matcher.find()) {
            String found = matcher.group(1);
            
            if (found != null) {
		if(found.equals("${PLUGIN}")) {
			matcher.appendReplacement(sb,pluginContext.getPluginName());
		}
                if (found.equals("${SERVER}") && serverName != null) {
                	matcher.appendReplacement(sb,serverName);
                }
                if (found.equals("${RELEASENUMBER}")) {
                    matcher.appendReplacement(sb,clientVersion);
                }
                if (found.equals("${USE_HTML_FLAG}")) {
                    matcher.appendReplacement(sb,String.valueOf(canUseHtmlRendering));
                }
                if(found.equals("${USER_PREFERED_LOCALE}")) {
                    matcher.appendReplacement(sb, pluginContext.getLocaleService().getLocale().toString());
                }
        } 
        }                 
        // Copies the text after the last replaced placeholder.
        matcher.appendTail(sb);                                
        long ts = System.currentTimeMillis();

        // The filled text is cached under the template's path with the current time, replacing any
        // earlier entry; it is rebuilt on every call, and If-Modified-Since is not consulted on
        // this path.
        Resource res = createNewResource(resource, contentType, sb.toString(), ts,response);

        if (res != null) {
            sendResponse(res, response);
        }

}	
	
	public static void loadImageIntoResponse (String image, String fileExtension, 
			HttpServletRequest request, HttpServletResponse response) throws IOException {
        // The assert only runs when assertions are enabled; otherwise an unknown extension yields
        // a null content type.
        assert imageContentTypeMap.containsKey(fileExtension);		
		String contentType = (String) imageContentTypeMap.get(fileExtension);
		updateAndSendResource(image, contentType, request, response);
	}
	
	// This method can be used for other binary resources other than images 
	public static void loadBinaryResourceIntoResponse (String resource, String contentType, 
			HttpServletRequest request, HttpServletResponse response) throws IOException {
		updateAndSendResource(resource, contentType, request, response);
	}
	
	/**
	 * Returns a non-null resource only after setting 304 Not Modified, which tells the caller to
	 * send nothing more; a null return means the body must be loaded and sent.
	 */
	private static Resource verifyIfResourceExists (String resource, HttpServletRequest request, 
			HttpServletResponse response) {
		Resource res = null;
		long ismodified;
		
		
		try {
			// getDateHeader gives -1 when the header is absent and throws for an unparsable value;
			// both cases are treated as an unconditional request.
			ismodified = request.getDateHeader("If-Modified-Since"); 
		} catch (IllegalArgumentException ex) {
			ismodified = -1;
		}
		
		// -1 is returned if date header if not present
		// but just the same if it's invalid value.
		// in which case we might just return for now.
		if(ismodified == -1) {
			return null;
		}			
		
		synchronized (mResourceMap) {
			res = (Resource) mResourceMap.get(resource);
			
			if (res != null) {
				// HTTP dates carry whole seconds, so the millisecond load time is truncated before
				// comparing: for a resource loaded at 5432 ms, a header of 5000 ms counts as not
				// modified.
				long ts = res.getLastModified() / 1000 * 1000;
				
				if (ismodified >= ts) {
					response.setStatus(HttpServletResponse.SC_NOT_MODIFIED);
					return res;
				} 
			} else {
				// Not cached yet: res is null here, so the caller will load the resource.
				return res;
			}
		}	
		
		return null;
	}
	
	/**
	 * Loads a classpath resource into memory and caches it; for a missing resource it sends 404
	 * and returns null, so the caller skips sendResponse.
	 */
	private static Resource createNewResource (String resource, String contentType, HttpServletResponse response) throws IOException {
		// The timestamp is taken before reading and becomes the Last-Modified value.
		long ts = System.currentTimeMillis();
		// This matter,
		// cause different class loaders need to load
		// different resources.		
		ClassLoader loader = ResourceLoader.class.getClassLoader();		

	    InputStream is = loader.getResourceAsStream(resource);

		if(is == null) {
    	    System.err.println(Log.sdf.format(new Date()) + " "
                    + "SEVERE Can't load resource: " + resource + " "
                    + LOG_CLASSNAME);			
    	    response.sendError(HttpServletResponse.SC_NOT_FOUND);  
			return null;
		}
		
		int length = 8124;
		int count = 0;
		byte[] buffer = new byte[length];		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		
		try {
			while ((count = is.read(buffer)) > -1) {
				baos.write(buffer, 0, count);
			}
		} finally {
			is.close();
		}
		
		Resource res;
		synchronized(mResourceMap) {
			res = new Resource(ts, baos, contentType);
			// Replaces any entry for the same path, so a reload also resets that path's timestamp.
			mResourceMap.put(resource, res);	
		}
		
		return res;		
	}
	
	/**
	 * Caches already-built text as UTF-8 bytes under the resource path, using the caller's
	 * timestamp.
	 */
	private static Resource createNewResource (String resource, String contentType, String content, long timestamp,HttpServletResponse response) throws IOException {
        
        byte[] buffer = content.getBytes("UTF-8");
     
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        baos.write(buffer, 0, buffer.length);
        Resource res;
        synchronized(mResourceMap) {
                res = new Resource(timestamp, baos, contentType);
                mResourceMap.put(resource, res);
        }
        return res;
	}
	
	/**
	 * Writes the cached bytes with their content type, a Last-Modified date and an explicit
	 * Content-Length taken from the byte count.
	 */
	private static void sendResponse (Resource res, HttpServletResponse response) throws IOException {
		response.setContentType(res.getContentType());
		
		ServletOutputStream out = response.getOutputStream();
		ByteArrayOutputStream baos = res.getResource();
		
		response.setDateHeader("Last-Modified", res.getLastModified());
		
		if (baos != null) {
			response.setHeader("Content-Length", "" + baos.size());
			out.write(baos.toByteArray(), 0, baos.size());
		} 
		
		out.flush();		
	}
	
	private static void updateAndSendResource (String resource, String contentType, HttpServletRequest request, 
			HttpServletResponse response) throws IOException {
		// The conditional check runs first, so a fresh cached entry is answered with 304 without
		// touching the class loader.
		Resource res = verifyIfResourceExists (resource, request, response);
		
		if (res != null) 
			return;
		
		res = createNewResource(resource, contentType, response);
		
		if (res != null) {
			sendResponse(res, response);
		}
	}
	
	// Removes the first opening <script> tag and the first closing </script> tag
	// so only the bare script text remains.
	private static String stripWrapperScriptTag(String script) {
		
		// The reluctant match stops at the first '>', so <script type="a">f()</script> leaves f().
		final String SCRIPT_START_PATTERN = "<script.*?>";
		final String SCRIPT_END_PATTERN = "</script>";

		 Pattern p = Pattern.compile(SCRIPT_START_PATTERN);
		 String unwrapped = p.matcher(script).replaceFirst("");
		 
		 p = Pattern.compile(SCRIPT_END_PATTERN);
		 unwrapped = p.matcher(unwrapped).replaceFirst("");
		 
		 return unwrapped;
	}

	/**
	 * Empties only the resource cache; per-server scripts in the script cache are kept, and the
	 * next request for each resource reloads it.
	 */
	public static void clean () {
		synchronized(mResourceMap) {
			mResourceMap.clear();
		}
	}
}
