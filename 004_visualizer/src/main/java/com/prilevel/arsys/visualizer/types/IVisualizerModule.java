/*
 * Declares a visualizer module with init and cleanup calls, a settable type manager, image factory
 * and context, and operations that load an object by server, type, id and locale, fill an object
 * map from a query, build an object's behavior, flow and legend, and save a flow. Loading objects,
 * building object maps and flows, and saving flows can throw VisualizerException.
 */
package com.prilevel.arsys.visualizer.types;

import java.util.List;

public abstract interface IVisualizerModule
{
  public abstract void init();

  public abstract ITypeManager getTypeManager();

  public abstract void setTypeManager(ITypeManager typeManager);

  public abstract IImageFactory getImageFactory();

  public abstract void setImageFactory(IImageFactory imageFactory);

  public abstract IVisualizerContext getContext();

  public abstract void setContext(IVisualizerContext context);

  public abstract void buildBehavior(IObject object);

  public abstract void buildFlow(IObject object, IObjectMap[] objectMaps)
    throws VisualizerException;

  public abstract void saveFlow(IObject object)
    throws VisualizerException;

  public abstract IObject getObject(String server, String typeId, String objectId, String locale)
    throws VisualizerException;

  public abstract void buildObjects(String typeId, String query, IObjectMap objectMap)
    throws VisualizerException;

  public abstract List buildLegend(IObject object);

  public abstract void cleanup();
}
