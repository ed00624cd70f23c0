package com.prilevel.arsys.rest;

import com.prilevel.arsys.log.Log;
import com.prilevel.arsys.rest.domain.Field;
import com.prilevel.arsys.rest.domain.ViewMode;
import com.prilevel.arsys.rest.service.FieldService;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

/**
 * This class handles REST adapter calls (incoming) for Field data.
 *
 */
@Path("/v1.0/fields")
public class FieldResource {

   /**
    * Common Logger.
    */
   protected static Log MLog = Log.get(10);
   
   /**
    * Service helper to handle interactions with the AR server.
    */
   private FieldService fieldService = FieldService.get();

   /**
    * Get all of the fields for the specified form and the default view.
    * @see Field
    * @param httpRequest The servlet request object used to read the AR session
    * @param serverName The destination IP address (or domain) for this ARS server
    * @param formName The schema or form name (used internally by the server to refer to this form)
    * @param eMode The ViewMode used to pick the default view
    * @return a response holding the list of fields, or a server error response on failure.
    */
   @GET
   @Produces("application/json")
   @Path("{server}/{form}")
   public Response getFieldsFromDefaultView( @Context HttpServletRequest httpRequest,
                                        @PathParam("server") String serverName,
                                        @PathParam("form") String formName, @QueryParam("mode") ViewMode eMode ) {
      // Assigned on the success path and the Exception path; an Error still escapes after
      // destroy() runs, and then nothing is returned.
      Response response = null;
      // init must run before any cache lookup. destroy() in the finally block runs even when init
      // itself throws. With no ?mode query, eMode is null and goes to getViewName unchanged, next
      // to a null third argument.
      try {
           // init the service for this request
           fieldService.init(httpRequest, serverName);

           // Get the data
           List<Field> fields = fieldService.getFieldsFromCache(serverName, formName, fieldService.getViewName(serverName, formName, null, eMode), false );

           // Send the response
           response = Response.ok()
                              .header("status", Response.Status.OK.getStatusCode())
                              .entity(fields).build();

      } catch(Exception ae) {
         // Any failure lands here, including one from init or getViewName. Only the exception's
         // toString is logged, not its stack trace.
         MLog.severe("Error encountered during " + "GET@fields" + " : " + ae.toString() );
         // serverError() gives HTTP 500 with no body, so on failure the caller gets no field list.
         response = Response.serverError()
                            .header("status", Response.Status.NOT_FOUND.getStatusCode())
                            .build();
      } finally {
         // clean up any session data and resources
         fieldService.destroy();
      }
      return response;
   }

   /**
    * Get the list of fields for the specified form AND the specified view.
    * @see Field
    * @param httpRequest The servlet request object used to read the AR session
    * @param serverName The destination IP address (or domain) for this ARS server
    * @param formName The schema or form name (used internally by the server to refer to this form)
    * @param viewName The view name for this request
    * @return a response holding the list of fields, or a server error response on failure.
    */
   @GET
   @Produces("application/json")
   @Path("{server}/{form}/{vui}")
   public Response getFieldsFromSpecificView( @Context HttpServletRequest httpRequest,
                                         @PathParam("server") String serverName,
                                         @PathParam("form") String formName,
                                         @PathParam("vui") String viewName) {
      Response response = null;
      // viewName comes straight from the path with no default-view step. The fourth argument is
      // false, as on the default-view endpoint.
      try {
          // init the service for this request
           fieldService.init(httpRequest, serverName);

           // Get the data
           List<Field> fields = fieldService.getFieldsFromCache(serverName, formName, viewName, false );
           // Send the response
           response = Response.ok()
                              .header("status", Response.Status.OK.getStatusCode())
                              .entity(fields).build();

      } catch(Exception ae) {
         MLog.severe("Error encountered during " + "GET@fields (with specific view)" + " : " + ae.toString() );
         // Failure gives HTTP 500 with no body, as in the default-view endpoint.
         response = Response.serverError()
                            .header("status", Response.Status.NOT_FOUND.getStatusCode())
                            .build();
      } finally {
         // clean up any session data and resources
         fieldService.destroy();
      }
      return response;
   }
   
   /**
    * Replaces the helper for both endpoints. init and destroy are then called on svc, so it has to
    * be set before requests arrive.
    */
   public void setService(FieldService svc) {
       fieldService = svc;
   }
}
