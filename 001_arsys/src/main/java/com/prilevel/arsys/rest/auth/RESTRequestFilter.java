/*
 * Servlet filter that turns a JWT from the request into an ARServerUser context that REST
 * resources read per thread. Each request first clears the thread-local map. It then either
 * creates a blank context for /jwt/login, or builds one from the token's claims and points it at
 * the configured auth server and port. The context is pushed onto a Stack in ThreadLocalContext
 * under ARServerUser's class name, which JwtResource peeks at and iterates on logout. A missing
 * token gives 401, an unparseable one 400, and a server lookup failure 401, all without calling
 * the chain.
 */
package com.prilevel.arsys.rest.auth;

import com.zaldetra.arsys.api.ARServerUser;
import com.zaldetra.arsys.arencrypt.AREncryptionException;
import com.zaldetra.arsys.arencrypt.PasswordEncryption;
import com.nimbusds.jwt.JWTClaimsSet;
import com.nimbusds.jwt.SignedJWT;
import com.prilevel.arsys.config.Configuration;
import com.prilevel.arsys.rest.threadlocal.ThreadLocalContext;
import com.prilevel.arsys.stubs.ServerLogin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.util.Stack;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.Response.Status;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provide JWT based authorization Filter processes REST request with 
 * "Authorization" HTTP header.
 * 
 */
public class RESTRequestFilter implements Filter {

	/**
	 * The trailing space is part of the header prefix; trimmed, the same text is the cookie name
	 * that is checked first.
	 */
	public final static String SCHEME = "AR-JWT ";

	/*
	 * JWT claim and cookie name carrying the cache id
	 */
	public static final String JWT_CLAIM_CACHEID = "_cacheId";
	
	/**
	 * Claim naming the impersonated user; getStringClaim yields null when it is absent.
	 */
	private static final String IMPERSONATED_USER = "_impersonatedUser";

	private final static Logger LOGGER = LoggerFactory.getLogger(RESTRequestFilter.class);
	
	/**
	 * doFilter
	 * 
	 * @param ServletRequest
	 * @param ServletResponse
	 * @param FilterChain
	 */
	public void doFilter(ServletRequest request, ServletResponse response,
			FilterChain filterChain) throws IOException, ServletException {
		// Clearing first keeps a reused container thread from carrying the previous request's
		// contexts into this one.
		clearThreadLocal();
		
		ARServerUser context = null;

		String requestURI = ((HttpServletRequest) request).getRequestURI();
		
		// JWT login request
		if (requestURI != null && requestURI.endsWith("/jwt/login")) {
			// The login request has no token yet, and JwtResource.login fills this empty context.
			context = new ARServerUser();
		} else {
			try
			{
				// Null means neither the cookie nor the header held a token.
				context = readAuthorizationHeaderField(
					(HttpServletRequest) request);
				if (context == null)
				{
					((HttpServletResponse) response)
							.setStatus (Status.UNAUTHORIZED.getStatusCode());
					response.getWriter().append("Unauthorized Request.");
					return;
				}
			} catch (Throwable throwable) {
				((HttpServletResponse) response).setStatus (Status.BAD_REQUEST.getStatusCode());
				// Parse, decryption and claim errors, wrapped as RuntimeException by
				// readAuthorizationHeaderField, all end here as 400.
				response.getWriter().append("Not able to parse Authorization Header parameter.");
				return;
			}

			try {
				// Same auth server and port lookup as JwtResource.login, but a failure here
				// answers 401 before the chain runs.
				String server = Configuration.getInstance().getAuthServer();
				context.setServer(server);
				int port = ServerLogin.getServerInformation(server).getPort();
				context.setPort(port);
			} catch (Exception exception) {
				((HttpServletResponse) response)
						.setStatus (Status.UNAUTHORIZED.getStatusCode());
				response.getWriter().append("Unauthorized Request.");
				return;
			}
			// Runs only for token requests, after the context has taken its cache id from the
			// claims.
			addCacheIdToResponse(request, response, context);
		}

		// Reached for both login and token requests; the chain runs only once the context is on
		// the stack.
		setThreadLocalContext(context);
		filterChain.doFilter(request, response);
	}
	
	/**
	 * readAuthorizationHeaderField reads the JWT token of the request and builds
	 * the user AR context from its claims.
	 *
	 * @param request
	 * @return user AR context, or null if the request has no token
	 */
	private ARServerUser readAuthorizationHeaderField(HttpServletRequest request) {

		String jsonWebToken = extractJWTToken(request);
		ARServerUser context = null;
		
		if (jsonWebToken != null) {
			try {
				context = new ARServerUser();
				// SignedJWT.parse decodes the compact token form, and the raw token is later kept
				// on the context along with setValidateWithAuthToken(true).
				SignedJWT signedJwt = SignedJWT.parse(jsonWebToken);
				JWTClaimsSet claimsSet = signedJwt.getJWTClaimsSet();
				
				// The subject holds the user name in encrypted form, which decryptUsername turns
				// back into plain text.
				String username = claimsSet.getSubject();
				//Decrypt the username
				username = decryptUsername(username);				
				// getIntegerClaim returns an Integer, so a missing claim unboxes to a
				// NullPointerException, which doFilter answers with 400.
				int cacheId = claimsSet.getIntegerClaim(RESTRequestFilter.JWT_CLAIM_CACHEID);
				String impersonatedUser = claimsSet.getStringClaim(IMPERSONATED_USER);

				context.setUser(username);
				context.setAuthToken(jsonWebToken);
				context.setValidateWithAuthToken(true);
				context.setCacheId(cacheId);
				context.setImpersonatedUser(impersonatedUser);

			} catch (AREncryptionException e) {
				// Checked errors are wrapped so that doFilter's Throwable catch turns them into
				// 400.
				throw new RuntimeException (e);
			} catch (ParseException e) {
				throw new RuntimeException(e);
			}
		}
		return context;
	}
	
