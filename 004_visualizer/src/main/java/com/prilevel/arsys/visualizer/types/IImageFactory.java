/*
 * Declares a per-module source of image maps kept by locale, where reading a map takes a
 * PluginContext.
 */
package com.prilevel.arsys.visualizer.types;

import com.prilevel.arsys.plugincontainer.PluginContext;

public abstract interface IImageFactory
{
  public abstract String getModuleName();

  public abstract IImageMap getImageMap(String locale, PluginContext pc);

  public abstract void setImageMap(String locale, IImageMap imageMap);
}
