package com.prilevel.arsys.stubs;

import com.prilevel.arsys.config.Configuration;
import com.prilevel.arsys.goat.GoatException;
import com.prilevel.arsys.share.TenantUtil;

import java.io.Serializable;

public class ServerThreadLocal implements Serializable {

  /**
   * Each thread starts with no binding, so get() returns null until set() or the constructor binds
   * an instance.
   */
  private static ThreadLocal<ServerThreadLocal> MSessionLocal = new ThreadLocal<ServerThreadLocal>() {
    @Override
    protected synchronized ServerThreadLocal initialValue() {
      return null;
    }
  };

  /**
   * Get ServerThreadLocal from current thread
   *
   * @return Returns ServerThreadLocal
   */
  public static ServerThreadLocal get() {
    ServerThreadLocal server = MSessionLocal.get();
    // This check runs only with assertions enabled; otherwise an unbound thread gets null back.
    assert server != null;
    return server;
  }

  /**
   * Set the ServerThreadLocal working in current thread
   * 
   * @param serverThreadLocal
   *          the ServerThreadLocal to bind
   */
  public static void set(ServerThreadLocal serverThreadLocal) {
	MSessionLocal.set(serverThreadLocal);
  }
  
  /**
   * Creates a ServerThreadLocal and binds it to the current thread
   */
  public ServerThreadLocal() {
	  set(this);
  }

  private String mServer;

  /**
   * get the server
   * 
   * @return String shortServer or hostname:port
   */

  public String getServerInContext() {
    return mServer;
  }

  /**
   * set context server information
   * 
   * @param serverInContext
   *          String shortServer or hostname:port for specifying context server
   * @throws GoatException
   */
  public void setServerInContext(String serverInContext) throws GoatException {
    if (serverInContext != null) {
      String tenant = TenantUtil.getTenantFromContext();
      // Membership is checked only when a tenant is in context; without one, any server name is
      // accepted.
      if ((tenant != null)
          && !Configuration.getInstance(tenant).getShortServers().contains(serverInContext)
          && !Configuration.getInstance(tenant).getServers().contains(serverInContext)) {
        GoatException ex = new GoatException(9280, serverInContext);
        throw ex;
      } else {
        // Lower-casing comes after the membership check, so the lists are matched in the caller's
        // case.
        serverInContext = serverInContext.toLowerCase();
      }
    }
    // A null argument clears the context server.
    mServer = serverInContext;
  }

}
