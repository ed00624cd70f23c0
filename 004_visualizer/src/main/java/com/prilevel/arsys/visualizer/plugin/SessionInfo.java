/*
 * Keeps one plugin context per thread: a caller wraps its PluginContext in a SessionInfo and calls
 * set, and later code on that same thread reads it back through get().getContext().
 */
package com.prilevel.arsys.visualizer.plugin;

import com.prilevel.arsys.plugincontainer.PluginContext;

public class SessionInfo
{
  private PluginContext mPC;

  /**
   * Starts as null on every thread, so get returns null there until set has been called.
   */
  private static ThreadLocal MSessionLocal = new ThreadLocal() {
    protected synchronized Object initialValue() {
      return null;
    }
  };

  public SessionInfo(PluginContext pc)
  {
    this.mPC = pc;
  }

  public static SessionInfo get()
  {
    return (SessionInfo)MSessionLocal.get();
  }

  public static void set(SessionInfo sInfo)
  {
    MSessionLocal.set(sInfo);
  }

  public PluginContext getContext()
  {
    return this.mPC;
  }

  public void setContext(PluginContext pc)
  {
    this.mPC = pc;
  }
}
