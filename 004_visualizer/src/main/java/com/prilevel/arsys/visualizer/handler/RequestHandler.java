package com.prilevel.arsys.visualizer.handler;

import com.prilevel.arsys.plugincontainer.NoPermissionException;
import com.prilevel.arsys.plugincontainer.PluginContext;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Request handler interface
 */
public interface RequestHandler {
    /**
     * Handle the incoming request
     * 
     * @param pc
     * @param request
     * @param response
     * @throws IOException
     * @throws NoPermissionException
     */
    public void handleRequest(PluginContext pc, HttpServletRequest request,
            HttpServletResponse response) throws IOException,
            NoPermissionException;
}
