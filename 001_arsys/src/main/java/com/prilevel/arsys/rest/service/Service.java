package com.prilevel.arsys.rest.service;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.prilevel.arsys.config.Configuration;
import com.prilevel.arsys.goat.Form;
import com.prilevel.arsys.goat.FormContext;
import com.prilevel.arsys.goat.GoatException;
import com.prilevel.arsys.log.Log;
import com.prilevel.arsys.rest.domain.ViewMode;
import com.prilevel.arsys.share.TenantUtil;
import com.prilevel.arsys.stubs.ServerThreadLocal;
import com.prilevel.arsys.stubs.SessionData;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Base class for REST services. init binds the request's session and server to the current thread,
 * and destroy clears the REST mark again.
 */
public class Service {

    protected static Log MLog = Log.get(2);
    protected static ObjectMapper JSONConverter = new ObjectMapper();

    /**
     * Precondition: LoginService has already established the session. Error 9201 is thrown both
     * when there is no session and when it holds no SessionData.
     */
    public void init(HttpServletRequest request, String serverName) throws GoatException {
        /**
         * Session is established by LoginService. Get the SessionData from
         * the session and initialize the thread context with it.
         */
        HttpSession session = request.getSession(false);
        SessionData sessionData = getSessionDataFromSession(session);
        if (sessionData == null) {
            //Session not found in the "session", throw an error
            throw new GoatException(9201);
        }
        initializeSessionData(sessionData);
        //set the server in server thread local. This will be used in many places in AR code base
        new ServerThreadLocal();
        ServerThreadLocal.get().setServerInContext(serverName);
        new FormContext(null, "../../../../", request.getContextPath() + "/", request.getRealPath("/"));
        // The mapper is static and shared by all services, so this affects every later
        // serialization. Null fields are left out of the JSON.
        JSONConverter.setSerializationInclusion(JsonInclude.Include.NON_NULL);
    }

    /**
     * Unmarks the current thread as serving a REST call.
     */
    public void resetIsRest() {
        //set the static variable in session data to false
        SessionData.setRestCall(false);
    }

    /**
     * Return the sessionData from session
     */
    protected SessionData getSessionDataFromSession(HttpSession session) throws GoatException {
        SessionData sessionData = null;
        // A missing session gives the same error 9201 as missing SessionData, so callers cannot
        // tell the two apart.
        if (session == null) {
            //Session not found in the servlet context, throw an error
            throw new GoatException(9201);
        }
        if (session != null) {
            sessionData = (SessionData) session.getAttribute("com.prilevel.arsys.stubs.sessionData");
        }
        return sessionData;
    }

    protected void initializeSessionData(SessionData sessionData) {
        SessionData.setRestCall(true);
        SessionData.set(sessionData); //set the ThreadLocal with the sessionData, needed for future handlers            
    }

    /**
     * If inference finds no view, the passed viewName is returned unchanged. An exception is
     * thrown only when no view can be found and viewName is null or empty.
     */
    public String getViewName(String serverName, String formName, String viewName, ViewMode mode) throws Exception {
        //resolve the view name for the form
        Form form;
        try {
            form = Form.get(serverName, formName);
        } catch (GoatException e1) {
            throw new Exception("Couldn't find form: " + formName + ", error:" + e1.getMessage());
        }
        if (mode == null) {
            mode = ViewMode.view;
        }
        Form.ViewInfo viewInfo = form.getViewInfoByInference(viewName, false, false);
        if (viewInfo != null) {
            viewName = viewInfo.getLabel();
        }
        if (viewName == null || viewName.isEmpty()) {
            throw new Exception("Couldn't find appropriate view for form: " + formName);
        }
        return viewName;
    }

    protected Form getForm(String serverName, String formName) throws Exception {
        //Get the form. Return an error, if not found
        Form form;
        try {
            form = Form.get(serverName, formName);
        } catch (GoatException e1) {
            throw new Exception("Couldn't find form: " + formName + ", error:" + e1.getMessage());
        }
        return form;
    }

    public void destroy() {
        resetIsRest();
    }

    protected String getServer() {
        return ServerThreadLocal.get().getServerInContext();
    }

    /**
     * remoteServer must not be null. It is trimmed, lowercased and mapped to its long name before
     * the lookup, e.g. " MyServer " becomes "myserver" and then its configured long name. The
     * server list comes from the tenant's configuration. The long name comes from the default
     * configuration.
     */
    protected void checkifServerAccessible(String remoteServer) throws GoatException {
        List<String> servers = Configuration.getInstance(TenantUtil.getTenantFromContext()).getServers();
        remoteServer = remoteServer.trim().toLowerCase();
        remoteServer = Configuration.getInstance().getLongName(remoteServer);
        if (servers == null || !servers.contains(remoteServer)) {
            throw new GoatException(9280, remoteServer);
        }
    }

    public boolean isPWAEnabled(String serverName)
            throws GoatException {
        // The access check runs first, so a server that is not configured throws 9280 before any
        // settings are fetched from it.
        checkifServerAccessible(serverName);

        return SharedServerCSSParamService.getInstance().isPWAEnable(serverName);
    }

}
