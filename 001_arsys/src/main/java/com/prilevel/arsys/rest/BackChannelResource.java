package com.prilevel.arsys.rest;

import com.prilevel.arsys.backchannel.NDXFactory;
import com.prilevel.arsys.backchannel.NDXRequest;
import com.prilevel.arsys.goat.GoatException;
import com.prilevel.arsys.log.Log;
import com.prilevel.arsys.rest.domain.AuthenticationResult;
import com.prilevel.arsys.rest.domain.BackChannelGrid;
import com.prilevel.arsys.rest.domain.BackChannelResult;
import com.prilevel.arsys.rest.domain.MenuRequest;
import com.prilevel.arsys.rest.domain.MenuResponse;
import com.prilevel.arsys.rest.domain.ResourceRequest;
import com.prilevel.arsys.rest.domain.ResourceResponse;
import com.prilevel.arsys.rest.service.BackChannelService;
import com.prilevel.arsys.stubs.SessionData;

import java.io.OutputStream;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;
import javax.xml.bind.JAXBException;

/**
 * This class handles backChannel calls via REST adapter calls (incoming).
 *
 */
@Path("/v1.0/backchannel")
public class BackChannelResource {

    /**
     * Common Logger.
     */
    protected static Log MLog = Log.get(10);

    /** Package of the backchannel related domain objects */
    private static final String PACKAGE_NAME = "com.prilevel.arsys.rest.domain.";

    /**
     * Service helper to handle interactions with the AR server.
     */
    private BackChannelService service = BackChannelService.get();

    /**
     * Returns the response processed by backChannel Call. 
     * 
     * 
     * @param httpRequest The servlet request object used to read the AR session
     * @param backChannelType The type of backChannel Call to be made
     * @param formName The schema or form name (used internally by the server to refer to this form)
     * @param requestEntry the request data for the backChannel call
     * @return a response holding the backChannel result, or an error response
     */

    @POST
    @Consumes("application/json")
    @Produces("application/json")
    @Path("{requestType}/{form}")
    public Response processBackChannelRequest(@Context HttpServletRequest httpRequest,
                                    @PathParam("requestType") String backChannelType,
                                    @PathParam("form") String formName, BackChannelResult requestEntry) {
        // These run before the try, so a null request body throws here, outside the error mapping
        // and before init. The form name from the path replaces any schema sent in the body.
        requestEntry.setSchema(formName);
        // Set before getRequestString so the request string is built from the updated entry.
        requestEntry.setRestCall(true);
        // Full class name, used both by getRequestString and as the middle part of the wad path.
        String className = PACKAGE_NAME + "BackChannelResult";
        OutputStream outStream = null;
        Response response = null;
        NDXRequest nr = null;

        try {
            // init the service for this request
            service.init(httpRequest, requestEntry.getServer());

            String requestStr = service.getRequestString(requestEntry, className);
            // For requestType "abc" the wad is
            // "abc/com.prilevel.arsys.rest.domain.BackChannelResult/" followed by requestStr.
            String wad = backChannelType + "/" + className + "/";
            wad += requestStr;

            nr = NDXFactory.handleRequest(wad, outStream);
            // Only a non-null nr yields an OK response with nr's emitter as the body.
            if (nr != null) {
                response = Response.ok()
                                   .header("status", Response.Status.OK.getStatusCode())
                                   .entity(nr.getResponcEmitter())
                                   .build();
            }
        } catch (GoatException ge) {
            // An exception thrown while building this message is not caught here. It propagates
            // after destroy() has run.
            AuthenticationResult message = new AuthenticationResult(false, SessionData.get().getUserName(), null,
                                                                    ge);
            // Error code 9201 is reported as 401 Unauthorized and every other GoatException as
            // 404. Both carry the AuthenticationResult as the body.
            if (ge.getErrorCode() == 9201) {
                response = Response.status(Response.Status.UNAUTHORIZED).entity(message).build();

            } else {
                response = Response.status(Response.Status.NOT_FOUND).entity(message).build();
            }
        } catch (Exception ae) {
            // Unlike the GoatException path, the full exception is logged, together with type
            // and form for context.
            MLog.log(Level.SEVERE, "Error encountered while executing backChannel Call : => " + backChannelType
                                   + ", " + formName, ae);
            AuthenticationResult message = new AuthenticationResult(false, SessionData.get().getUserName(), null, ae);

            // Any other failure gives HTTP 500 with an AuthenticationResult body.
            response = Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(message).build();
        } finally {
            // clean up any session data and resources
            service.destroy();
        }

        return response;
    }

