package com.prilevel.arsys.rest.service;

import com.prilevel.arsys.goat.GoatException;
import com.prilevel.arsys.goat.GoatServerMessage;
import com.prilevel.arsys.rest.domain.AuthenticationRequest;
import com.prilevel.arsys.rest.domain.AuthenticationResult;
import com.prilevel.arsys.session.Login;
import com.prilevel.arsys.session.LoginServlet;
import com.prilevel.arsys.session.UserCredentials;
import com.prilevel.arsys.stubs.HomeServlet;
import com.prilevel.arsys.stubs.SessionData;

import java.io.IOException;
import java.util.Arrays;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Entry point for REST login and logout. Each public method marks the thread as serving a REST
 * call on entry and clears the mark in a finally block, so the mark is removed even when an
 * exception escapes.
 */
public class LoginService extends Service {

    private static LoginService service = new LoginService();

    /**
     * Always returns the one instance created when the class loads.
     */
    public static synchronized LoginService get() {
        return service;
    }

    /**
     * Any exception from the login or session setup propagates to the caller, so the status is set
     * to true only when every step returned normally.
     */
    public AuthenticationResult authenticateAndInitSession(HttpServletRequest request, HttpServletResponse response, AuthenticationRequest authRequest) throws GoatException, ServletException, IOException {
        //Mark this as REST call
        SessionData.setRestCall(true);
        AuthenticationResult authResult = null;

        try {
            authResult = new AuthenticationResult();
            authResult.setUser(authRequest.getUserName());
            //doPost of com.prilevel.arsys.session.LoginServlet does most of validations and initializations of all the sessionData and Session objects.
            GoatServerMessage[] serverMsgs = LoginServlet.doThePost(request, response, new UserCredentials(authRequest.getUserName(), authRequest.getPassword(), authRequest.getAuthString()));
            //doPost of com.prilevel.arsys.session.LoginServlet, while establishing session does not establish the goat context or initialize the form context
            Login.establishSession(request, response);

            String messagesString = null;
            if (serverMsgs != null && serverMsgs.length > 0) {
                // Each message's toString is joined in brackets, e.g. two messages give "[m1,
                // m2]".
                messagesString = Arrays.toString(serverMsgs);
                if (messagesString != null && !messagesString.isEmpty()) {
                    authResult.getInfo().setMessage(messagesString);
                }
                //Set the message level to the level of the last message.
                authResult.getInfo().setType(serverMsgs[serverMsgs.length - 1].getMessageType());
            }

            // Get the home server set in HomeServlet
            authResult.setHomeServer(HomeServlet.getHomeServer());

            //If we reach here authentication request was successful
            authResult.setStatus(true);
            // The default text is used only when the server messages produced no non-blank text.
            if (authResult.getInfo().getMessage() == null || authResult.getInfo().getMessage().trim().isEmpty()) {
                authResult.getInfo().setMessage("Authentication Successful");
            }
        } finally {
            //UnMark this as REST call
            service.resetIsRest();
        }      

        return authResult;
    }

    /**
     * Returns true only when a session existed and held SessionData. With no session, nothing is
     * invalidated and false is returned without an error.
     */
    public boolean invalidateSession(HttpServletRequest request) throws GoatException {
        //Mark this as REST call
        SessionData.setRestCall(true);
        boolean result = false;
        try {
            HttpSession session = request.getSession(false);
            if (session != null) {
                SessionData sessionData = (SessionData) session.getAttribute("com.prilevel.arsys.stubs.sessionData");
                SessionData.set(sessionData);    //set the ThreadLocal with the sessionData, needed for future handlers
                if (sessionData != null) {
                    MLog.severe("LogoutResource: Session invalidated for: " + sessionData.getUserName() + ", session id: " + session.getId());
                    sessionData.dispose(true);
                    result = true;
                }
                // The session is invalidated even when it held no SessionData. The result reports
                // only whether SessionData was disposed.
                session.invalidate();
            }
        } finally {
            //UnMark this as REST call
            service.resetIsRest();
        }
        return result;
    }
}
