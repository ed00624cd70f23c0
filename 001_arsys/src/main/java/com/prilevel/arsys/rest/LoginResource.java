/*
 * Handles session-based login, logout and keepalive over REST. login delegates to LoginService to
 * authenticate and set up the HTTP session, returning its AuthenticationResult as JSON with 200,
 * or 401 with a failure result. logout invalidates the session and always clears the request's
 * cookies afterwards. It answers 200 only when invalidation reports success, and 401 otherwise.
 * keepalive just returns 200.
 */
package com.prilevel.arsys.rest;

import com.zaldetra.arsys.api.ARException;
import com.prilevel.arsys.log.Log;
import com.prilevel.arsys.rest.domain.AuthenticationRequest;
import com.prilevel.arsys.rest.domain.AuthenticationResult;
import com.prilevel.arsys.rest.service.LoginService;
import com.prilevel.arsys.stubs.SessionData;

import java.util.logging.Level;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;

@Path("/auth")
public class LoginResource
{
    private static Log MLog = Log.get (2);
    /**
     * Fetched once per resource instance and shared by every request that instance serves.
     */
    private LoginService loginService = LoginService.get();

    public LoginResource()
    {

    }

    @Produces(MediaType.APPLICATION_JSON)
    @Path("login")
    @POST
    public Response login(@Context HttpServletRequest request, @Context HttpServletResponse response,
        AuthenticationRequest authRequest) throws ARException
    {
        Response jaxResponse = null;
        try
        {
            AuthenticationResult authResult =
                loginService.authenticateAndInitSession (request, response, authRequest);

            jaxResponse =
                Response.ok().header ("status", Status.OK.getStatusCode()).entity (authResult)
                    .build();
        }
        catch (Exception exception)
        {
            // Any exception, not only ARException, yields 401 with the user name taken from the
            // request body.
            MLog.log (Level.SEVERE, "Authentication error, " + authRequest.getUserName(), exception);
            AuthenticationResult message = new AuthenticationResult (Boolean.FALSE, authRequest.getUserName(),
                null, exception);
            jaxResponse = Response.status (Status.UNAUTHORIZED).entity (message).build();
        }
        return jaxResponse;
    }

    @Produces(MediaType.APPLICATION_JSON)
    @Path("logout")
    @POST
    public Response logout(@Context HttpServletRequest request, @Context HttpServletResponse response)
        throws ARException
    {
        Response jaxResponse = null;

        try
        {
            // A false result leaves jaxResponse null, which the check below turns into 401.
            boolean result=loginService.invalidateSession(request);
      
            if(result) {
                AuthenticationResult message = new AuthenticationResult (result);
                jaxResponse = Response.ok().header ("status", Status.OK.getStatusCode()).entity(message).build();
            }
        }
        catch (Exception exception)
        {
            MLog.severe( "Error in logout: " + exception.toString() );
            jaxResponse = errorResponse( exception );
        }

        // Session was not invalidated
        if (jaxResponse == null)
        {
            // The 401 body carries a null exception when the session was simply not invalidated.
            jaxResponse = errorResponse( null );
        }

        // Runs whatever the outcome, so the client loses its cookies even when the session could
        // not be invalidated.
        this.clearCookies (request, response);

        return jaxResponse;
    }

    /**
     * clearCookies remove all cookies in current request
     * 
     * @param request
     * @param response
     */
    private void clearCookies(HttpServletRequest request, HttpServletResponse response)
    {
        Cookie[] cookies = request.getCookies();

        if (cookies != null)
        {
            for (int i = 0; i < cookies.length; i++)
            {
                // Max age 0 asks the client to delete the cookie. The path is reset to the context
                // path because only a cookie with the same name and path is replaced.
                cookies[i].setMaxAge (0);
                cookies[i].setValue (null);
                cookies[i].setPath (request.getContextPath());
                response.addCookie (cookies[i]);
            }
        }
    }
    
    @Path("keepalive")
    @GET
    public Response keepalive()
    {
        Response jaxResponse = null;
        try
        {
            // No service is called here: the 200 itself is the answer.
            jaxResponse = Response.ok().header ("status", Status.OK.getStatusCode()).build();
        }
        catch (Exception exception)
        {
            MLog.log (Level.SEVERE, "keep alive call failed", exception);
            AuthenticationResult message = new AuthenticationResult (Boolean.FALSE, "keepalive",null, exception);
            jaxResponse = Response.status (Status.SERVICE_UNAVAILABLE).entity (message).build();
        }
        return jaxResponse;
    }

    private Response errorResponse(Exception exception)
    {
        // Shared 401 body for logout, built with the user name held by the current SessionData.
        AuthenticationResult loggedOut = new AuthenticationResult (Boolean.FALSE, SessionData.get().getUserName(),
                null, exception);
        return Response.status (Status.UNAUTHORIZED).entity (loggedOut).build();
    }
}
