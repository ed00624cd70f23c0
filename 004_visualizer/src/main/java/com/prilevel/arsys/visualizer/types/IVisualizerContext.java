/*
 * Pairs the plugin context with the visualizer context that a module works in.
 */
package com.prilevel.arsys.visualizer.types;

import com.prilevel.arsys.plugincontainer.PluginContext;

public abstract interface IVisualizerContext
{
  public abstract PluginContext getPluginContext();

  public abstract IContext getContext();
}
