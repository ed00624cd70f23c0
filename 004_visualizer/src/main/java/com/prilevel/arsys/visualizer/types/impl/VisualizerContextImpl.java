package com.prilevel.arsys.visualizer.types.impl;

import com.prilevel.arsys.plugincontainer.PluginContext;
import com.prilevel.arsys.visualizer.types.IContext;
import com.prilevel.arsys.visualizer.types.IVisualizerContext;

/**
 * Implements the visualizer context interface type
 */

public class VisualizerContextImpl implements IVisualizerContext
{
  PluginContext mPC = null;
  IContext mContext = null;
  
  /**
   * Constructor taking in the plugin context and session context associated with this
   */
  public VisualizerContextImpl(PluginContext pc, IContext context)
  {
    // Both references are stored exactly as passed, with no null check, and the two getters hand
    // back these same objects.
    mPC = pc;
    mContext = context;
  }

  /**
   * Return the plugin context
   */
  public PluginContext getPluginContext()
  {
      return mPC;
  }
  
  /**
   * Return the session context for this request
   */
  public IContext getContext()
  {
    return mContext;
  }
  
}