    /**
     * Returns the response processed by a grid backChannel Call. 
     * 
     * 
     * @param httpRequest The servlet request object used to read the AR session
     * @param backChannelType The type of backChannel Call to be made
     * @param formName The schema or form name (used internally by the server to refer to this form)
     * @param requestEntry the GridRequest object to be used
     * @return a response holding the backChannel result, or a server error response
     */
    @POST
    @Consumes("application/json")
    @Produces("application/json")
    @Path("grid/{requestType}/{form}")
    public Response processBackChannelGridRequest(@Context HttpServletRequest httpRequest,
                                    @PathParam("requestType") String backChannelType,
                                    @PathParam("form") String formName, BackChannelGrid requestEntry) {
        // Runs before the try and before init, so a null body throws here and bypasses the catches
        // and destroy().
        requestEntry.setSchema(formName);
        requestEntry.setRestCall(true);
        String className = PACKAGE_NAME + "BackChannelGrid";
        OutputStream outStream = null;
        Response response = null;
        NDXRequest nr = null;

        // Escaping also runs outside the try. It must come before getRequestString, which builds
        // from the entry's current qualification.
        String qualification = requestEntry.getQualification();
        qualification = service.escapeCharacters(qualification);
        requestEntry.setQualification(qualification);

        try {
            // init the service for this request
            service.init(httpRequest, requestEntry.getServer());

            String requestStr = service.getRequestString(requestEntry, className);
            // The "grid" path segment is not part of the wad. For requestType "abc" it starts
            // "abc/com.prilevel.arsys.rest.domain.BackChannelResult/", with BackChannelGrid in place
            // of BackChannelResult.
            String wad = backChannelType + "/" + className + "/";
            wad += requestStr;

            nr = NDXFactory.handleRequest(wad, outStream);
            if (nr != null) {
                response = Response.ok()
                                   .header("status", Response.Status.OK.getStatusCode())
                                   .entity(nr.getResponcEmitter())
                                   .build();
            }
        } catch (JAXBException ge) {
            // Both catches log the same text and return HTTP 500 with no body.
            MLog.severe("Error encountered during " + "backChannelCall" + " : " + ge.toString());
            response = Response.serverError()
                               .header("status", Response.Status.NOT_FOUND.getStatusCode())
                               .build();
        } catch (Exception ae) {
            MLog.severe("Error encountered during " + "backChannelCall" + " : " + ae.toString());
            response = Response.serverError()
                               .header("status", Response.Status.NOT_FOUND.getStatusCode())
                               .build();
        } finally {
            // clean up any session data and resources
            service.destroy();
        }

        return response;
    }

    /**
     * Returns the response processed by expand menu backChannel Call. 
     * 
     * 
     * @param httpRequest The servlet request object used to read the AR session
     * @param requestEntry the MenuRequest describing the menu to expand
     * @return a response holding the MenuResponse, or a server error response
     */
    @POST
    @Consumes("application/json")
    @Produces("application/json")
    @Path("expandMenu")
    public Response processBackChannelRequest(@Context HttpServletRequest httpRequest, MenuRequest requestEntry) {
        // Logging requestEntry before the try means a null body throws here, before init.
        MLog.log(Level.INFO, "request of Expand Menu BackChannel call" + requestEntry.toString());
        Response response = null;

        try {
            // init the service for this request
            service.init(httpRequest, requestEntry.getServer());
            // The menu request goes to the service directly, not through NDXFactory.
            MenuResponse responseEntry = service.getMenuDataResponse(requestEntry);
            response = Response.ok()
                               .header("status", Response.Status.OK.getStatusCode())
                               .entity(responseEntry)
                               .build();
        } catch (GoatException ge) {
            // Here a GoatException gives HTTP 500 with no body whatever its error code, unlike the
            // generic backChannel call.
            MLog.get(10).log(Level.SEVERE,
                                   "Error encountered during backChannel Expand Menu Call  : =>", ge);
            response = Response.serverError()
                               .header("status", Response.Status.NOT_FOUND.getStatusCode())
                               .build();
        } catch (Exception ae) {
            MLog.get(10).log(Level.SEVERE, "Error encountered during backChannel Expand Menu Call : =>",
                                   ae);
            response = Response.serverError()
                               .header("status", Response.Status.NOT_FOUND.getStatusCode())
                               .build();
        } finally {
            // clean up any session data and resources
            service.destroy();
        }

        return response;
    }

    /**
     * Returns the response processed by AR Resource backChannel Call. 
     * 
     * 
     * @param httpRequest The servlet request object used to read the AR session
     * @param requestEntry the ResourceRequest describing the requested resource
     * @return a response holding the ResourceResponse, or a server error response
     */
    @POST
    @Consumes("application/json")
    @Produces("application/json")
    @Path("getarresource")
    public Response processBackChannelResourceRequest(@Context HttpServletRequest httpRequest,
                                          ResourceRequest requestEntry) {
        // As with the menu call, a null body throws here before init.
        MLog.log(Level.INFO, "request of Get AR Resource BackChannel call" + requestEntry.toString());
        Response response = null;

        // The server name for this request comes from getmServer().
        try {
            // init the service for this request
            service.init(httpRequest, requestEntry.getmServer());
            ResourceResponse responseEntry = service.getResourceResponse(requestEntry);
            response = Response.ok()
                               .header("status", Response.Status.OK.getStatusCode())
                               .entity(responseEntry)
                               .build();
        } catch (GoatException ge) {
            // A GoatException is mapped the same way as any other exception: HTTP 500 with no
            // body.
            MLog.get(10).log(Level.SEVERE,
                                   "Error encountered during backChannel Get AR Resource Call  : =>", ge);
            response = Response.serverError()
                               .header("status", Response.Status.NOT_FOUND.getStatusCode())
                               .build();
        } catch (Exception ae) {
            MLog.get(10).log(Level.SEVERE,
                                   "Error encountered during backChannel Get AR Resource Call : =>", ae);
            response = Response.serverError()
                               .header("status", Response.Status.NOT_FOUND.getStatusCode())
                               .build();
        } finally {
            // clean up any session data and resources
            service.destroy();
        }

        return response;
    }

}
