/*
 * Serves an image stored in a visualizer module, looked up by the module, imageid and locale
 * request parameters, and supports conditional GET. The module's image factory returns an image
 * map for the locale, and the map returns the image bytes, MIME type and last-modified time. If
 * the If-Modified-Since header shows the client copy is still current, the response is 304 with no
 * body. Otherwise the bytes are written with Content-Type and Last-Modified headers. When any
 * lookup step returns null, nothing is written.
 */
package com.prilevel.arsys.visualizer.handler.impl;

import com.prilevel.arsys.plugincontainer.AuthenticationException;
import com.prilevel.arsys.plugincontainer.NoPermissionException;
import com.prilevel.arsys.plugincontainer.PluginContext;
import com.prilevel.arsys.visualizer.handler.RequestHandler;
import com.prilevel.arsys.visualizer.types.IImage;
import com.prilevel.arsys.visualizer.types.IImageFactory;
import com.prilevel.arsys.visualizer.types.IImageMap;
import com.prilevel.arsys.visualizer.types.IVisualizerModule;
import com.prilevel.arsys.visualizer.types.impl.VisualizerFactory;

import java.io.IOException;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Handle client request for image
 */
public class ImageRequestHandler implements RequestHandler {
    public void handleRequest(PluginContext pc, HttpServletRequest req,
            HttpServletResponse resp) throws IOException, NoPermissionException {
        String module = req.getParameter("module");
        // A missing module parameter is reported as an IOException before any lookup.
        if(module == null) {
            throw new IOException("Module Could not be found");
        }
        
        // Stays -1 when the header is absent or cannot be parsed as a date, and -1 switches the
        // freshness check off.
        long ismodified = -1;
        try {
            ismodified = req.getDateHeader("If-Modified-Since");
        } catch (IllegalArgumentException ex) {
            // ignore on purpose
        }
        
        String imageid = req.getParameter("imageid");
        String locale = req.getParameter("locale");
        // An absent locale becomes the empty string, so getImageMap never receives null from here.
        if(locale == null) {
            locale = "";
        }
        
        byte[] image = null;
        String mimeType = null;
        
        try {
            IVisualizerModule mod = VisualizerFactory.getModule(pc, module, true);
            
            if(mod != null) {                           
                IImageFactory imgFactory = mod.getImageFactory();
                
                if(imgFactory != null) {
                    IImageMap imageMap = imgFactory.getImageMap(locale, pc);

                    if(imageMap != null) {
                        IImage imageInfo = imageMap.getImage(imageid);
                        
                        if(imageInfo != null) {
                            if(ismodified != -1) {
                                // HTTP dates carry whole seconds, so the stored time is cut to
                                // whole seconds before comparing: 12345 ms becomes 12000, and a
                                // header of 12000 or later gets 304.
                                long ts = (imageInfo.getLastModified() / 1000) * 1000;
                                if(ismodified >= ts) {
                                    resp.setStatus(HttpServletResponse.SC_NOT_MODIFIED);
                                    return;
                                }
                            }
                            
                            image = imageInfo.getImage();
                            mimeType = imageInfo.getMimeType();
                            // Reused to carry the untruncated image time into the Last-Modified
                            // header.
                            ismodified = imageInfo.getLastModified();
                        }
                    }
                }
            }
            
            if (image != null) {
                resp.setContentType(mimeType);
                resp.setDateHeader("Last-Modified", ismodified);
                ServletOutputStream out = resp.getOutputStream();
            	out.write(image);            	
            }
        } catch (AuthenticationException aex) {
            // Authentication failures reach the caller as NoPermissionException.
            throw new NoPermissionException(aex.getLocalizedMessage());
        }
    }
    
}
