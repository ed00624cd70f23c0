/*
 * Serves JSON form definitions and server information over GET. Both form routes funnel into
 * getForm, which initialises the shared FormService for the named server and hands the getFormJSON
 * call to the form cache aspect, wrapped in a FormJSONClosure. Every route calls destroy in a
 * finally block, pairing it with init. Failures become AuthenticationResult bodies: a
 * GoatException with code 9201 yields 401, any other GoatException yields 404, and any other
 * exception is logged and yields 500.
 */
package com.prilevel.arsys.rest;

import com.prilevel.arsys.goat.GoatException;
import com.prilevel.arsys.log.Log;
import com.prilevel.arsys.rest.aspects.IFormServiceCacheAspect;
import com.prilevel.arsys.rest.domain.AuthenticationResult;
import com.prilevel.arsys.rest.domain.ServerInfo;
import com.prilevel.arsys.rest.domain.ViewMode;
import com.prilevel.arsys.rest.service.FormService;
import com.prilevel.arsys.stubs.SessionData;

import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;

@Path("/v1.0/form")
public class FormResource
{
    protected static Log MLog = Log.get (10);
    /**
     * One FormService per resource object: every request calls init on it before use and destroy
     * afterwards, and setService swaps the instance that all later requests use.
     */
    private FormService formService = FormService.get();

    public FormResource()
    {

    }
    
    @GET
    @Produces("application/json")
    @Path("{server}/{form}")
    public Response getFormWithDefaultView(@Context HttpServletRequest request,
        @PathParam("server") String serverName, @PathParam("form") String formName, @QueryParam("mode") ViewMode mode,
        @QueryParam("criteria") String criteria)
    {
        // Passes null as the view name, which is the only difference from the route that carries a
        // view segment.
        return getForm(request, serverName, formName, null, mode, criteria);
    }

    @GET
    @Produces("application/json")
    @Path("{server}/{form}/{vui}")
    public Response getFormWithSpecificView(@Context HttpServletRequest request,
        @PathParam("server") String serverName, @PathParam("form") String formName,
        @PathParam("vui") String viewName, @QueryParam("mode") ViewMode mode,
        @QueryParam("criteria") String criteria)
    {
        return getForm(request, serverName, formName, viewName, mode, criteria);
    }
    
    /**
     * Under JAX-RS template matching the literal serverinfo segment wins over the {vui} template,
     * so such requests never reach getFormWithSpecificView; the form name here is used only in the
     * error log.
     */
    @GET
    @Produces("application/json")
    @Path("{server}/{form}/serverinfo")
    public Response getServerInformation(@Context HttpServletRequest request,
        @PathParam("server") String serverName, @PathParam("form") String formName,
        @QueryParam("mode") ViewMode mode)
    {
        Response response = null;

        try
        {
            // init must run before getServerInfo, and the finally block still calls destroy when
            // init itself throws.
            formService.init(request, serverName);
            ServerInfo serverInfo = formService.getServerInfo(serverName);
            response = Response.ok().header ("status", Status.OK.getStatusCode()).entity (
                serverInfo).build();
        }
        catch (GoatException exception)
        {
            AuthenticationResult message = new AuthenticationResult (Boolean.FALSE, SessionData.get().getUserName(),
                null, exception);
            // The error code picks the status: 9201 gives 401 Unauthorized, and any other
            // GoatException gives 404.
            if (exception.getErrorCode() == 9201)
            {
                response = Response.status (Status.UNAUTHORIZED).entity (message).build();
            }
            else
            {
                response = Response.status (Status.NOT_FOUND).entity (message).build();
            }
        }
        catch (Exception exception)
        {
            MLog.log (Level.SEVERE, "Error encountered during GET@form : => " + formName,
                exception);
            AuthenticationResult message = new AuthenticationResult (Boolean.FALSE, SessionData.get().getUserName(),
                null, exception);
            response = Response.status (Status.INTERNAL_SERVER_ERROR).entity (message).build();
        }
        finally
        {
            this.formService.destroy();
        }
        return response;
    }
    
    private Response getForm (HttpServletRequest request, String serverName, String formName,
        String viewName, ViewMode mode, String criteria)
    {
        Response response = null;
        // With no criteria query parameter the request asks for ALL metadata; otherwise
        // MetadataCriteria.getType maps the given string.
        FormService.MetadataCriteria metadataCriteria = FormService.MetadataCriteria.ALL;
        if (criteria != null)
        {
            metadataCriteria = FormService.MetadataCriteria.getType (criteria);
        }
        try
        {
            this.formService.init (request, serverName);
            // getFormJSON is run through the form cache aspect
            IFormServiceCacheAspect aspect = IFormServiceCacheAspect.aspectOf ();
            // The array order is resource, service, server, form, view, mode and criteria,
            // matching the parameters of getFormJSONBody.
            Object[] closureState = new Object[] {this, this.formService, serverName, formName, viewName, mode,
                metadataCriteria};
            // The key values go to the aspect alongside the closure, and computing the JSON is
            // left to the closure.
            String formJson =
                aspect.aroundGetFormJSON (serverName,
                    formName, viewName, mode, metadataCriteria, new FormJSONClosure (closureState));
            // The JSON string is sent as the body unchanged, and the extra status header repeats
            // 200.
            response = Response.ok ().header ("status", Status.OK.getStatusCode ())
                .entity (formJson).build ();
        }
        catch (GoatException exception)
        {
            AuthenticationResult message = new AuthenticationResult (Boolean.FALSE, SessionData.get ()
                .getUserName (), null, exception);
            if (exception.getErrorCode () == 9201)
            {
                response = Response.status (Status.UNAUTHORIZED).entity (message).build ();
            }
            else
            {
                response = Response.status (Status.NOT_FOUND).entity (message).build ();
            }
        }
        catch (Exception exception)
        {
            MLog.log (Level.SEVERE, "Error encountered during GET@form : => " + formName + ", "
                + viewName, exception);
            AuthenticationResult message = new AuthenticationResult (Boolean.FALSE, SessionData.get ()
                .getUserName (), null, exception);
            response = Response.status (Status.INTERNAL_SERVER_ERROR).entity (message).build ();
        }
        finally
        {
            this.formService.destroy ();
        }
        return response;
    }

    /**
     * Replaces the service that init, getFormJSON and destroy are called on for all later requests
     * of this instance.
     */
    public void setService(FormService formService)
    {
        this.formService = formService;
    }

    /**
     * Body of the getFormJSON call, invoked by the cache aspect through FormJSONClosure.
     */
    static final String getFormJSONBody (FormResource resource, FormService service, String serverName,
        String formName, String viewName, ViewMode mode, FormService.MetadataCriteria criteria)
    {
        try
        {
            // Any Throwable from the service is rethrown by rethrowUnchecked with its original
            // type rather than wrapped, so this method needs no throws clause.
            return service.getFormJSON (serverName, formName, viewName, mode, criteria);
        }
        catch (Throwable undeclared)
        {
            throw rethrowUnchecked (undeclared);
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked (Throwable thrown) throws T
    {
        // The cast to T is erased, so the original throwable is thrown unchanged. At the call site
        // T is inferred as RuntimeException, and the declared return type only lets callers write
        // throw to end the method.
        throw (T) thrown;
    }
}
