/*
 * Issues and revokes JWTs for REST clients, using the per-thread ARServerUser stack that
 * RESTRequestFilter pushes before each request. login fills the top context with the configured
 * auth server, its port and the posted credentials, verifies the user, and returns the token as
 * plain text. logout logs out every context on the stack. Any login failure becomes a 401 whose
 * body is the exception text.
 */
package com.prilevel.arsys.rest;

import com.zaldetra.arsys.api.ARException;
import com.zaldetra.arsys.api.ARServerUser;
import com.prilevel.arsys.config.Configuration;
import com.prilevel.arsys.rest.threadlocal.ThreadLocalContext;
import com.prilevel.arsys.stubs.ServerLogin;

import java.util.Stack;

import javax.ws.rs.Consumes;
import javax.ws.rs.FormParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;

/**
 * JwtResource provides REST API to login/logout and issue JWT token
 */
@Path("/jwt")
public class JwtResource {

	@Consumes(value = { MediaType.APPLICATION_FORM_URLENCODED })
	@Produces({ MediaType.TEXT_PLAIN })
	@Path("login")
	@POST
	public String login(@FormParam("username") String username,
			@FormParam("password") String password,
			@FormParam("authString") String authString) throws ARException {
		try {
			ARServerUser context = getThreadLocalContext();

			String server = Configuration.getInstance().getAuthServer();
			context.setServer(server);
			int port = ServerLogin.getServerInformation(server).getPort();
			context.setPort(port);

			context.setUser(username);
			context.setPassword(password);
			context.setAuthentication(authString);
			context.setCacheId(0L);

			// verifyUser must succeed before getAuthToken is read, and any failure here surfaces
			// as 401.
			context.verifyUser();
			String jsonWebToken = context.getAuthToken();

			return jsonWebToken;
		} catch (Throwable cause) {
			// Catching Throwable means configuration and port lookup errors also answer 401, not
			// 500.
			throw new WebApplicationException(cause, Response.status(Status.UNAUTHORIZED)
					.entity(cause.toString()).type(MediaType.TEXT_PLAIN).build());
		}
	}

	/**
	 * getThreadLocalContext: Get ARServerUser context
	 */
	private ARServerUser getThreadLocalContext() {
		ARServerUser context = null;

		// Returns null when no stack is stored or the stack is empty; otherwise it returns the
		// most recently pushed context without removing it.
		if (ThreadLocalContext.getValue(ARServerUser.class.getName()) != null) {

			@SuppressWarnings("unchecked")
			Stack<ARServerUser> contexts = (Stack<ARServerUser>) ThreadLocalContext
					.getValue(ARServerUser.class.getName());
			if ((contexts != null) && (!contexts.isEmpty())) {
				context = contexts.peek();
			}
		}
		return context;
	}

	/**
	 * logout: Logout JWT
	 * 
	 * @return no content response, or null if logout failed
	 * @throws ARException
	 */
	@Path("logout")
	@POST
	public Response logout() throws ARException {
		Response response = null;
		try {
			@SuppressWarnings("unchecked")
			Stack<ARServerUser> contexts = (Stack<ARServerUser>) ThreadLocalContext
					.getValue(ARServerUser.class.getName());
			// Iterating a Stack runs from bottom to top, so every pushed context is logged out,
			// not just the current one.
			for (ARServerUser context : contexts) {
				context.logout();
			}

			response = Response.status(Status.NO_CONTENT).build();
		} catch (Throwable e) {
			// Ignoring the exception during logout
		}
		// Stays null when any step threw, because the exception is discarded.
		return response;
	}
}
