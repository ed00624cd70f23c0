package com.prilevel.arsys.fbmidtier.servlet;

import com.prilevel.arsys.config.Configuration;
import com.prilevel.arsys.log.Log;
import com.prilevel.arsys.plugincontainer.PluginContext;
import com.prilevel.arsys.share.TenantUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ResourceLoader
{
  private static final String LOG_CLASSNAME = ResourceLoader.class.getName();
  
  /** JavaScript and Css filenames */
  public static final String PLUGIN_SUPPORT_SCRIPT  = "PluginSupport.js";
  public static final String BASE_CONTROLLER_SCRIPT = "BaseController.js";
  public static final String SETUP_SCRIPT           = "Setup.js";
  public static final String INIT_SCRIPT_CALL       = "initSetupScript();";
  
  private static final Map<String, String> imageContentTypeMap;
  static {
	  // Keys include the leading dot, as in .png. Any other extension has no content type.
	  imageContentTypeMap = new HashMap<String, String>();
	  imageContentTypeMap.put(".gif", "image/gif" );
	  imageContentTypeMap.put(".jpg", "image/jpg" );
	  imageContentTypeMap.put(".png", "image/png" );
  }

  private static Map<String, Resource> mResourceMap;
  
  private static String pluginSupportScript;
  
  static
  {
      // Entries live until clean(). Lookups and inserts also lock this map object itself.
      mResourceMap = Collections.synchronizedMap( new HashMap<String, Resource>() );
  }
  
  /*
   * Initialize the pluginSupportScript var.
   */
  public static void initPluginSupportScript(PluginContext pc)
  {
      // This must run before PluginSupport.js is requested. The assert below checks it only when
      // assertions are enabled.
      pluginSupportScript = stripWrapperScriptTag( pc.getPageService().
              getEventInfrastructureCode() );
  }
  
  /**
   * This method writes the content of the specified text resource into the HTTP response.
   * @param resource resource
   * @param contentType MIME content type
   * @param request HttpServletRequest object
   * @param response HttpServletResponse object
   * @throws IOException
   */
  public static void loadTextResourceIntoResponse(String resource, String contentType, HttpServletRequest request, HttpServletResponse response) throws IOException
  {
      response.setContentType(contentType);

      // If this is the SupportScript to load, serve it from the stored plugin support script.
      Reader reader = null;
      // Any path ending in PluginSupport.js is served from memory, without the caching headers or
      // the 304 handling used for other resources.
      if( resource.endsWith(PLUGIN_SUPPORT_SCRIPT) )
      {
        assert (pluginSupportScript != null);
        reader = new StringReader(pluginSupportScript);
        if (reader == null)
        {
            // Report on the error.
            System.err.println(Log.sdf.format(new Date()) + " " +
                "SEVERE Can't load resource: " + resource + " " + LOG_CLASSNAME);
            response.sendError( HttpServletResponse.SC_NOT_FOUND );
            return;
        }
        
        // Send the new resource.
        PrintWriter writer = null;
        int length = 1024;
        int count = 0;
        char buffer[] = new char[length];
        
        writer = response.getWriter();
        
        // read returns -1 at the end. The script is copied in 1024-char chunks.
        while ((count = reader.read(buffer)) > -1) {
            writer.write(buffer, 0, count);
        }

        reader.close();
      }
      else // Otherwise use standard loading. 
      {
        updateAndSendResource( resource, contentType, request, response );
      }
  }
  
  /**
   * This method writes the content of the specified image into the HTTP response.
   * @param image resource
   * @param fileExtension image file extension, used to pick the content type
   * @param request HttpServletRequest object
   * @param response HttpServletResponse object
   * @throws IOException
   */
  public static void loadImageIntoResponse(String image, String fileExtension, HttpServletRequest request, HttpServletResponse response) throws IOException
  {
      // The assert runs only when assertions are enabled; otherwise an unknown extension leads to
      // a null content type.
      assert(imageContentTypeMap.containsKey(fileExtension));
      
      String contentType = imageContentTypeMap.get(fileExtension);
      
      updateAndSendResource(image, contentType, request, response);
  }
  
  /**
   * This method reads a resource into a string.
   * @param resource The resource to load.
   * @return String resource body
   * @throws IOException
   */
  public static String getResourceAsString(String resource) throws IOException
  {
      Reader reader = null;
      StringBuilder sb = new StringBuilder();
      
      // The resource is found through this class's class loader, relative to the class path root.
      ClassLoader loader = ResourceLoader.class.getClassLoader();
      InputStream is = loader.getResourceAsStream(resource);
      try
      {
        reader = new InputStreamReader(is);
  
        // Read the new resource.
        if (reader != null)
        {
          int length = 1024;
          int count = 0;
          char[] buffer = new char[length];
          while ((count = reader.read(buffer)) > -1)
          {
            sb.append(buffer, 0, count);
          }
          reader.close();  
        }
      }
      finally
      {
        is.close();
      }
      return sb.toString();
  }
  
  /**
   * This method writes the content of the specified binary resource into the HTTP response.
   * @param resource resource
   * @param contentType MIME content type
   * @param request HttpServletRequest object
   * @param response HttpServletResponse object
   * @throws IOException
   */
  public static void loadBinaryResourceIntoResponse(String resource, String contentType, HttpServletRequest request, HttpServletResponse response) throws IOException
  {
      updateAndSendResource(resource, contentType, request, response);
  }

  /**
   * This method returns the resource if the client's copy is still current (and sets 304 Not Modified),
   * else null if it needs to be sent to the client
   * @param resource resource
   * @param request HttpServletRequest object
   * @param response HttpServletResponse object
   * @param contentType MIME content type
   * @return Resource Object of the resource requested for or null
   * @throws IOException
   */
  private static Resource verifyIfResourceExists(String resource, HttpServletRequest request, HttpServletResponse response, String contentType) throws IOException
  {
      Resource res = null;
      long ismodified;
      
      try
      {
        // getDateHeader returns -1 when the header is absent and throws IllegalArgumentException
        // when the value is not a date. Both cases mean a full send.
        ismodified = request.getDateHeader("If-Modified-Since");
      }
      catch (IllegalArgumentException ex)
      {
        ismodified = -1;
      }
      
      if (ismodified == -1)
      {
        return null;
      }
      
      synchronized (mResourceMap)
      {                
          // See is the image requested for is present in our resource map, if not create a new one
          res = mResourceMap.get(resource);
          // On a cache miss the resource is loaded and cached while the lock is held, so its
          // timestamp can be compared.
          if ( res == null)
          {
              res = createNewResource(resource, contentType, response);
          }

          // HTTP dates have one-second resolution, so the millisecond timestamp is truncated
          // before comparing. For example, 12345 ms becomes 12000, which still matches a client
          // echoing that second.
          if (res != null)
          {
              // get last modified
             long ts = ((res.getLastModified() / 1000) * 1000);

             // Check if the if-modified-since value is greater than the timestamp of the resource. If yes, then return 304 Not modified
             if (ismodified >= ts)
             {
                 // Return not modified
                 response.setStatus(HttpServletResponse.SC_NOT_MODIFIED);
                 // A non-null return tells updateAndSendResource that the 304 status is already
                 // set and no body follows.
                 return res;
             }
             else
             {
                 return null;
             }
          }
          return res;
      }
  }

  /**
   * This method returns the requested resource from cache, or null if it is not cached.
   * @param resource The requested resource
   * @return Resource Object that represents the Resource Object specified in the argument
   */
  private static Resource getCachedResource(String resource)
  {
      synchronized (mResourceMap)
      {
        return mResourceMap.get(resource);
      }
  }

  /**
   * Loads the specified resource from the class path, caches it and returns it.
   * On error, it sends back an error response to the client and returns null
   * @param resource Resource Object
   * @param contentType MIME content type
   * @param response HttpServletResponse Object
   * @return Resource Object
   * @throws IOException
   */
  private static Resource createNewResource(String resource, String contentType, HttpServletResponse response) throws IOException
  {
      Resource res = null;
      long ts = System.currentTimeMillis();

      ClassLoader loader = ResourceLoader.class.getClassLoader();
      URL resourceURL = loader.getResource(resource);
      URLConnection connection = (resourceURL == null) ? null : resourceURL.openConnection();

      if (connection == null)
      {
          // Report on the error
          System.err.println(Log.sdf.format(new Date()) + " " +
              "SEVERE Can't load resource: " + resource + " " + LOG_CLASSNAME);
          response.sendError(HttpServletResponse.SC_NOT_FOUND);
          return null;
      }
      // Replaced by the connection's last-modified time, which is 0 when that time is unknown.
      ts = connection.getLastModified();
      InputStream is = connection.getInputStream();

      if (is != null)
      {
          // Read the new resource.
          int length = 8124;
          int count = 0;
          byte buffer[] = new byte[length];
          ByteArrayOutputStream boa = new ByteArrayOutputStream();
          try
          {
              // The whole resource is buffered in memory and stays cached until clean().
              while ((count = is.read(buffer)) > -1) {
                  boa.write(buffer, 0, count);
              }
          }
          finally
          {
              is.close();
          }

          synchronized (mResourceMap)
          {
            res = new Resource(ts, boa, contentType);

            mResourceMap.put(resource, res);            
          }

        return res;
      }
      else
      {
          // Report on the error
          System.err.println(Log.sdf.format(new Date()) + " " +
              "SEVERE Can't load resource: " + resource + " " + LOG_CLASSNAME);
          response.sendError(HttpServletResponse.SC_NOT_FOUND);
          return null;
      }
  }

  /**
   * This method writes the resource to the HttpServletResponse.
   * @param res Resource Object
   * @param response HttpServletResponse Object to which this resource needs to be sent
   * @throws IOException
   */
  private static void sendResponse(Resource res, HttpServletResponse response) throws IOException
  {
      response.setContentType(res.getContentType());
      ServletOutputStream out = response.getOutputStream();
      ByteArrayOutputStream boa = res.getResource();

      // The interval is in seconds. Zero or a negative value falls back to 24 * 60 * 60 = 86400,
      // which is one day.
      int resExpiry = Configuration.getInstance(TenantUtil.getTenantFromContext()).getResourceExpiryInterval();
      if (resExpiry <= 0)
      {
        resExpiry = 24 * 60 * 60; // default value
      }

      // Set HTTP headers
      response.addHeader("Cache-Control", "public,max-age=" + resExpiry);
      // The long multiplier keeps the seconds-to-milliseconds product from overflowing. Above
      // 2147483 seconds, about 24.8 days, an int product would wrap negative.
      response.setDateHeader("Expires", System.currentTimeMillis() + resExpiry * 1000L);
      response.setDateHeader("Last-Modified", res.getLastModified());

      // Write the resource
      if (boa != null)
      {
        // The length is the buffered byte count, written just below.
        response.setHeader("Content-Length", "" + boa.size());
        out.write(boa.toByteArray(), 0, boa.size());
      }

      out.flush();
  }

  /*
   * All the helper methods to send the resource to the client
   */
  private static void updateAndSendResource(String resource, String contentType, HttpServletRequest request, HttpServletResponse response) throws IOException
  {
      // A non-null result means a 304 has been set and nothing more is sent.
      Resource res = verifyIfResourceExists(resource, request, response,
              contentType); // Returns the resource if the client's copy is still current

      if (res != null) // No more processing required
      {
        return;
      }

      // The cache is checked only after the 304 test, which may already have loaded the entry.
      res = getCachedResource(resource); // See is the imageresource is already present in cache
      if (res == null) // Or else, create it
      {
            res = createNewResource(resource, contentType, response);
      }

      if (res != null)
      {
        sendResponse(res, response); // Send back the imageresource
      }

  }

  /*
   * Some stuff needed for PluginSupport.js to handle
   * the EInf code in this env.
   */
  
  /**
   * 
   * @param script The script that contains the script tags.
   * @return A the string, stripped from wrapping script tags.
   */
  private static String stripWrapperScriptTag(String script){
      // The lazy .*? stops at the first '>', so only the opening tag itself is matched. Because
      // '.' does not match line breaks, that tag must be on one line. Matching is case-sensitive.
      final String SCRIPT_START_PATTERN = "<script.*?>";
      final String SCRIPT_END_PATTERN = "</script>";
      
      Pattern p = Pattern.compile(SCRIPT_START_PATTERN);
      // Only the first opening tag and the first closing tag are removed. For example, <script
      // type="x">f()</script> becomes f().
      String unwrapped = p.matcher(script).replaceFirst("");

      p = Pattern.compile(SCRIPT_END_PATTERN);
      unwrapped = p.matcher(unwrapped).replaceFirst("");
      
      return unwrapped;
  }
  
  /**
   *   Method to clean the ResourceMap
   */
  public static void clean()
  {
    synchronized (mResourceMap)
    {
      // Later requests reload each resource from the class path with a fresh timestamp.
      mResourceMap.clear();
    }
  }
  
  /**
   * This class represents a cached resource that is kept by the resource loader
   * Each specific resource will be associated with a timestamp, its content bytes and a content type
   */
  private static class Resource
  {
    /**
     * Used both for the Last-Modified header and for the If-Modified-Since comparison.
     */
    private long mLastModified;
    /**
     * These content bytes are shared by every response that sends this entry.
     */
    private ByteArrayOutputStream mBAOS;
    private String mContentType;

    public Resource(long lastModified, ByteArrayOutputStream baos, String contentType)
    {
      mLastModified = lastModified;
      mBAOS = baos;
      mContentType = contentType;
    }

    public long getLastModified()
    {
      return mLastModified;
    }

    public void setLastModified(long val)
    {
      mLastModified = val;
    }

    public ByteArrayOutputStream getResource()
    {
      return mBAOS;
    }

    public void setResource(ByteArrayOutputStream baos)
    {
      mBAOS = baos;
    }

    public String getContentType()
    {
      return mContentType;
    }

    public void setContentType(String cType)
    {
      mContentType = cType;
    }

  }
}
