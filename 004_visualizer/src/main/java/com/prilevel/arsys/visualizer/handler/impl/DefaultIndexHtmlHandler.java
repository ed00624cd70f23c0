package com.prilevel.arsys.visualizer.handler.impl;

import com.zaldetra.arsys.api.ARServerUser;
import com.prilevel.arsys.plugincontainer.ARPluginContextEX;
import com.prilevel.arsys.plugincontainer.AuthenticationException;
import com.prilevel.arsys.plugincontainer.NoPermissionException;
import com.prilevel.arsys.plugincontainer.PluginContext;
import com.prilevel.arsys.visualizer.handler.RequestHandler;
import com.prilevel.arsys.visualizer.util.Configuration;
import com.prilevel.arsys.visualizer.util.ResourceLoader;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The default index page handler
 */
public class DefaultIndexHtmlHandler implements RequestHandler {
    /**
     * Serve the index.html page from the html resource directory
     * 
     * @param pc
     * @param request
     * @param response
     * @throws IOException
     */
    public void handleRequest(PluginContext pc, HttpServletRequest request,
            HttpServletResponse response) throws IOException,
            NoPermissionException {
        // HTML_DIR is expected to begin with '/'; for "/html/" the path becomes "/html/index.html"
        // and then "html/index.html".
        StringBuilder buf = new StringBuilder(Configuration.HTML_DIR);
        buf.append("index.html");

        String path = buf.toString();

        // strip off the leading '/' in the path, so we can get the resource
        // properly
        path = path.substring(1);

        // The server may be null; both resource calls below are given it as is.
        String server = getServer(pc);
        // Load the plugin support script
        ResourceLoader.initPluginSupportScript(pc, server);

        ResourceLoader.loadAndEvalTextResourceIntoResponse(path,
                "text/html; charset=utf-8", request, response, server);
    }
    
    /**
     * Returns the server name of the current user's connection, or null when the context raises
     * AuthenticationException.
     */
    private String getServer(PluginContext pc) {
        String server = null;
        try {
            ARServerUser context = (ARServerUser) ((ARPluginContextEX) pc).getServerUserObject();
            server = context.getServer();
        } catch (AuthenticationException aex) {
        }
        return server;
    }
}