	/**
	 * setThreadLocalContext stores the user context object in ThreadLocal
	 * @param context user AR context
	 */
	private void setThreadLocalContext(ARServerUser context) {
		Stack<ARServerUser> contexts = null;
		// Reuses the stack already stored for this thread, or starts one; putValue stores it back
		// under the same key either way.
		if (ThreadLocalContext.getValue(ARServerUser.class.getName()) == null) {
			contexts = new Stack<ARServerUser>();
		} else {
			@SuppressWarnings("unchecked")
			Stack<ARServerUser> ctxs = (Stack<ARServerUser>) ThreadLocalContext
					.getValue(ARServerUser.class.getName());
			contexts = ctxs;
		}

		contexts.push(context);
		ThreadLocalContext.putValue(ARServerUser.class.getName(), contexts);
	}

	/**
	 * clearThreadLocal cleans the ThreadLocal object created for the request
	 */
	private void clearThreadLocal(){
		ThreadLocalContext.cleanUp();
	}	
	
	/**
	 * extractJWTToken return the JWT token value from request
	 *          the token from the cookie is used when present, otherwise the
	 *          Authorization header, without its scheme prefix
	 * 
	 * @param request
	 * @return jsonWebToken from request cookie or request header
	 */
    public static String extractJWTToken(HttpServletRequest request) {
        Cookie[] cookies = request.getCookies();
        // A cookie named AR-JWT, the scheme without its space, takes precedence over the
        // Authorization header.
        String jsonWebToken = getCookieValue (SCHEME.trim(), cookies);
        if (jsonWebToken == null) {
            jsonWebToken = request.getHeader(HttpHeaders.AUTHORIZATION);
            // A header without the AR-JWT prefix is returned whole; a Bearer value, for example,
            // goes to the parser unchanged.
            if (jsonWebToken != null && jsonWebToken.startsWith(SCHEME)) {
                jsonWebToken = jsonWebToken.substring(SCHEME.length()).trim();
            }
        }
        return jsonWebToken;
    }
	
	/**
	 * getCookieValue return the cookie value by cookie name & request.
	 *          if not found, return null. 
	 *          
         *
	 * @param cookieName, cookies
	 * @return cookie value from request
	 */
	public static String getCookieValue(String cookieName, Cookie[] cookies){
		// A null or empty array gives null; otherwise the first cookie whose name matches exactly
		// supplies the value.
		if (cookies != null && cookies.length > 0)
		    for (Cookie cookie : cookies){
		      if (cookie.getName().equals(cookieName)){
		    	  return cookie.getValue();
		      }
		    }
		return null;
	
	}
	
	
	private String decryptUsername(String encryptedUsername) throws AREncryptionException {
		PasswordEncryption converter = new PasswordEncryption(
				0, false);
		// The claim string is taken as UTF-8 bytes and decrypted, and the result is read back as
		// UTF-8.
		byte[] entryptedBytes = encryptedUsername.getBytes(StandardCharsets.UTF_8);
		byte[] usernameBytes = converter.decryptPasswordEx(entryptedBytes);
		String username = new String(usernameBytes, StandardCharsets.UTF_8);
		return username;
	}

    private void addCacheIdToResponse(ServletRequest request, ServletResponse response, ARServerUser context) {
        Cookie[] cookies = ((HttpServletRequest) request).getCookies();
        // An absent or empty cookie counts as cache id 0, so a context with cache id 0 sets no
        // cookie. A non-numeric value makes parseInt throw NumberFormatException out of doFilter.
        int cacheId = 0;
        String cookieCacheId = getCookieValue (JWT_CLAIM_CACHEID.trim(), cookies);
        if (cookieCacheId != null && cookieCacheId.length()>0) {
            cacheId = Integer.parseInt(cookieCacheId);
        }
        // The cookie is written only when the values differ; for example, cookie 3 and claim 5 set
        // _cacheId=5, keeping the client's copy in step with the token.
        if (cacheId!=context.getCacheId()) {
            Cookie cookie = new Cookie(JWT_CLAIM_CACHEID, context.getCacheId() + "");
            LOGGER.debug("Setting cache id cookie");
            ((HttpServletResponse)response).addCookie(cookie);
        }
    }

	public void destroy() { }

	public void init(FilterConfig filterConfig) throws ServletException {
		
	}
	
}
