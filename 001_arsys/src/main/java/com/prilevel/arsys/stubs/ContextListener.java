/*
 * Runs when the web application starts. It sets the root path from the servlet context, loads the
 * global and tenant configuration, and prints the address of the configuration page. It then
 * checks the cache folder, validates the folder holding config.properties, and registers a package
 * listener for each configured server. The configuration is loaded first because every later step
 * reads it through Configuration.getInstance. At shut-down it drops the configuration change
 * listeners and the per-server package listeners.
 */
package com.prilevel.arsys.stubs;

import com.prilevel.arsys.config.Configuration;
import com.prilevel.arsys.config.ConfigurationChangeListener;
import com.prilevel.arsys.goat.GoatException;
import com.prilevel.arsys.goat.cache.sync.D2PPackageChangeListener;
import com.prilevel.arsys.log.Log;
import com.prilevel.arsys.share.ConfigValidator;
import com.prilevel.arsys.share.MidtierCacheStatus;

import java.io.File;
import java.util.Date;
import java.util.logging.Level;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

/**
 * Start-up and shut-down of the mid-tier web application: loads the configuration, connects it
 * to the central configuration service (CCS) and listens for its changes, takes the cache folder
 * (MidtierCacheStatus), checks the configuration folder (ConfigValidator) and listens for the
 * packages deployed on each configured server (D2PPackageChangeListener); stops listening at
 * shut-down.
 */
public class ContextListener implements ServletContextListener
{
  private static final String LOG_CLASSNAME = ContextListener.class.getName();

  public void contextInitialized(ServletContextEvent sce)
  {
    ServletContext context = sce.getServletContext();
    Configuration.setRootPath(context.getRealPath("/"));
    Configuration.getInstance().loadGlobalAndTeantConfig(null);
    System.out.println(Log.sdf.format(new Date()) + " INFO Mid-Tier configuration tool: "
        + context.getContextPath() + "/shared/config/config.jsp " + LOG_CLASSNAME);
    try
    {
      MidtierCacheStatus.getInstance().cacheSanity();
    }
    catch (GoatException e)
    {
      // A failed cache check is only logged as severe; start-up goes on with the remaining steps.
      Log.get(1).log(Level.SEVERE, "Cache folder not usable: " + e.getMessage(), e);
    }
    String configFile = Configuration.getInstance().getFilePath("config.properties");
    // Validation is skipped when no path to config.properties is found; otherwise the file's
    // parent folder is checked.
    if (configFile != null)
      new ConfigValidator().isValidConfig(new File(configFile).getParent(), true);
    for (String server : Configuration.getInstance().getServers())
      D2PPackageChangeListener.registerListener(server);
  }

  public void contextDestroyed(ServletContextEvent sce)
  {
    ConfigurationChangeListener.unregisterAllListeners();
    // Unregisters the servers configured now, read again at shut-down, rather than a list kept
    // from start-up.
    for (String server : Configuration.getInstance().getServers())
      D2PPackageChangeListener.unregisterListener(server);
  }
}
