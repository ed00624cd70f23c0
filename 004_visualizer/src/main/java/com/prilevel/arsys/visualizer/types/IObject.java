/*
 * Declares a visualized object with a type description, name and id, to which properties, events
 * and flags are added; properties come back as an array, events and flags as lists.
 */
package com.prilevel.arsys.visualizer.types;

import java.util.List;

public abstract interface IObject
{
  public abstract ITypeInfo getType();

  public abstract String getName();

  public abstract String getID();

  public abstract void addProperty(IProperty property);

  public abstract void deleteProperty(IProperty property);

  public abstract IProperty[] getProperties();

  public abstract void addEvent(IEvent event);

  public abstract List getEventList();

  public abstract void addFlag(IFlag flag);

  public abstract List getFlagList();
}
